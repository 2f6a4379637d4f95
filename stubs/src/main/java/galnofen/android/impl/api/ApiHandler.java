// Stand-in for the bundled SDK's core: handler of one server API method's answer.
package galnofen.android.impl.api;

public interface ApiHandler {

    String getApiMethod();

    boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse);

    void handleRequest(ApiRequest apiRequest);

    ApiResponse.ApiError getHandleError();

    String getHandleMessage();
}
