/*
 * Connects the base in-app purchase plugin to a billing helper, keeping one helper per activity in
 * iapHelpers paired with a flag that becomes true only after setup succeeds. Setup runs at init
 * and again on each activity creation; on success it registers a purchases-updated receiver,
 * caches SKU details and consumes any purchases still owned. Purchase, restore and consume entry
 * points look up the activity's helper and act only when its flag is set; otherwise they report an
 * error or queue a retry. Retries go through PackageConsumeManager, which runs one queued task at
 * a time on the main looper, and onDestroy disposes the helper and unregisters the receiver for
 * that activity.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.iap.google.impl.util.IabBroadcastReceiver;
import galnofen.android.iap.google.impl.util.IabException;
import galnofen.android.iap.google.impl.util.IabHelper;
import galnofen.android.iap.google.impl.util.IabResult;
import galnofen.android.iap.google.impl.util.Inventory;
import galnofen.android.iap.google.impl.util.Purchase;
import galnofen.android.iap.google.impl.util.SkuDetails;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.virtualgood.AppStoreNotAvailableException;
import galnofen.android.virtualgood.IapFailException;
import galnofen.android.virtualgood.RestoreFailedException;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualgood.VirtualGoodNotFoundException;
import galnofen.android.virtualgood.VirtualGoodsException;
import galnofen.android.virtualgood.impl.data.IapAppStoreLocalizedData;
import galnofen.android.virtualgood.impl.data.IapPurchase;
import galnofen.android.virtualgood.impl.data.IapRedeem;
import galnofen.android.virtualgood.impl.data.IapRestore;
import galnofen.android.virtualgood.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualgood.impl.plugin.interfaces.IapPlugin;
import galnofen.android.virtualitem.VirtualItemType;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "5.7.2")
@ChildSafe
public class GoogleiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback {
    private Logger LOGGER = new Logger(GoogleiapPlugin.class);
    /**
     * Keyed by activity so that onDestroy can unregister exactly the receiver that was registered
     * on that activity.
     */
    private ConcurrentHashMap<Activity, IabBroadcastReceiver> mBoardcastReceivers = new ConcurrentHashMap<Activity, IabBroadcastReceiver>();
    /**
     * The Boolean is the ready flag: every entry point checks containsKey and second before it
     * touches first, so a helper whose setup is pending or failed is never used.
     */
    private ConcurrentHashMap<Activity, Pair<IabHelper, Boolean>> iapHelpers = new ConcurrentHashMap<Activity, Pair<IabHelper, Boolean>>();
    private boolean billingSupported = false;
    /**
     * Holds restore requests whose asynchronous inventory query has been started; IabRestoreProxy
     * removes an entry when its query returns a purchase list.
     */
    private CopyOnWriteArrayList<IapRestore> restoreRequests = new CopyOnWriteArrayList<IapRestore>();
    private IapProducts iapProducts = new IapProducts();
    /**
     * Serializes consume retries so that only one queued consume runs at a time.
     */
    private PackageConsumeManager packageConsumeManager = new PackageConsumeManager();
    private String KEY_IS_PROMO_CODE_SUPPORT = "isPromoCodeSupport";

    @Override
    public void init() {
        super.init();
        Activity currentActivity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
        initIabHelper(currentActivity);
    }

    /**
     * Creates at most one helper per activity and starts its asynchronous setup; the setup
     * callback either marks the helper ready and runs the follow-up work or leaves it marked not
     * ready.
     */
    private void initIabHelper(final Activity currentActivity) {
        loadIapPurchases("google");
        // Because init and onCreate can both reach here for the same activity, this guard keeps a
        // second helper from being created for it.
        if (!iapHelpers.containsKey(currentActivity)) {
            try {
                final IabHelper mHelper = new IabHelper(getGalnofenContext().getContext());
                // Stored with false before setup starts, so a repeated call during setup is
                // blocked by the guard and the entry points treat the helper as not ready.
                iapHelpers.put(currentActivity, new Pair<IabHelper, Boolean>(mHelper, false));
                // Helper debug logging is on only when the plugin's log level compares at or above
                // Debug.
                mHelper.enableDebugLogging(getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0);
                LOGGER.d("Starting setup.");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        LOGGER.d("Setup finished.");
                        if (!result.isSuccess()) {
                            LOGGER.d("Problem setting up in-app billing: " + result);
                            // The failed helper stays in the map with false, so later
                            // initIabHelper calls for this activity skip it and setup is not
                            // retried for that activity.
                            iapHelpers.put(currentActivity, new Pair<IabHelper, Boolean>(mHelper, false));
                        } else {
                            // The flag is set before updateSkuDetails, which checks the ready flag
                            // of the current activity rather than this parameter; if they differ
                            // it reports the store as unavailable.
                            iapHelpers.put(currentActivity, new Pair<IabHelper, Boolean>(mHelper, true));
                            registerRedeemReceiver(currentActivity);
                            updateSkuDetails();
                            List<Purchase> inventory = null;
                            try {
                                // Synchronous query; a failure is treated the same as having no
                                // owned purchases.
                                inventory = mHelper.queryInventory().getAllPurchases();
                            } catch (IabException e) {
                                inventory = null;
                            }

                            // Any purchase still owned after setup is consumed through the list
                            // overload, which queues a retry if the helper is not ready or
                            // consumption fails.
                            if (inventory != null && inventory.size() > 0) {
                                consumePurchase(inventory);
                            }

                            LOGGER.d("Setup successful. Querying inventory.");
                        }
                    }
                });
            } catch (IllegalStateException e) {
                LOGGER.d(e);
            }
        }
    }

    /**
     * On each purchases-updated broadcast the receiver queries the inventory synchronously with
     * this activity's helper and consumes every owned purchase; any exception, including a missing
     * map entry, is reported as store-unavailable through the update callback.
     */
    private void registerRedeemReceiver(final Activity finalCurrentActivity) {
        IabBroadcastReceiver mBoardcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
            @Override
            public void receivedBroadcast() {
                LOGGER.d("Received broadcast notification. Querying inventory.");
                IabHelper mHelper = iapHelpers.get(finalCurrentActivity).first;
                try {
                    List<Purchase> inventory = mHelper.queryInventory().getAllPurchases();
                    consumePurchase(inventory);

                } catch (Exception e) {
                    LOGGER.d(e);
                    getVirtualGoodsUpdateCallback().onVirtualGoodsUpdate(ExceptionManager.newException(AppStoreNotAvailableException.class));
                }
            }
        });
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Registered on the activity itself, so it must be unregistered in onDestroy for the same
        // activity.
        finalCurrentActivity.registerReceiver(mBoardcastReceiver, broadcastFilter);
        mBoardcastReceivers.put(finalCurrentActivity, mBoardcastReceiver);

        LOGGER.d("PURCHASES_UPDATED receiver registered");
    }

    /**
     * Sorts each virtual good's store SKU into an in-app list or a subscription list by the type
     * of the first item in its bundle, then fetches and caches details for both lists. Example:
     * goods whose first items are Consumable "coins", NonConsumable "noads" and another type "vip"
     * give inappList [coins, noads] and subList [vip].
     */
    protected void updateSkuDetails() {
        Activity currentActivity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
        if (iapHelpers.containsKey(currentActivity) && iapHelpers.get(currentActivity).second) {
            ArrayList<String> inappList = new ArrayList<String>();
            ArrayList<String> subList = new ArrayList<String>();
            ArrayList<VirtualGood> virtualGoods = getAllVirtualGoods();
            for (VirtualGood virtualGood : virtualGoods) {
                // Goods with no store SKU mapping yield null and are left out of both lists.
                String appStoreSku = getAppStoreSku(virtualGood.getVirtualGoodId());
                // A good with an empty bundle falls to the else branch and is treated as a
                // subscription.
                if (virtualGood != null && virtualGood.getVirtualItemBundle().getVirtualItemAndQuantities().size() > 0
                        && (((virtualGood.getVirtualItemBundle().getVirtualItemAndQuantities().get(0)).getVirtualItem().getType().equals(VirtualItemType.Consumable)
                        || (virtualGood.getVirtualItemBundle().getVirtualItemAndQuantities().get(0)).getVirtualItem().getType().equals(VirtualItemType.NonConsumable)))) {
                    if (appStoreSku != null)
                        inappList.add(appStoreSku);
                } else {
                    if (appStoreSku != null)
                        subList.add(appStoreSku);
                }
            }
            // Queries the helper synchronously and replaces the whole product cache with the
            // result.
            iapProducts.cache(inappList, subList, iapHelpers.get(currentActivity).first);
        } else {
            LOGGER.d("setup not finished");
            // Without a ready helper for the current activity nothing is cached and listeners get
            // a store-unavailable error.
            getVirtualGoodsUpdateCallback().onVirtualGoodsUpdate(ExceptionManager.newException(AppStoreNotAvailableException.class));
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Each newly created activity gets its own helper and setup run.
        initIabHelper(activity);
    }

    /**
     * Disposes and drops the helper, then unregisters the receiver; the receiver step runs even
     * when no helper entry exists.
     */
    @Override
    public void onDestroy(Activity currentActivity) {
        LOGGER.d("Destroying helper.");
        if (iapHelpers.containsKey(currentActivity)) {
            iapHelpers.get(currentActivity).first.dispose();
            iapHelpers.remove(currentActivity);
        }

        IabBroadcastReceiver mBoardcastReceiver = mBoardcastReceivers.remove(currentActivity);
        if (mBoardcastReceiver != null) {
            currentActivity.unregisterReceiver(mBoardcastReceiver);
        }
        super.onDestroy(currentActivity);
    }

    @Override
    public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        LOGGER.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results reach the helper only when its setup has finished; otherwise the result is
        // logged and not even passed to the base class.
        if (iapHelpers.containsKey(currentActivity) && iapHelpers.get(currentActivity).second) {
            IabHelper mHelper = iapHelpers.get(currentActivity).first;
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                try {
                    // Unhandled results go to the base class; an IllegalStateException from it is
                    // only logged.
                    super.onActivityResult(currentActivity, requestCode, resultCode, data);
                    LOGGER.d("onActivityResult not handled by IABUtil.");
                } catch (IllegalStateException e) {
                    LOGGER.d(e);
                }
            } else {
                LOGGER.d("onActivityResult handled by IABUtil.");
            }
        } else {
            LOGGER.d("setup not finished");
        }
    }

    @Override
    public void requestPurchase(IapPurchase iapPurchase) throws VirtualGoodsException {
        // The transaction is saved after the base checks and local price are applied and before
        // the flow launches, so it is stored even when the launch below throws.
        super.requestPurchase(iapPurchase);
        // Adds the store's price and currency to the transaction when cached SKU details exist.
        appendLocalPriceDetails(iapPurchase);
        iapPurchase.getManager().getIapStore().save(iapPurchase.getIapTransaction());
        try {
            // A null activity, an unknown activity or an unfinished setup all end in
            // AppStoreNotAvailableException.
            if (iapPurchase.getActivity() != null && iapHelpers.containsKey(iapPurchase.getActivity()) && iapHelpers.get(iapPurchase.getActivity()).second) {
                IabHelper mHelper = iapHelpers.get(iapPurchase.getActivity()).first;
                /**
                 * The DeveloperPayload string that will be returned with this purchase for this user.
                 */
                String requestId = iapPurchase.getIapTransaction().getTransactionId();
                // The good is looked up by the app SKU, while the flow is launched with the store
                // SKU.
                VirtualGood vg = getVirtualGood(iapPurchase.getIapTransaction().getAppSku());
                if (vg != null && vg.getVirtualItemBundle().getVirtualItemAndQuantities().size() > 0) {

                    // Uses the same first-item rule as updateSkuDetails; the request code
                    // nextInt(65535) + 1 always lies in 1 to 65535, and onActivityResult hands it
                    // back to the helper for matching.
                    if (vg.getVirtualItemBundle().getVirtualItemAndQuantities().get(0).getVirtualItem().getType().equals(VirtualItemType.Consumable)
                            || vg.getVirtualItemBundle().getVirtualItemAndQuantities().get(0).getVirtualItem().getType().equals(VirtualItemType.NonConsumable))
                        mHelper.launchPurchaseFlow(iapPurchase.getActivity(), iapPurchase.getIapTransaction().getAppStoreSku(), new SecureRandom().nextInt(65535) + 1, new IabPurchaseProxy(iapPurchase), requestId);
                    else
                        mHelper.launchSubscriptionPurchaseFlow(iapPurchase.getActivity(), iapPurchase.getIapTransaction().getAppStoreSku(), new SecureRandom().nextInt(65535) + 1, new IabPurchaseProxy(iapPurchase), requestId);

                } else {
                    // A missing good or one with an empty bundle is reported with the app SKU in
                    // the message.
                    throw ExceptionManager.newException(VirtualGoodNotFoundException.class, "sku : " + iapPurchase.getIapTransaction().getAppSku());

                }
            } else {
                throw ExceptionManager.newException(AppStoreNotAvailableException.class);
            }
        } catch (IllegalStateException e) {
            // Helper state errors surface to the caller as a wrapped VirtualGoodsException.
            throw ExceptionManager.wrapException(VirtualGoodsException.class, e);
        }
    }

    /**
     * Starts an asynchronous inventory query whose result IabRestoreProxy delivers to the
     * request's listener; when the helper is unavailable the listener is failed synchronously
     * instead.
     */
    public void restorePurchase(IapRestore iapRestore) {
        try {
            Activity currentActivity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
            if (currentActivity != null && iapHelpers.containsKey(currentActivity) && iapHelpers.get(currentActivity).second) {
                IabHelper mHelper = iapHelpers.get(currentActivity).first;
                mHelper.queryInventoryAsync(new IabRestoreProxy(iapRestore));
                // Recorded only after the query has been started, so a request that threw is never
                // added.
                restoreRequests.add(iapRestore);
            } else {
                iapRestore.setGalnofenException(ExceptionManager.newException(RestoreFailedException.class));
                iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
            }
        } catch (IllegalStateException e) {
            LOGGER.d(e);
            iapRestore.setGalnofenException(ExceptionManager.newException(RestoreFailedException.class, e));
            iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
        }
    }

    /**
     * Consumes one purchase asynchronously; success frees the consume manager, while failure or an
     * unready helper queues a retry that wraps this single purchase in a list.
     */
    private void consumePurchase(Purchase info) {
        try {
            Activity currentActivity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
            if (currentActivity != null && iapHelpers.containsKey(currentActivity) && iapHelpers.get(currentActivity).second) {
                IabHelper mHelper = iapHelpers.get(currentActivity).first;
                mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        LOGGER.d("Consumption finished. Purchase: " + purchase + ", ResponseCode: " + result.getResponse());
                        if (result.isSuccess()) {
                            LOGGER.d("Consumption successful. Provisioning.");
                            consumeSuccess();
                        } else {
                            LOGGER.d("Error while consuming: " + result);
                            consumeFail(new PackageConsumeRunnable(Collections.singletonList(info)));
                        }
                    }

                });
            } else {
                LOGGER.d("Consume failed. IapHelper is not ready.");
                consumeFail(new PackageConsumeRunnable(Collections.singletonList(info)));
            }
        } catch (IllegalStateException e) {
            LOGGER.d("Consume failed. IapHelper is not ready.");
            consumeFail(new PackageConsumeRunnable(Collections.singletonList(info)));
        }
    }

    /**
     * Consumes a list of purchases asynchronously; any failure re-queues the whole list as one
     * retry task, and that task calls back into this method.
     */
    private void consumePurchase(List<Purchase> info) {
        try {
            Activity currentActivity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
            if (currentActivity != null && iapHelpers.containsKey(currentActivity) && iapHelpers.get(currentActivity).second) {
                IabHelper mHelper = iapHelpers.get(currentActivity).first;
                mHelper.consumeAsync(info, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        // With an empty purchase or result list the callback returns without
                        // calling consumeSuccess or consumeFail.
                        if (purchases.size() == 0 || results.size() == 0) return;
                        // Only the last purchase and last result decide the outcome; results [ok,
                        // fail, ok] take the success path, while [ok, ok, fail] re-queue the whole
                        // list.
                        int i = purchases.size() - 1;
                        int j = results.size() - 1;
                        LOGGER.d("Consumption finished. Purchase: " + purchases.get(i) + ", ResponseCode: " + results.get(j).getResponse());
                        if (results.get(j).isSuccess()) {
                            LOGGER.d("Consumption successful. Provisioning.");
                            consumeSuccess();
                        } else {
                            LOGGER.d("Error while consuming: " + results.get(j));
                            consumeFail(new PackageConsumeRunnable(info));
                        }
                    }
                });
            } else {
                LOGGER.d("Consume failed. IapHelper is not ready.");
                consumeFail(new PackageConsumeRunnable(info));
            }
        } catch (IllegalStateException e) {
            LOGGER.d(e);
            consumeFail(new PackageConsumeRunnable(info));
        }
    }

    /**
     * Turns the outcome of a purchase flow into updates on the IapPurchase transaction.
     */
    private class IabPurchaseProxy implements IabHelper.OnIabPurchaseFinishedListener {

        IapPurchase iapPurchase;

        public IabPurchaseProxy(IapPurchase iapPurchase) {
            this.iapPurchase = iapPurchase;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            LOGGER.d("Purchase finished: " + result + ", purchase: " + info);

            if (info != null) {
                LOGGER.d("Purchase successful: Purchase is " + info);
                // The purchase token becomes the purchase key; a null signature is replaced by a
                // fixed placeholder text both here and inside the receipt.
                iapPurchase.getIapTransaction().setPurchaseKey(info.getToken());
                iapPurchase.getIapTransaction().setSignature(info.getSignature() != null ? info.getSignature() : "signature is null");
                iapPurchase.getIapTransaction().setReceipt(getPurchaseResponse(info.getOriginalJson(), info.getSignature() != null ? info.getSignature() : "signature is null"));
                // Tells the transaction not to generate its own id, since it now carries the
                // store's data.
                iapPurchase.getIapTransaction().setTransactionIdGenerate(false);
                LOGGER.d("Purchase succeeded  Receipt : " + info.getOriginalJson()
                );
                // After the purchase is persisted, queued consume retries are given a chance to
                // run.
                persistPurchaseIntent(iapPurchase);
                consumePackages();
            } else {
                if (result != null) {
                    // An already-owned item goes to consume and no exception is set, so it is not
                    // recorded as a failed purchase. info is null here, so the owned purchases
                    // come from the inventory.
                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                        try {
                            // Queries the inventory synchronously and consumes every owned
                            // purchase, not only the SKU of this request.
                            consumePurchase(iapHelpers.get(iapPurchase.getActivity()).first.queryInventory().getAllPurchases());
                        } catch (IabException e) {
                            LOGGER.d(e);
                        }
                    } else {
                        // Any other response is recorded as a failed purchase whose message
                        // carries the numeric response code.
                        IapFailException exception = ExceptionManager.newException(IapFailException.class, "purchase error code:" + result.getResponse());
                        iapPurchase.setGalnofenException(exception);
                    }
                    // Logged as an error for every non-null result, the already-owned case
                    // included.
                    LOGGER.e("Purchase failed : " + result.getMessage());
                } else {
                    // Neither purchase data nor a result was given, so the failure has no code.
                    iapPurchase.setGalnofenException(ExceptionManager.newException(IapFailException.class, "unknown reason"));
                }
            }
        }
    }

    /**
     * Delivers the result of a restore's inventory query to its listener and refreshes the SKU
     * cache on success.
     */
    private class IabRestoreProxy implements IabHelper.QueryInventoryFinishedListener {

        IapRestore iapRestore;

        public IabRestoreProxy(IapRestore iapRestore) {
            this.iapRestore = iapRestore;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isSuccess()) {
                // A successful restore query also replaces the cached SKU details with this
                // inventory's.
                iapProducts.cache(inv);
                if (inv != null) {
                    List<Purchase> allPurchases = inv.getAllPurchases();
                    if (allPurchases != null) {
                        synchronized (restoreRequests) {
                            restoreRequests.remove(iapRestore);
                        }
                        iapRestore.setRestorePurchases(allPurchases);
                        iapRestore.getIapRestoreListener().onIapRestored(iapRestore);
                        return;
                    }
                }
                // Success without an inventory or purchase list is still reported as a failed
                // restore, without a code.
                iapRestore.setGalnofenException(ExceptionManager.newException(RestoreFailedException.class));
                iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
            } else {
                // Query failures carry the helper's response code in the exception message.
                iapRestore.setGalnofenException(ExceptionManager.newException(RestoreFailedException.class, "code:" + result.getResponse()));
                iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
            }
        }
    }

    /**
     * Readiness depends only on the base class's SKU mappings, not on whether a helper has
     * finished setup.
     */
    public boolean isPurchaseReady() {
        if (super.isSkuMappingsAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IapAppStoreLocalizedData getIapAppStoreInfo(String packageId) {
        // Stays null when the SKU is not cached or any step throws; callers get either null or a
        // complete object.
        IapAppStoreLocalizedData result = null;
        try {
            SkuDetails si = iapProducts.get(getAppStoreSku(packageId));
            if (si != null) {
                JSONObject localLocalized = new JSONObject();
                localLocalized.put("localPrice", si.getPrice());
                localLocalized.put("productTitle", si.getTitle());
                JSONObject siInfo = null;
                String mJsonStr = si.getMJson();
                // Without the original JSON only localPrice and productTitle are set.
                if (!TextUtils.isEmpty(mJsonStr)) {
                    siInfo = new JSONObject(mJsonStr);
                    localLocalized.put("currency", siInfo.optString("price_currency_code"));
                    // The micro-unit amount is divided by one million, so "4990000" becomes 4.99;
                    // a missing field gives an empty string, parseLong throws, and the catch below
                    // makes the whole result null.
                    double amount = Long.parseLong(siInfo.optString("price_amount_micros")) / 1000000d;
                    localLocalized.put("price", amount);
                    // The same amount is stored under both price and value.
                    localLocalized.put("value", amount);
                } else {
                    LOGGER.d("Original json of sku details is not found.");
                }
                result = new IapAppStoreLocalizedData(localLocalized);
            }
        } catch (Exception e) {
            LOGGER.d(e);
        }
        return result;

    }

    /**
     * Only triggers processing of queued consume retries; nothing new is queued here.
     */
    public void consumePackages() {
        packageConsumeManager.processTasks();
    }

    /**
     * The redeem argument is not used; this only processes the retry queue.
     */
    public void confirmRedeem(IapRedeem redeem) {
        packageConsumeManager.processTasks();
    }

    /**
     * Packs the purchase's original JSON and signature into the receipt object stored on the
     * transaction.
     */
    private JSONObject getPurchaseResponse(String signedData, String signature) {
        JSONObject json = new JSONObject();
        try {
            json.put("signedData", signedData);
            json.put("signature", signature);
        } catch (JSONException e) {
            // ignore
        }
        return json;
    }

    /**
     * Clears the manager's busy flag and schedules the next queued task.
     */
    public void consumeSuccess() {
        packageConsumeManager.consumeSuccess();
    }

    /**
     * Queues the retry and then clears the busy flag, so the retry is picked up by the next
     * processing pass on the main looper.
     */
    public void consumeFail(Runnable runnable) {
        packageConsumeManager.getTasks().offer(runnable);
        packageConsumeManager.consumeSuccess();
    }

    /**
     * Fills the transaction's local price only when it has none, using the cached SKU details;
     * JSON errors leave it unset.
     */
    private void appendLocalPriceDetails(IapPurchase iapPurchase) {
        if (iapPurchase.getIapTransaction().getLocalPrice() == null) {
            try {
                SkuDetails si = iapProducts.get(iapPurchase.getIapTransaction().getAppStoreSku());
                if (si != null) {
                    JSONObject localPrice = new JSONObject();
                    // keep only the digits and separators of the formatted price
                    if (!TextUtils.isEmpty(si.getPrice())) {
                        // For example a formatted price "$1,234.56" is stored as "1,234.56".
                        localPrice.put("value", si.getPrice().replaceAll("[^\\d.,]+", ""));
                    }
                    JSONObject siInfo = new JSONObject(si.getMJson());
                    if (siInfo != null && !TextUtils.isEmpty(siInfo.optString("price_currency_code"))) {
                        // Only letters of the currency code are kept.
                        localPrice.put("ccy", siInfo.optString("price_currency_code").replaceAll("[^A-Za-z]+", ""));
                    }
                    // The local price is set only when at least one of value or ccy was added.
                    if (localPrice.length() != 0) {
                        iapPurchase.getIapTransaction().setLocalPrice(localPrice);
                    }
                }
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * This is the retry task. It consumes again the purchases whose consume failed.
     */
    private class PackageConsumeRunnable implements Runnable {

        /**
         * The same list object that failed is retried, so its size does not change between
         * attempts.
         */
        private final List<Purchase> purchases;

        PackageConsumeRunnable(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        @Override
        public void run() {
            // Goes through the list overload, which queues another retry if this attempt fails as
            // well.
            consumePurchase(purchases);
        }
    }

    /**
     * Runs queued consume tasks one at a time on the main-thread handler; isPackageConsuming is
     * set when a task is dispatched and cleared by consumeSuccess, which also schedules the next
     * task.
     */
    private class PackageConsumeManager {
        private ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
        private Handler handler = new Handler(Looper.getMainLooper());
        private boolean isPackageConsuming = false;

        public PackageConsumeManager() {
        }

        public void processTasks() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The check and poll happen inside a main-looper runnable, so while one task
                    // is marked running, later passes dispatch nothing.
                    if (tasks.size() > 0 && !isPackageConsuming) {
                        isPackageConsuming = true;
                        Runnable task = tasks.poll();
                        // The task is posted rather than run inline, so it runs in a later
                        // main-looper turn.
                        handler.post(task);
                    }
                }
            });
        }

        public ConcurrentLinkedQueue<Runnable> getTasks() {
            return tasks;
        }

        /**
         * Called after each consume finishes, whether it succeeded or queued a retry, so the queue
         * keeps moving.
         */
        public void consumeSuccess() {
            isPackageConsuming = false;
            processTasks();
        }
    }

    private class IapProducts {

        /**
         * Null until the first cache call; maps item type to a map from store SKU to details.
         */
        private Map<String, Map<String, SkuDetails>> products = null;

        /**
         * Looks in the subscription map first, then the in-app map, so a SKU present in both
         * returns the subscription details; returns null before any caching.
         */
        public SkuDetails get(String sku) {
            SkuDetails skuDetails = null;
            if (products != null) {
                Map<String, SkuDetails> it = products.get(IabHelper.ITEM_TYPE_SUBS);
                skuDetails = it != null ? it.get(sku) : null;
                if (skuDetails == null) {
                    Map<String, SkuDetails> it1 = products.get(IabHelper.ITEM_TYPE_INAPP);
                    if (it1 != null) skuDetails = it1.get(sku);
                }
            }
            return skuDetails;
        }


        /**
         * Synchronous query for the given lists; on IabException the previous cache is kept.
         */
        public void cache(ArrayList<String> inappList, ArrayList<String> subList, IabHelper iabHelper) {
            try {
                Inventory inventory = iabHelper.queryInventory(inappList, subList);
                cache(inventory);
            } catch (IabException e) {
                LOGGER.d(e);
            }
        }

        /**
         * Builds a new map and swaps the reference, so the cache is replaced as a whole instead of
         * being edited in place.
         */
        public void cache(Inventory inventory) {
            ConcurrentHashMap<String, Map<String, SkuDetails>> map = new ConcurrentHashMap<String, Map<String, SkuDetails>>();
            map.put(IabHelper.ITEM_TYPE_INAPP, inventory.getSkuMapByType(IabHelper.ITEM_TYPE_INAPP));
            map.put(IabHelper.ITEM_TYPE_SUBS, inventory.getSkuMapByType(IabHelper.ITEM_TYPE_SUBS));
            products = map;
        }
    }
}
