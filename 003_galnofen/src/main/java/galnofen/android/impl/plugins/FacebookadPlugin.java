/*
 * Forwards app activation, reported app events and completed in-app purchases to the Facebook
 * AppEventsLogger, using the appId taken from envars. Without an appId nothing is logged.
 * Activation happens at most once per plugin instance and is triggered by onCreate, onResume,
 * onRestart or any reported event, whichever comes first. The opt-out service's limit-data-usage
 * flag is pushed into the SDK at init and again on each opt-out change.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.CallbackContext;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.OptOutChangeCallback;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.Mappings;

@ChildSafe
@Plugin (preload=true, version = "5.7.2")
public class FacebookadPlugin
    extends BasePlugin
    implements galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback, 
    ReportAppEventCallback, TrackIapCallback, OptOutChangeCallback {

    private static final Logger LOGGER = new Logger(FacebookadPlugin.class);

    private String appId;

    private AtomicBoolean activated = new AtomicBoolean(false);

    /**
     * This is called by the framework.
     *
     * @see galnofen.android.impl.plugin.interfaces.Plugin#init()
     */
    @Override
    public void init() {
        // The SDK is initialized with the application context before appId is read or any logger
        // is used.
        FacebookSdk.sdkInitialize(getGalnofenContext().getContext().getApplicationContext());
        this.appId = this.getEnvars().optString("appId", null);
        // The opt-out flag is applied at init only when an appId is configured; later opt-out
        // changes apply it without that check.
        if (appId != null) {
            onOptOutChange();
        }
    }

    // ActivityLifecycleCallback
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        activateApp(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        activateApp(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        activateApp(activity);
        super.onRestart(activity);
    }

    public void activateApp(Activity activity) {
        // compareAndSet lets exactly one caller activate, even when lifecycle events race; every
        // later call is a no-op.
        if (this.appId != null && this.activated.compareAndSet(false, true)) {
            LOGGER.i("activate app.");
            AppEventsLogger.activateApp(activity.getApplication(), this.appId);
        }
    }

    public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {

    }

    public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {

        // trackIap defaults to true, so purchases are tracked unless the envar turns it off.
        if (this.getEnvars().optBoolean("trackIap", true) == false || this.appId == null) {
            return;
        }
        String currency = trackIapInfo.getCurrency();
        if (currency == null) {
            return;
        }
        try {
            // Currency.getInstance throws IllegalArgumentException for a code it does not know,
            // and such purchases are skipped.
            Currency.getInstance(currency);
        } catch (IllegalArgumentException exception) {
            LOGGER.d("Facebookad : currency code not supported");
            return; // invalid currency
        }

        Bundle params = new Bundle();
        params.putString("fb_content_type", "product");
        params.putString("fb_content_id", trackIapInfo.getAppStoreSku());
        params.putInt("fb_num_items", trackIapInfo.getQuantity());
        // The logger is bound to the activity that is current when the purchase completes; the
        // price goes in as a BigDecimal.
        AppEventsLogger
            .newLogger(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), this.appId)
            .logPurchase(
                BigDecimal.valueOf(trackIapInfo.getPrice()),
                Currency.getInstance(currency),
                params);
        LOGGER.d("Facebookad : iap tracked");
    }

    public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {

    }

    public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> info) {

    }

    public void onRestoreEventRequest() {

    }

    public void onRestoreEventComplete(HashMap<String, String> info) {

    }

    public void onRestoreEventFail(HashMap<String, String> info) {

    }

    /**
     * @see galnofen.android.appevent.ReportAppEventCallback#onReportAppEvent(java.lang.String,
     *      java.util.Map, android.app.Activity, galnofen.android.CallbackContext)
     */
    @Override
    public void onReportAppEvent(String eventName, Map<String, String> data, Activity activity,
        CallbackContext callbackContext) {

        // Activation is tried first; without an appId it does nothing.
        this.activateApp(activity);
        // Only events with a mapping in the "events" envars are sent; unmapped names are dropped.
        String fbEventName = this.getEventCodes(eventName);
        if (this.appId == null || fbEventName == null) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            // optionally attach data
            if (data != null && data.size() > 0) {
                for (String key : data.keySet()) {
                    bundle.putString(key, data.get(key));
                }
            }

            AppEventsLogger.newLogger(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), this.appId)
                .logEvent(fbEventName, bundle);
            LOGGER.d("Facebookad : event tracked");
        } catch (FacebookException e) {
            // SDK errors are only logged, so a failed event never reaches the caller.
            LOGGER.d(e.getMessage());
        }
    }

    public void onOptOutChange() {
        // The limit flag is read from the opt-out service each time this runs.
        FacebookSdk.setLimitEventAndDataUsage(this.getGalnofenContext().getContext(), 
            this.getGalnofenServices().getOptOut().isLimitDataUsage());
    }

    // maps an event name to its Facebook event name via the "events" envars
    private String getEventCodes(String key) {
        // The mapping is rebuilt on every call, so changed "events" envars take effect
        // immediately; the mapped value is cast to String.
        Mappings eventsMapping = new Mappings(this.getEnvars().optJSONObject("events"));
        return (String)eventsMapping.map(key);
    }
}
