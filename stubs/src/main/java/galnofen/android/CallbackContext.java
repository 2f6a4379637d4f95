// Stand-in for the bundled SDK's public API: caller context carried through an API request's cargo.
package galnofen.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackContext {

    private static final String KEY = "callbackContext";
    private static final Map<String, CallbackContext> bound = new ConcurrentHashMap<String, CallbackContext>();
    private static final AtomicInteger ids = new AtomicInteger();

    public static void bindToCargo(JSONObject cargo, CallbackContext ctx) {
        if (ctx == null || cargo == null) {
            return;
        }
        String key = "ctx" + ids.incrementAndGet();
        bound.put(key, ctx);
        try {
            cargo.put(KEY, key);
        } catch (JSONException e) {
            bound.remove(key);
        }
    }

    public static CallbackContext fromCargo(JSONObject cargo) {
        return cargo == null || !cargo.has(KEY) ? null : bound.remove(cargo.optString(KEY));
    }
}
