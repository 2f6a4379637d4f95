// Stand-in for the bundled SDK's public API: the virtual goods catalogue.
package galnofen.android.virtualgood;

import java.util.List;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

public interface FindVirtualGoodsCallback extends Callback {

    void onFindVirtualGoods(List<VirtualGood> virtualGoods, CallbackContext callbackContext, GalnofenException exception);
}
