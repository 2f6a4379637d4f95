// Stand-in for the bundled SDK's core: the server's answer to a restore; a changed state replaces the saved one, then the restore's callback is told.
package galnofen.android.appstate.impl;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.CallbackContext;
import galnofen.android.appstate.RestoreAppStateCallback;
import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.Encryptor;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.api.ApiRequest;
import galnofen.android.impl.api.ApiResponse;

import org.json.JSONObject;

public class GetAppStateApiHandler implements ApiHandler {

    private final CallbackCenter callbackCenter;
    private final Handler handler;
    private final AppStateSQLiteOpenHelper openHelper;
    private final ConcurrentHashMap<Key, ValueHolder> cache;
    private String message = "";

    public GetAppStateApiHandler(CallbackCenter callbackCenter, Handler handler, AppStateBackupManager backupManager, AppStateSQLiteOpenHelper openHelper,
            ApiManager apiManager, ConcurrentHashMap<Key, ValueHolder> cache, Encryptor encryptor) {
        this.callbackCenter = callbackCenter;
        this.handler = handler;
        this.openHelper = openHelper;
        this.cache = cache;
    }

    @Override
    public String getApiMethod() {
        return "getAppState";
    }

    @Override
    public boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse) {
        return apiResponse.getError() == ApiResponse.ApiError.None && apiResponse.getBody().optJSONObject("states") != null;
    }

    // Unsaved local edits stay in the cache; saved values are dropped so they are read again.
    @Override
    public void handleRequest(ApiRequest apiRequest) {
        JSONObject body = apiRequest.getResponse().getBody();
        final String owner = body.optString("owner");
        final JSONObject states = body.optJSONObject("states");
        String checksum = body.optString("checksum");
        if (checksum.equals(openHelper.getCurrentAppstateChecksum(owner))) {
            message = "Unchanged " + owner;
        } else {
            openHelper.replace(owner, states, checksum);
            for (Map.Entry<Key, ValueHolder> e : cache.entrySet()) {
                if (e.getKey().owner.equals(owner) && !e.getValue().dirty) {
                    cache.remove(e.getKey());
                }
            }
            message = "Restored " + owner;
        }
        JSONObject cargo = body.optJSONObject("cargo");
        final RestoreAppStateCallback cb = (RestoreAppStateCallback) callbackCenter.takeStoredCallback(cargo);
        final CallbackContext ctx = CallbackContext.fromCargo(cargo);
        if (cb != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onRestoreAppState(owner, states, ctx, null);
                }
            });
        }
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
