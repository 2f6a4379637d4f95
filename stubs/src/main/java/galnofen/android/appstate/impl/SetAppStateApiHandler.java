// Stand-in for the bundled SDK's core: the server's answer to a backup; records its checksum and tells the backup's callback.
package galnofen.android.appstate.impl;

import galnofen.android.CallbackContext;
import galnofen.android.appstate.BackupAppStateCallback;
import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.Encryptor;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiRequest;
import galnofen.android.impl.api.ApiResponse;

import org.json.JSONObject;

public class SetAppStateApiHandler implements ApiHandler {

    private final CallbackCenter callbackCenter;
    private final AppStateSQLiteOpenHelper openHelper;
    private String message = "";

    public SetAppStateApiHandler(CallbackCenter callbackCenter, AppStateBackupManager backupManager, AppStateSQLiteOpenHelper openHelper, Encryptor encryptor) {
        this.callbackCenter = callbackCenter;
        this.openHelper = openHelper;
    }

    @Override
    public String getApiMethod() {
        return "setAppState";
    }

    @Override
    public boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse) {
        return apiResponse.getError() == ApiResponse.ApiError.None && apiResponse.getBody().has("checksum");
    }

    @Override
    public void handleRequest(ApiRequest apiRequest) {
        JSONObject body = apiRequest.getResponse().getBody();
        String owner = body.optString("owner");
        openHelper.setAppstateChecksum(owner, body.optString("checksum"));
        message = "Backed up " + owner;
        JSONObject cargo = body.optJSONObject("cargo");
        BackupAppStateCallback cb = (BackupAppStateCallback) callbackCenter.takeStoredCallback(cargo);
        if (cb != null) {
            cb.onBackupAppState(owner, CallbackContext.fromCargo(cargo), null);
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
