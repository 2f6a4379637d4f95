// Stand-in for the bundled SDK's core: maps an app event name to a partner's code through an envars object.
package galnofen.android.impl.util;

import org.json.JSONObject;

public class Mappings {

    private final JSONObject mappings;

    public Mappings(JSONObject mappings) {
        this.mappings = mappings;
    }

    /** The mapped code, or null when the event has none. */
    public Object map(String key) {
        return mappings == null || key == null ? null : mappings.optString(key, null);
    }
}
