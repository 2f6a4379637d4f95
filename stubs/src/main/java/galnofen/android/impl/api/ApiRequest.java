// Stand-in for the bundled SDK's core: one API call with its headers and, once answered, its response.
package galnofen.android.impl.api;

import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {

    private final String method;
    private final JSONObject params;
    private final Map<String, Object> headers;
    private ApiResponse response;

    ApiRequest(String method, JSONObject params, Map<String, Object> headers) {
        this.method = method;
        this.params = params;
        this.headers = headers;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getParams() {
        return params;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public ApiResponse getResponse() {
        return response;
    }

    void setResponse(ApiResponse response) {
        this.response = response;
    }
}
