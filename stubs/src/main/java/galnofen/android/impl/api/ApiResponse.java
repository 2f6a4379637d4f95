// Stand-in for the bundled SDK's core: the answer to an API call.
package galnofen.android.impl.api;

import org.json.JSONObject;

public class ApiResponse {

    public enum ApiError {
        None
    }

    private final JSONObject body;
    private final ApiError error;

    ApiResponse(JSONObject body, ApiError error) {
        this.body = body;
        this.error = error;
    }

    public JSONObject getBody() {
        return body;
    }

    public ApiError getError() {
        return error;
    }
}
