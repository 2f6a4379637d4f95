// Stand-in for the bundled SDK's core: handle of a callback parked until its API response arrives.
package galnofen.android.impl;

import org.json.JSONException;
import org.json.JSONObject;

public class StoredCallback {

    static final String KEY = "callbackKey";
    private final String key;

    StoredCallback(String key) {
        this.key = key;
    }

    public void bindKeyToCargo(JSONObject cargo) throws JSONException {
        cargo.put(KEY, key);
    }
}
