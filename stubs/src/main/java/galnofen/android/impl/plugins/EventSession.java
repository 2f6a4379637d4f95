// Stand-in for the bundled SDK's core: one app-event session with its events, ready for upload.
package galnofen.android.impl.plugins;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSession {

    private final String sessionId;
    private final JSONObject session;
    private final List<JSONObject> events;
    private final AppeventsDataProvider provider;
    private int count;
    private String extra;

    EventSession(String sessionId, JSONObject session, List<JSONObject> events, AppeventsDataProvider provider) {
        this.sessionId = sessionId;
        this.session = session;
        this.events = events;
        this.provider = provider;
    }

    public List<JSONObject> getEvents() {
        return events;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    String getSessionId() {
        return sessionId;
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("session", session).put("events", new JSONArray(events)).put("count", count).putOpt("extra", extra);
    }

    /** Uploaded: forget the session and its events. */
    void remove() {
        provider.deleteSession(sessionId);
    }
}
