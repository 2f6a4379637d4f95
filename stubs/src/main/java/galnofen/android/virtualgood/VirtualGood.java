// Stand-in for the bundled SDK's public API: a purchasable good of the catalogue.
package galnofen.android.virtualgood;

import android.app.Activity;

import galnofen.android.virtualgood.impl.IapManager;
import galnofen.android.virtualitem.VirtualItemBundle;

public class VirtualGood {

    private final String virtualGoodId;
    private final VirtualItemBundle virtualItemBundle;
    private final AppStoreLocalizedData catalogueData;

    public VirtualGood(String virtualGoodId, VirtualItemBundle virtualItemBundle, AppStoreLocalizedData catalogueData) {
        this.virtualGoodId = virtualGoodId;
        this.virtualItemBundle = virtualItemBundle;
        this.catalogueData = catalogueData;
    }

    public String getVirtualGoodId() {
        return virtualGoodId;
    }

    public VirtualItemBundle getVirtualItemBundle() {
        return virtualItemBundle;
    }

    public PurchaseVirtualGoodCommand purchase(Activity activity) {
        return new PurchaseVirtualGoodCommand(this, activity);
    }

    /** The store's details for the good when it has them, else the catalogue's. */
    public AppStoreLocalizedData getAppStoreLocalizedData() {
        AppStoreLocalizedData data = IapManager.get().getStoreLocalizedData(virtualGoodId);
        return data != null ? data : catalogueData;
    }
}
