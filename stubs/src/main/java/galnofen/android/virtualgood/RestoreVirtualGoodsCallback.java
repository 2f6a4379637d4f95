// Stand-in for the bundled SDK's public API: outcome of restoring owned goods.
package galnofen.android.virtualgood;

import java.util.List;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface RestoreVirtualGoodsCallback extends Callback {

    void onRestoreVirtualGoods(List<VirtualGood> virtualGoods, CallbackContext callbackContext, GalnofenException exception);
}
