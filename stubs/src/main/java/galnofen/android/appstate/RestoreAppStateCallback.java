// Stand-in for the bundled SDK's public API: result of restoring an owner's app state from the server.
package galnofen.android.appstate;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface RestoreAppStateCallback extends Callback {

    /** state: the restored name/value JSONObject, null on failure. */
    void onRestoreAppState(String owner, Object state, CallbackContext callbackContext, GalnofenException exception);
}
