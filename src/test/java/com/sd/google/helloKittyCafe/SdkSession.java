package com.sd.google.helloKittyCafe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import galnofen.android.impl.GalnofenCore;

/** One game session per test class (a JVM each), played to the main menu once; its methods share it. */
final class SdkSession
{
    static GameHost host;

    static GameHost menu() throws InterruptedException
    {
        if (host == null) {
            host = new GameHost().start();
            host.run(2000);
            host.touch(240, 266, 240, 266);
            host.run(2000);
        }
        return host;
    }

    /** Runs the app until done holds, at most 20 s of its clock (the SDK also works on its own threads). */
    static boolean await(BooleanSupplier done) throws InterruptedException
    {
        for (int t = 0; t < 20000 && !done.getAsBoolean(); t += 100) host.run(100);
        return done.getAsBoolean();
    }

    /** The first column of a query on the SDK's app event log. */
    static List<String> events(String query, String... args)
    {
        List<String> rows = new ArrayList<String>();
        String path = GalnofenCore.get().getContext().getDatabasePath("galnofen_appevents.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(query, args)) {
            while (c.moveToNext()) rows.add(c.getString(0));
        }
        return rows;
    }
}
