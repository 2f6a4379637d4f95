// Stand-in for the bundled SDK's core: web content's "setStyle" restyles the webview takeover.
package galnofen.android.impl.method.handlers;

import java.util.Map;

import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.method.RoutedMethodHandler;

import org.json.JSONObject;

public class SetStyleMethodHandler implements RoutedMethodHandler {

    private final GalnofenServices services;

    public SetStyleMethodHandler(GalnofenServices services) {
        this.services = services;
    }

    @Override
    public String getMethodName() {
        return "setStyle";
    }

    @Override
    public void handle(final Map<String, Object> params, String eventName) {
        services.getHandler().post(new Runnable() {
            @Override
            public void run() {
                WebViewHost host = services.getMethodHandlerRegistry().getWebViewHost();
                if (host != null) {
                    host.setStyle(new JSONObject(params));
                }
            }
        });
    }
}
