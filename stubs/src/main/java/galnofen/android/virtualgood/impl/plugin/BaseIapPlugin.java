// Stand-in for the bundled SDK's core: base of the store plugins (catalogue, SKU mappings from envars "sku.mappings", purchase records).
package galnofen.android.virtualgood.impl.plugin;

import java.util.ArrayList;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualgood.VirtualGoodNotFoundException;
import galnofen.android.virtualgood.VirtualGoodsException;
import galnofen.android.virtualgood.impl.IapManager;
import galnofen.android.virtualgood.impl.VirtualGoodsUpdateCallback;
import galnofen.android.virtualgood.impl.data.IapPurchase;
import galnofen.android.virtualgood.impl.plugin.interfaces.IapPlugin;

import org.json.JSONObject;

public abstract class BaseIapPlugin extends BasePlugin implements IapPlugin {

    protected void loadIapPurchases(String appStore) {
        IapManager.get().getIapStore().clear(appStore);
    }

    protected VirtualGoodsUpdateCallback getVirtualGoodsUpdateCallback() {
        return IapManager.get();
    }

    protected ArrayList<VirtualGood> getAllVirtualGoods() {
        return new ArrayList<VirtualGood>(IapManager.get().getVirtualGoods());
    }

    public String getAppStoreSku(String appSku) {
        JSONObject mappings = mappings();
        return mappings != null ? mappings.optString(appSku, null) : null;
    }

    public void requestPurchase(IapPurchase iapPurchase) throws VirtualGoodsException {
        if (iapPurchase.getIapTransaction().getAppStoreSku() == null) {
            throw ExceptionManager.newException(VirtualGoodNotFoundException.class, "No store SKU for " + iapPurchase.getIapTransaction().getAppSku());
        }
    }

    protected VirtualGood getVirtualGood(String appSku) {
        return IapManager.get().getVirtualGood(appSku);
    }

    /** The store reported the purchase with its receipt: keep it, then have it verified. */
    protected void persistPurchaseIntent(IapPurchase iapPurchase) {
        iapPurchase.getManager().getIapStore().save(iapPurchase.getIapTransaction());
        iapPurchase.getManager().verify(iapPurchase);
    }

    protected boolean isSkuMappingsAvailable() {
        JSONObject mappings = mappings();
        return mappings != null && mappings.length() > 0;
    }

    private JSONObject mappings() {
        JSONObject sku = getEnvars().optJSONObject("sku");
        return sku != null ? sku.optJSONObject("mappings") : null;
    }
}
