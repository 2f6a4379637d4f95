// Stand-in for the bundled SDK's core: app state rows (owner, name, encrypted value) and the server checksum per owner, in SQLite.
package galnofen.android.appstate.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.impl.Encryptor;
import galnofen.android.impl.Store;

import org.json.JSONObject;

public class AppStateSQLiteOpenHelper extends SQLiteOpenHelper {

    private final Encryptor encryptor;

    public AppStateSQLiteOpenHelper(Store store) {
        super(store.getContext(), "galnofen_appstate.db", null, 1);
        encryptor = store.getEncryptor();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE appstate (owner TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY (owner, name))");
        db.execSQL("CREATE TABLE checksum (owner TEXT PRIMARY KEY, checksum TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored (encrypted) value, or null. */
    public String getAppStateByKey(Key key) {
        return first(getReadableDatabase().rawQuery("SELECT value FROM appstate WHERE owner = ? AND name = ?", new String[] { key.owner, key.name }));
    }

    public HashSet<String> getAppStateNames(String owner) {
        HashSet<String> names = new HashSet<String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM appstate WHERE owner = ?", new String[] { owner });
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /** The owner's plain values. */
    public Map<String, String> getAppStates(String owner) {
        Map<String, String> states = new HashMap<String, String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM appstate WHERE owner = ?", new String[] { owner });
        try {
            while (c.moveToNext()) {
                states.put(c.getString(0), encryptor.decrypt(c.getString(1)));
            }
        } finally {
            c.close();
        }
        return states;
    }

    /** The checksum the server gave for the owner's state at the last backup or restore, "" if none. */
    public String getCurrentAppstateChecksum(String owner) {
        String checksum = first(getReadableDatabase().rawQuery("SELECT checksum FROM checksum WHERE owner = ?", new String[] { owner }));
        return checksum != null ? checksum : "";
    }

    public void setAppstateChecksum(String owner, String checksum) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("checksum", checksum);
        getWritableDatabase().insertWithOnConflict("checksum", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the edits (a null value removes the name) in one transaction. */
    public boolean save(String owner, HashMap<Key, ValueHolder> edits) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Key, ValueHolder> e : edits.entrySet()) {
                String value = e.getValue().getValue();
                if (value == null) {
                    db.delete("appstate", "owner = ? AND name = ?", new String[] { owner, e.getKey().name });
                } else {
                    ContentValues values = new ContentValues();
                    values.put("owner", owner);
                    values.put("name", e.getKey().name);
                    values.put("value", encryptor.encrypt(value));
                    db.insertWithOnConflict("appstate", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the owner's whole state with the restored one and records its checksum. */
    public void replace(String owner, JSONObject states, String checksum) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("appstate", "owner = ?", new String[] { owner });
            for (Iterator<String> it = states.keys(); it.hasNext();) {
                String name = it.next();
                ContentValues values = new ContentValues();
                values.put("owner", owner);
                values.put("name", name);
                values.put("value", encryptor.encrypt(states.optString(name)));
                db.insert("appstate", null, values);
            }
            setAppstateChecksum(owner, checksum);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String first(Cursor c) {
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
