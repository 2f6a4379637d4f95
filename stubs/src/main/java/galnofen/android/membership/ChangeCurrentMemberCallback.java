// Stand-in for the bundled SDK's public API: the current member changed.
package galnofen.android.membership;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface ChangeCurrentMemberCallback extends Callback {

    void onChangeCurrentMember(Member member, CallbackContext callbackContext, GalnofenException exception);
}
