// Stand-in for the bundled SDK's core: web content's "dismiss" closes the webview takeover.
package galnofen.android.impl.method.handlers;

import java.util.Map;

import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.method.RoutedMethodHandler;

public class DismissMethodHandler implements RoutedMethodHandler {

    private final GalnofenServices services;

    public DismissMethodHandler(GalnofenServices services) {
        this.services = services;
    }

    @Override
    public String getMethodName() {
        return "dismiss";
    }

    @Override
    public void handle(Map<String, Object> params, String eventName) {
        services.getHandler().post(new Runnable() {
            @Override
            public void run() {
                WebViewHost host = services.getMethodHandlerRegistry().getWebViewHost();
                if (host != null) {
                    host.dismiss();
                }
            }
        });
    }
}
