// Stand-in for the bundled SDK's core: the virtual goods catalogue (bundled "virtualGoods") and purchases/restores through the store plugin.
package galnofen.android.virtualgood.impl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.iap.google.impl.util.IabHelper;
import galnofen.android.iap.google.impl.util.Purchase;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.util.Logger;
import galnofen.android.virtualgood.AppStoreLocalizedData;
import galnofen.android.virtualgood.AppStoreNotAvailableException;
import galnofen.android.virtualgood.FindVirtualGoodsCallback;
import galnofen.android.virtualgood.IapFailException;
import galnofen.android.virtualgood.PriceAndCurrency;
import galnofen.android.virtualgood.PurchaseCancelledException;
import galnofen.android.virtualgood.PurchaseFailedException;
import galnofen.android.virtualgood.PurchaseVirtualGoodCallback;
import galnofen.android.virtualgood.RestoreFailedException;
import galnofen.android.virtualgood.RestoreVirtualGoodsCallback;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualgood.VirtualGoodsException;
import galnofen.android.virtualgood.impl.data.IapAppStoreLocalizedData;
import galnofen.android.virtualgood.impl.data.IapPurchase;
import galnofen.android.virtualgood.impl.data.IapRestore;
import galnofen.android.virtualgood.impl.data.IapRestoreListener;
import galnofen.android.virtualgood.impl.data.IapTransaction;
import galnofen.android.virtualgood.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.android.virtualitem.VirtualItemType;

import org.json.JSONObject;

public class IapManager implements VirtualGoodsUpdateCallback, IapRestoreListener {

    private static final Logger LOGGER = new Logger(IapManager.class);
    private static final String CANCELLED = "purchase error code:" + IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
    private static IapManager manager;
    private List<VirtualGood> goods;
    private boolean restoreDone;

    public static synchronized IapManager get() {
        if (manager == null) {
            manager = new IapManager();
        }
        return manager;
    }

    public IapStore getIapStore() {
        return new IapStore(core().getStore());
    }

    /** "virtualGoods": {goodId: {"type": "Consumable", "items": {itemId: quantity}, "localized": {localPrice, productTitle, currency, price, value}}}. */
    public synchronized List<VirtualGood> getVirtualGoods() {
        if (goods == null && core().ensureStarted()) {
            List<VirtualGood> list = new ArrayList<VirtualGood>();
            JSONObject catalogue = core().getBundle().optJSONObject("virtualGoods");
            for (Iterator<String> it = catalogue != null ? catalogue.keys() : Collections.<String>emptyIterator(); it.hasNext();) {
                String id = it.next();
                JSONObject good = catalogue.optJSONObject(id);
                JSONObject localized = good.optJSONObject("localized");
                list.add(new VirtualGood(id, VirtualItemBundle.fromJSON(good.optJSONObject("items"), VirtualItemType.valueOf(good.optString("type", "Consumable"))),
                        localized != null ? new IapAppStoreLocalizedData(localized) : null));
            }
            goods = list;
        }
        return goods != null ? goods : new ArrayList<VirtualGood>();
    }

    public VirtualGood getVirtualGood(String id) {
        for (VirtualGood good : getVirtualGoods()) {
            if (good.getVirtualGoodId().equals(id)) {
                return good;
            }
        }
        return null;
    }

    public AppStoreLocalizedData getStoreLocalizedData(String id) {
        BaseIapPlugin plugin = storePlugin();
        return plugin != null ? plugin.getIapAppStoreInfo(id) : null;
    }

