// Stand-in for the bundled SDK's core: routed method handlers by name, and the webview showing now.
package galnofen.android.impl.method;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.impl.method.handlers.WebViewHost;

public class MethodHandlerRegistry {

    private final Map<String, RoutedMethodHandler> handlers = new ConcurrentHashMap<String, RoutedMethodHandler>();
    private WebViewHost webViewHost;

    public void registerMethodHandler(RoutedMethodHandler handler) {
        handlers.put(handler.getMethodName(), handler);
    }

    RoutedMethodHandler get(String method) {
        return handlers.get(method);
    }

    public synchronized void setWebViewHost(WebViewHost host) {
        webViewHost = host;
    }

    public synchronized WebViewHost getWebViewHost() {
        return webViewHost;
    }
}
