// Stand-in for the bundled SDK's core: told when the store's state changes or fails.
package galnofen.android.virtualgood.impl;

import galnofen.android.GalnofenException;

public interface VirtualGoodsUpdateCallback {

    void onVirtualGoodsUpdate(GalnofenException exception);
}
