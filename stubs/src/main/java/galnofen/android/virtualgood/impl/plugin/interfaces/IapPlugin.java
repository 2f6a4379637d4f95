// Stand-in for the bundled SDK's core: contract of an app store (billing) plugin.
package galnofen.android.virtualgood.impl.plugin.interfaces;

import galnofen.android.virtualgood.VirtualGoodsException;
import galnofen.android.virtualgood.impl.data.IapAppStoreLocalizedData;
import galnofen.android.virtualgood.impl.data.IapPurchase;
import galnofen.android.virtualgood.impl.data.IapRedeem;
import galnofen.android.virtualgood.impl.data.IapRestore;

public interface IapPlugin {

    void requestPurchase(IapPurchase iapPurchase) throws VirtualGoodsException;

    void restorePurchase(IapRestore iapRestore);

    boolean isPurchaseReady();

    IapAppStoreLocalizedData getIapAppStoreInfo(String packageId);

    void consumePackages();

    void confirmRedeem(IapRedeem iapRedeem);
}
