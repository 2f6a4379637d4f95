// Stand-in for the bundled SDK's core: SQLite log of app events and their sessions (a session is open while its closeTs is 0).
package galnofen.android.impl.plugins;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppeventsDataProvider extends SQLiteOpenHelper {

    private static final long EXPIRY_MILLIS = 7L * 24 * 3600 * 1000;
    private final int logSize;

    public AppeventsDataProvider(Context context, int logSize) {
        super(context, "galnofen_appevents.db", null, 1);
        this.logSize = logSize;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sessions (id TEXT PRIMARY KEY, pkg TEXT, appUserId TEXT, appDeviceId TEXT, appVersion TEXT, startTs INTEGER, closeTs INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, ev TEXT, params TEXT, ts INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearExpiredEvents(long now) {
        getWritableDatabase().delete("events", "ts < ?", new String[] { Long.toString(now - EXPIRY_MILLIS) });
    }

    /** Logged in the latest session; only the newest logSize events are kept. */
    public void saveEvent(String name, Map<String, String> params) {
        String sid = getLastActiveSessionId();
        ContentValues values = new ContentValues();
        values.put("sid", sid != null ? sid : "");
        values.put("ev", name);
        values.put("params", params != null ? new JSONObject(params).toString() : "{}");
        values.put("ts", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("events", null, values);
        db.execSQL("DELETE FROM events WHERE id NOT IN (SELECT id FROM events ORDER BY id DESC LIMIT ?)", new Object[] { logSize });
    }

    /** The latest session, open or closed but not yet uploaded; null if none. */
    public String getLastActiveSessionId() {
        return first("SELECT id FROM sessions ORDER BY startTs DESC, rowid DESC LIMIT 1");
    }

    public long getLastCloseSessionTimestamp(String id) {
        String ts = first("SELECT closeTs FROM sessions WHERE id = ?", id);
        return ts != null ? Long.parseLong(ts) : 0;
    }

    /** Reopens the session. */
    public void clearCloseSession(String id) {
        ContentValues values = new ContentValues();
        values.put("closeTs", 0);
        getWritableDatabase().update("sessions", values, "id = ?", new String[] { id });
    }

    /** Closes the open sessions at ts; ts 0 closes each at its start. */
    public void closeAllSession(long ts) {
        getWritableDatabase().execSQL("UPDATE sessions SET closeTs = MAX(?, startTs) WHERE closeTs = 0", new Object[] { ts });
    }

    public void createNewActiveSession(String pkg, String appUserId, String appDeviceId, String appVersion, String sessionId, long ts) {
        ContentValues values = new ContentValues();
        values.put("id", sessionId);
        values.put("pkg", pkg);
        values.put("appUserId", appUserId);
        values.put("appDeviceId", appDeviceId);
        values.put("appVersion", appVersion);
        values.put("startTs", ts);
        getWritableDatabase().insertWithOnConflict("sessions", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int countActiveSessions() {
        return Integer.parseInt(first("SELECT COUNT(*) FROM sessions WHERE closeTs = 0"));
    }

    public int countUploadableClosedSessions() {
        return Integer.parseInt(first("SELECT COUNT(*) FROM sessions WHERE closeTs > 0"));
    }

    public List<String> getUploadableClosedSessionIds() {
        List<String> ids = new ArrayList<String>();
        Cursor c = getReadableDatabase().rawQuery("SELECT id FROM sessions WHERE closeTs > 0 ORDER BY startTs", null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** The session with its events (columns cols, further narrowed by selection/selectionArgs when given). */
    public EventSession getEventSession(String id, String[] cols, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        args.add(id);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        List<JSONObject> events = new ArrayList<JSONObject>();
        JSONObject session = new JSONObject();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.query("events", cols, "sid = ?" + (selection != null ? " AND (" + selection + ")" : ""), args.toArray(new String[0]), null, null, "id");
            try {
                while (c.moveToNext()) {
                    events.add(row(c));
                }
            } finally {
                c.close();
            }
            c = db.rawQuery("SELECT * FROM sessions WHERE id = ?", new String[] { id });
            try {
                if (c.moveToFirst()) {
                    session = row(c);
                }
            } finally {
                c.close();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new EventSession(id, session, events, this);
    }

    void deleteSession(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("events", "sid = ?", new String[] { id });
        db.delete("sessions", "id = ?", new String[] { id });
    }

    private static JSONObject row(Cursor c) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            row.put(c.getColumnName(i), c.getString(i));
        }
        return row;
    }

    private String first(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
