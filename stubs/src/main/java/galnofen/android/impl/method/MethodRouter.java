// Stand-in for the bundled SDK's core: routes named methods (configured event actions, web content calls) to their handlers.
package galnofen.android.impl.method;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

public class MethodRouter {

    private static final Logger LOGGER = new Logger(MethodRouter.class);

    public static void route(String method, Map<String, Object> params, MethodHandlerRegistry registry) {
        dispatch(method, params != null ? params : new HashMap<String, Object>(), registry, null);
    }

    public static void routeEmi(String method, JSONObject params, MethodHandlerRegistry registry, String eventName) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (params != null) {
            for (Iterator<String> it = params.keys(); it.hasNext();) {
                String key = it.next();
                map.put(key, params.opt(key));
            }
        }
        dispatch(method, map, registry, eventName);
    }

    private static void dispatch(String method, Map<String, Object> params, MethodHandlerRegistry registry, String eventName) {
        RoutedMethodHandler handler = method == null ? null : registry.get(method);
        if (handler != null) {
            handler.handle(params, eventName);
        } else {
            LOGGER.w("No handler for method %s", method);
        }
    }
}
