// Stand-in for the bundled SDK's public API: outcome of a purchase.
package galnofen.android.virtualgood;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface PurchaseVirtualGoodCallback extends Callback {

    void onPurchaseVirtualGood(VirtualGood virtualGood, CallbackContext callbackContext, GalnofenException exception);
}
