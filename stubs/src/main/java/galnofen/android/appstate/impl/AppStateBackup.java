// Stand-in for the bundled SDK's core: one requested backup of an owner's app state.
package galnofen.android.appstate.impl;

import galnofen.android.CallbackContext;
import galnofen.android.appstate.BackupAppStateCallback;

public class AppStateBackup {

    final String owner;
    final BackupAppStateCallback callback;
    final CallbackContext callbackContext;
    final boolean alsoInvokeCallbackCenter;

    public AppStateBackup(String owner, BackupAppStateCallback callback, CallbackContext callbackContext, boolean alsoInvokeCallbackCenter) {
        this.owner = owner;
        this.callback = callback;
        this.callbackContext = callbackContext;
        this.alsoInvokeCallbackCenter = alsoInvokeCallbackCenter;
    }
}
