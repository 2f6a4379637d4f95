// Stand-in for the bundled SDK's core: handler of one named method routed by MethodRouter.
package galnofen.android.impl.method;

import java.util.Map;

public interface RoutedMethodHandler {

    String getMethodName();

    /** eventName is the app event whose configured action this is, or null. */
    void handle(Map<String, Object> params, String eventName);
}
