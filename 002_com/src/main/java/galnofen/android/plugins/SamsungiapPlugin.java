/*
 * Sends in-app purchase requests to the Samsung Plasma library and turns its callbacks into
 * success, cancel or failure events on the framework's purchase listener. requestPurchase creates
 * or reuses one Plasma per Activity, gives it a random integer id and, if Plasma accepts the send,
 * registers the IapRequest under that id as a string. The proxy matches callbacks to pending
 * requests by that id: the initialization callback keeps the purchase ticket, and the finished
 * callback builds a JSON purchase response from the ticket and the purchase details. init must run
 * before the first purchase, because it creates the proxy that each new Plasma gets as its
 * listener.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.BaseIapPlugin;
import galnofen.android.iap.IapPlugin;
import galnofen.android.iap.IapRequest;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Samsung IAP Plugin
 * 
 */
@Plugin(preload = true, version = "1.1")
public class SamsungiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    class SamsungIapProxy implements PlasmaListener {

        /**
         * Holds the ticket from the latest initialization callback; the finished callback reads it
         * to fill itemId, purchaseId, the params and verifyUrl in the response.
         */
        private PurchaseTicket purchaseTicket;

        @Override
        public void onItemInformationListReceived(final int requestId, final int errorCode,
                final ArrayList<ItemInformation> list) {
            logger.d("onItemInformationListReceived");
        }

        @Override
        public void onPurchasedItemInformationListReceived(final int requestId, final int errorCode,
                final ArrayList<PurchasedItemInformation> list) {
            logger.d("onPurchasedItemInformationListReceived");
        }

        @Override
        public void onPurchaseItemFinished(final int requestId, final int errorCode,
                final PurchasedItemInformation information) {
            // The request is removed before the error code is checked, so this callback reports a
            // request at most once, whatever the outcome.
            final String strRequestId = Integer.toString(requestId);
            final IapRequest request = getIapRequest(strRequestId);
            removeIapRequest(strRequestId);

            // check if we have previous record
            if (request == null) {
                logger.w("no previous record for amazon purchase response, requestId: " + strRequestId);
                return;
            }

            // check error code
            switch (errorCode) {
                // Only code 0 stores the purchase response on the transaction and saves the
                // transaction in the manager's store, and it does so before the success event
                // fires.
                case 0:
                    request.getIapTransaction().setPurchaseResponse(
                            getPurchaseResponse(requestId, errorCode, information, purchaseTicket).toString());
                    request.getManager().getIapStore().save(request.getIapTransaction());
                    request.getIapPluginListener().onIapSuccess(request);
                    break;
                case 100:
                    // purchase canceled by the user
                    request.getIapPluginListener().onIapCanceled(request);
                    break;
                // Every other code becomes a failure whose message carries the raw number; for
                // example, code 3 gives "errorCode=3".
                default:
                    request.getIapPluginListener().onIapFailed(request,
                            new GalnofenException("errorCode=" + errorCode));
                    break;
            }
        }

        @Override
        public void onPurchaseItemInitialized(final int requestId, final int errorCode,
                final PurchaseTicket ticket) {
            // The ticket is stored even on error, so a failure response built below still includes
            // its fields when Plasma supplied one.
            this.purchaseTicket = ticket;

            // check error code
            switch (errorCode) {
                case 0:
                    break;
                // On a nonzero code the request is looked up without being removed, and failure is
                // reported only if the request is registered; code 0 does nothing here and waits
                // for the finished callback.
                default:
                    final IapRequest request = getIapRequest(Integer.toString(requestId));
                    if (request != null) {
                        request.getIapTransaction().setPurchaseResponse(
                                getPurchaseResponse(requestId, errorCode, null, purchaseTicket).toString());
                        request.getIapPluginListener().onIapFailed(request,
                                new GalnofenException("failed to init iap request"));
                    }
                    break;
            }
        }
    }

    /**
     * Builds the JSON saved as the purchase response, with numeric ids turned into strings;
     * requestId -42 and errorCode 0 give transactionId "-42" and statusCode "0". Details and
     * ticket fields are added only when those objects are non-null, and a JSONException keeps
     * whatever was put before it.
     */
    private JSONObject getPurchaseResponse(final int requestId, final int errorCode,
            final PurchasedItemInformation purchaseItemInformation, final PurchaseTicket purchaseTicket) {
        JSONObject result = new JSONObject();
        try {
            result.put("transactionId", Integer.toString(requestId));
            result.put("statusCode", Integer.toString(errorCode));
            if (purchaseItemInformation != null) {
                result.put("paymentId", purchaseItemInformation.getPaymentId());
                result.put("purchaseDate", purchaseItemInformation.getPurchaseDate().toString());
            }
            if (purchaseTicket != null) {
                result.put("itemId", purchaseTicket.getItemId());
                result.put("purchaseId", purchaseTicket.getPurchaseId());
                result.put("param1", purchaseTicket.getParam1());
                result.put("param2", purchaseTicket.getParam2());
                result.put("param3", purchaseTicket.getParam3());
                result.put("verifyUrl", purchaseTicket.getVerifyUrl());
            }
        } catch (JSONException e) {
        }
        return result;
    }

    private final static String KEY_ITEMGROUPID = "itemGroupId";
    private final static String KEY_DEVELOPERFLAG = "developerFlag";
    private Logger logger = new Logger(SamsungiapPlugin.class);
    private AtomicReference<HashMap<Activity, Plasma>> plasmas;
    private SamsungIapProxy samsungIapProxy;

    public SamsungiapPlugin() {
        plasmas = new AtomicReference<HashMap<Activity, Plasma>>(new HashMap<Activity, Plasma>());
    }

    @Override
    public void init() {
        super.init();
        samsungIapProxy = new SamsungIapProxy();
    }

    @Override
    public boolean isIapAvailable() {
        // optString with a null fallback gives null only when itemGroupId is absent, so
        // availability depends only on that setting being present.
        return getEnvars().optString(KEY_ITEMGROUPID, null) != null;
    }

    @Override
    public void requestPurchase(final IapRequest request) {
        if (prepareIap(request)) {
            // open plasma
            final Activity activity = request.getActivity();
            // Plasma objects are cached per Activity and built with the itemGroupId setting, so
            // repeated purchases from one Activity reuse the same instance.
            if (!plasmas.get().containsKey(activity)) {
                final Plasma plasma = new Plasma(getEnvars().optString(KEY_ITEMGROUPID), activity);
                plasma.setPlasmaListener(samsungIapProxy);
                plasmas.get().put(activity, plasma);
            }
            final Plasma plasma = plasmas.get().get(activity);
            // The developer flag is applied again on every request and defaults to 0, so a changed
            // setting also reaches cached instances.
            plasma.setDeveloperFlag(getEnvars().optInt(KEY_DEVELOPERFLAG, 0));
            // A new Random seeded with the current time produces the id, which can be negative;
            // Plasma passes it back to the proxy callbacks.
            final int requestId = new Random(System.currentTimeMillis()).nextInt();
            // The request is registered only after Plasma accepts it; a refused send is reported
            // as a failure at once and never becomes pending.
            if (plasma.requestPurchaseItem(requestId, request.getIapTransaction().getAppStoreSku())) {
                addIapRequest(Integer.toString(requestId), request);
            } else {
                request.getIapPluginListener().onIapFailed(request,
                        new GalnofenException("failed to send iap request"));
            }
        }
    }
}