    /** Answered on the main looper; the first answer also starts a restore of the goods the store says are owned. */
    public void find(final FindVirtualGoodsCallback callback) {
        core().getHandler().post(new Runnable() {
            @Override
            public void run() {
                List<VirtualGood> list = getVirtualGoods();
                core().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindVirtualGoodsCallback.class, callback, false)
                        .onFindVirtualGoods(list, new CallbackContext(), null);
                if (!restoreDone && !list.isEmpty()) {
                    restoreDone = true;
                    restore();
                }
            }
        });
    }

    public void purchase(final VirtualGood good, final Activity activity) {
        core().getHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseIapPlugin plugin = storePlugin();
                String sku = plugin != null ? plugin.getAppStoreSku(good.getVirtualGoodId()) : null;
                IapPurchase purchase = new IapPurchase(new IapTransaction(good.getVirtualGoodId(), sku, plugin != null ? plugin.getName() : null), IapManager.this, activity, good);
                track().onPurchaseEventRequest(trackInfo(purchase));
                try {
                    if (plugin == null || !plugin.isPurchaseReady()) {
                        throw ExceptionManager.newException(AppStoreNotAvailableException.class);
                    }
                    plugin.requestPurchase(purchase);
                } catch (VirtualGoodsException e) {
                    finish(purchase, e);
                }
            }
        });
    }

    /** A store purchase with a receipt: the SDK holds no key to verify store receipts with, so none passes. */
    public void verify(IapPurchase purchase) {
        finish(purchase, ExceptionManager.newException(PurchaseFailedException.class, "Receipt of " + purchase.getIapTransaction().getTransactionId() + " not verified"));
    }

    /** Ends a purchase that failed or was cancelled in the store. */
    public void finish(IapPurchase purchase, GalnofenException exception) {
        getIapStore().remove(purchase.getIapTransaction());
        GalnofenException result;
        if (exception instanceof IapFailException && CANCELLED.equals(exception.getMessage())) {
            track().onPurchaseEventCancel(trackInfo(purchase));
            result = ExceptionManager.wrapException(PurchaseCancelledException.class, exception);
        } else {
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("error", String.valueOf(exception.getMessage()));
            track().onPurchaseEventFail(trackInfo(purchase), info);
            result = exception instanceof PurchaseFailedException ? exception : ExceptionManager.wrapException(PurchaseFailedException.class, exception);
        }
        LOGGER.d("Purchase of %s ended: %s", purchase.getVirtualGood().getVirtualGoodId(), result);
        core().getCallbackCenter().getCallback(PurchaseVirtualGoodCallback.class).onPurchaseVirtualGood(purchase.getVirtualGood(), new CallbackContext(), result);
    }

    public void restore() {
        track().onRestoreEventRequest();
        IapRestore restore = new IapRestore(this);
        BaseIapPlugin plugin = storePlugin();
        if (plugin != null) {
            plugin.restorePurchase(restore);
        } else {
            restore.setGalnofenException(ExceptionManager.newException(AppStoreNotAvailableException.class));
            onIapRestoreFailed(restore);
        }
    }

    @Override
    public void onIapRestored(IapRestore restore) {
        List<VirtualGood> restored = new ArrayList<VirtualGood>();
        BaseIapPlugin plugin = storePlugin();
        for (Purchase p : restore.getRestorePurchases()) {
            for (VirtualGood good : getVirtualGoods()) {
                if (plugin != null && p.getSku().equals(plugin.getAppStoreSku(good.getVirtualGoodId()))) {
                    restored.add(good);
                }
            }
        }
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("count", Integer.toString(restored.size()));
        track().onRestoreEventComplete(info);
        core().getCallbackCenter().getCallback(RestoreVirtualGoodsCallback.class).onRestoreVirtualGoods(restored, new CallbackContext(), null);
    }

    @Override
    public void onIapRestoreFailed(IapRestore restore) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("error", String.valueOf(restore.getGalnofenException()));
        track().onRestoreEventFail(info);
        core().getCallbackCenter().getCallback(RestoreVirtualGoodsCallback.class).onRestoreVirtualGoods(new ArrayList<VirtualGood>(), new CallbackContext(),
                ExceptionManager.wrapException(RestoreFailedException.class, restore.getGalnofenException()));
    }

    @Override
    public void onVirtualGoodsUpdate(GalnofenException exception) {
        LOGGER.w("Store update: %s", exception);
    }

    private static GalnofenCore core() {
        return GalnofenCore.get();
    }

    private BaseIapPlugin storePlugin() {
        List<BaseIapPlugin> plugins = core().getPlugins(BaseIapPlugin.class);
        return plugins.isEmpty() ? null : plugins.get(0);
    }

    private TrackIapCallback track() {
        return core().getCallbackCenter().getSystemCallback(TrackIapCallback.class);
    }

    private static TrackIapInfo trackInfo(IapPurchase purchase) {
        IapTransaction t = purchase.getIapTransaction();
        AppStoreLocalizedData data = purchase.getVirtualGood().getAppStoreLocalizedData();
        PriceAndCurrency price = data != null ? data.getPriceAndCurrency() : new PriceAndCurrency(null, null, 0);
        JSONObject receipt = t.getReceipt();
        return new TrackIapInfo(t.getAppSku(), t.getAppStoreSku(), price.getCurrency(), price.getValue(), 1, price.getValue(), t.getTransactionId(),
                receipt != null ? receipt.toString() : null);
    }
}
