// Stand-in for the Play billing client bundled with the SDK: sets up, owns nothing, and answers every purchase unpaid (cancelled).
package galnofen.android.iap.google.impl.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    private static final String TAG = "IabHelper";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean setupDone;
    private boolean disposed;
    private int purchaseRequestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * The context is ignored and no key is taken, unlike the public helper, whose constructor also
     * takes the app's public key used to verify purchases.
     */
    public IabHelper(Context context) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Setup reports success on the main looper without contacting any store; the public helper
     * binds to the billing service and can report billing as unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void dispose() {
        disposed = true;
        purchaseListener = null;
    }

    public Inventory queryInventory() throws IabException {
        return queryInventory(null, null);
    }

    /**
     * Both SKU lists are ignored and an empty inventory comes back, where the public helper asks
     * the store for owned items and SKU details.
     */
    public Inventory queryInventory(List<String> inappSkus, List<String> subsSkus) throws IabException {
        checkSetupDone();
        return new Inventory();
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /** The store's purchase screen came back: whatever it returned, nothing was paid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        purchaseRequestCode = -1;
        log("Purchase " + requestCode + " came back with result " + resultCode + ": not paid.");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled, nothing was paid."), null);
        return true;
    }

    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone();
        if (purchaseListener != null) {
            throw new IllegalStateException("Another purchase is in progress.");
        }
        purchaseListener = listener;
        purchaseRequestCode = requestCode;
        log("Purchase of " + sku + " shown, request " + requestCode);
        // No store screen is started, unlike the public helper, which launches it for a result;
        // the listener only ever gets a cancel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Consumes never reach a store and always answer item-not-owned.
                listener.onConsumeFinished(purchase, notOwned());
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        checkSetupDone();
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (int i = 0; i < purchases.size(); i++) {
                    results.add(notOwned());
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private static IabResult notOwned() {
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
