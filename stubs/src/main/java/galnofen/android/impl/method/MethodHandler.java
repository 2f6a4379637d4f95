// Stand-in for the bundled SDK's core: hooks on an API call's headers.
package galnofen.android.impl.method;

import java.util.Map;

public interface MethodHandler {

    void onPrepareHeaders(Map<String, Object> headers);

    void onReceiveResponse(Map<String, Object> headers);
}
