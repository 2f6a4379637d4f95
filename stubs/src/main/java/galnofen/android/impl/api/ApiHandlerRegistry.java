// Stand-in for the bundled SDK's core: API handlers by method name.
package galnofen.android.impl.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiHandlerRegistry {

    private final Map<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

    public void registerApiHandler(ApiHandler handler) {
        handlers.put(handler.getApiMethod(), handler);
    }

    ApiHandler get(String method) {
        return handlers.get(method);
    }
}
