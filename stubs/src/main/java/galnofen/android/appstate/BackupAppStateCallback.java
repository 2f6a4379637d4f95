// Stand-in for the bundled SDK's public API: result of backing an owner's app state up to the server.
package galnofen.android.appstate;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface BackupAppStateCallback extends Callback {

    void onBackupAppState(String owner, CallbackContext callbackContext, GalnofenException exception);
}
