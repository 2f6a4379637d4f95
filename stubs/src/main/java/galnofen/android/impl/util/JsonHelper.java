// Stand-in for the bundled SDK's core: JSON path lookups with defaults, conversions and merging.
package galnofen.android.impl.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    public static Traversal traverse(JSONObject object, String... path) {
        Object value = object;
        for (String key : path) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        return new Traversal(value == JSONObject.NULL ? null : value);
    }

    public static JSONObject getJSON(Map<String, ?> map) throws JSONException {
        return map == null ? null : new JSONObject(map);
    }

    /** Deep merge: source's values replace target's, nested objects are merged key by key. */
    public static void mergeJSONObject(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        for (Iterator<String> it = source.keys(); it.hasNext();) {
            String key = it.next();
            Object value = source.get(key);
            if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
                mergeJSONObject(target.getJSONObject(key), (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
    }

    /** The JSON objects of a JSONArray (other entries skipped); empty for anything else. */
    public static List<JSONObject> objects(Object array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (array instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) array).length(); i++) {
                JSONObject o = ((JSONArray) array).optJSONObject(i);
                if (o != null) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    public static class Traversal {

        private final Object value;

        Traversal(Object value) {
            this.value = value;
        }

        public JSONArray asJSONArray() {
            return value instanceof JSONArray ? (JSONArray) value : null;
        }

        public String asString() {
            return asString(null);
        }

        public String asString(String defaultValue) {
            return value != null ? value.toString() : defaultValue;
        }

        public boolean asBoolean(boolean defaultValue) {
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }

        public int asInt(int defaultValue) {
            return value instanceof Number ? ((Number) value).intValue() : defaultValue;
        }
    }
}
