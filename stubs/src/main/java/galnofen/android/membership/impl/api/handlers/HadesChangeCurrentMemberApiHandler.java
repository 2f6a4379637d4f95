// Stand-in for the bundled SDK's core: the server's answer to a current member change.
package galnofen.android.membership.impl.api.handlers;

import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiRequest;
import galnofen.android.impl.api.ApiResponse;

public class HadesChangeCurrentMemberApiHandler implements ApiHandler {

    private String message = "";

    @Override
    public String getApiMethod() {
        return "hadesChangeCurrentMember";
    }

    @Override
    public boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse) {
        return apiResponse.getError() == ApiResponse.ApiError.None;
    }

    @Override
    public void handleRequest(ApiRequest apiRequest) {
        message = "Current member on the server: " + apiRequest.getResponse().getBody().optString("currentMemberId", "none");
    }

    @Override
    public ApiResponse.ApiError getHandleError() {
        return ApiResponse.ApiError.None;
    }

    @Override
    public String getHandleMessage() {
        return message;
    }
}
