// Stand-in for the bundled SDK's core: sends an owner's saved app state to the server ("setAppState").
package galnofen.android.appstate.impl;

import galnofen.android.CallbackContext;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.BackupAppStateCallback;
import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.ApiManager;

import org.json.JSONObject;

public class AppStateBackupManager {

    private final ApiManager apiManager;
    private final CallbackCenter callbackCenter;
    private final AppStateSQLiteOpenHelper openHelper;

    public AppStateBackupManager(ApiManager apiManager, CallbackCenter callbackCenter, AppStateSQLiteOpenHelper openHelper) {
        this.apiManager = apiManager;
        this.callbackCenter = callbackCenter;
        this.openHelper = openHelper;
    }

    /** The answer goes to SetAppStateApiHandler, which finds the callback again through the cargo. */
    public void backup(AppStateBackup backup) {
        BackupAppStateCallback cb = callbackCenter.getCallbackOnDefaultAndSystemChannel(BackupAppStateCallback.class, backup.callback, backup.alsoInvokeCallbackCenter);
        try {
            String owner = backup.owner.trim();
            JSONObject cargo = new JSONObject();
            CallbackContext.bindToCargo(cargo, backup.callbackContext);
            callbackCenter.storeCallback(cb).bindKeyToCargo(cargo);
            apiManager.execute("setAppState", new JSONObject().put("owner", owner).put("states", new JSONObject(openHelper.getAppStates(owner))).put("cargo", cargo));
        } catch (Exception e) {
            cb.onBackupAppState(backup.owner, backup.callbackContext, ExceptionManager.wrapException(AppStateException.class, e));
        }
    }
}
