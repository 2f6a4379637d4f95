/*
 * Connects the app to the Tapjoy SDK and serves Tapjoy placements as takeovers. init connects
 * using the envars "sdkKey", and a successful connect sets the user ID, registers the currency
 * listener and prefetches placements. Placements flagged "cache" under the "takeover" feature
 * params are created once and kept by name in placements. loadTakeover reuses a prefetched
 * placement or makes one on demand, and records the request in takeoverRequests so the placement
 * listener proxy can find it. Mapped app events and, when enabled, completed purchases are
 * forwarded to Tapjoy.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.CallbackContext;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.Mappings;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

@ChildSafe
@Plugin(minimumOSVersion = 9, preload = true, version = "5.7.2")
public class TapjoyPlugin
extends BasePlugin
implements galnofen.android.impl.plugin.interfaces.Plugin, TakeoverPlugin, ReportAppEventCallback, ActivityLifecycleCallback, EnvarsLifecycleCallback, TrackIapCallback, TJConnectListener, LateActivityLifecycleCallback {
    /**
     * Static so that the static logger() accessor can hand the same instance to the proxy classes.
     */
    private static Logger LOGGER = new Logger(TapjoyPlugin.class);
    /**
     * One listener instance serves two calls: it is registered as the earned-currency listener on
     * connect and is also passed to getCurrencyBalance.
     */
    private final TapjoyCurrencyProxy currencyProxy;
    /**
     * Starts at zero. Nothing in this class changes it; it is reached through currencyEarnedOf.
     */
    private final AtomicInteger currencyEarned;
    /**
     * Keyed by placement name. loadTakeover writes an entry before requestContent or showContent,
     * and no entry is removed in this class.
     */
    private HashMap<String, TakeoverRequest> takeoverRequests = new HashMap();
    /**
     * Only prefetchPlacements adds entries. Placements that loadTakeover creates on demand are not
     * stored here, so each such call builds a new placement.
     */
    private HashMap<String, TJPlacement> placements = new HashMap();

    public TapjoyPlugin() {
        this.currencyProxy = new TapjoyCurrencyProxy(this, null);
        this.currencyEarned = new AtomicInteger(0);
    }

    // Accessors used by the Tapjoy listener proxy classes
    static JSONObject envarsOf(TapjoyPlugin plugin) {
        return plugin.getEnvars();
    }

    static Logger logger() {
        return LOGGER;
    }

    static HashMap<String, TakeoverRequest> takeoverRequestsOf(TapjoyPlugin plugin) {
        return plugin.takeoverRequests;
    }

    static HashMap<String, TJPlacement> placementsOf(TapjoyPlugin plugin) {
        return plugin.placements;
    }

    static void handleManagedCurrencyOf(TapjoyPlugin plugin) {
        plugin.handleManagedCurrency();
    }

    static GalnofenServices galnofenServicesOf(TapjoyPlugin plugin) {
        return plugin.getGalnofenServices();
    }

    static AtomicInteger currencyEarnedOf(TapjoyPlugin plugin) {
        return plugin.currencyEarned;
    }

    @Override
    public void init() {
        // org.json's optString returns "" for an absent key, so a missing key and an empty key
        // both stop init before any connect call.
        String sdkKey = this.getEnvars().optString("sdkKey");
        if (sdkKey.equals("")) {
            LOGGER.e("[TapjoyPlugin] Parse Envars Error");
            return;
        }
        // True when the log level's enum order is at or above Debug.
        boolean debugEnabled = this.getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0;
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        if (debugEnabled) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
        try {
            // Without PackageManager.GET_META_DATA, ai.metaData is not filled in.
            ApplicationInfo ai = this.getGalnofenContext().getContext().getPackageManager().getApplicationInfo(this.getGalnofenContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A null metadata bundle counts as having Play Services. The advertising ID check is
            // turned off only when a bundle exists and lacks the gms version key.
            boolean hasPlayServices = bundle == null || bundle.containsKey("com.google.android.gms.version");
            if (!hasPlayServices) {
                connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            LOGGER.w(e);
        }
        // The application context is used, and this instance gets the onConnectSuccess or
        // onConnectFailure callback.
        Tapjoy.connect(this.getGalnofenContext().getContext().getApplicationContext(), sdkKey, connectFlags, this);
        Tapjoy.setDebugEnabled(debugEnabled);
    }

    @Override
    public void onStart(Activity currentActivity) {
        // The base start runs before Tapjoy's, and onStop reverses that order, so Tapjoy's start
        // and stop sit inside the base handling.
        super.onStart(currentActivity);
        Tapjoy.onActivityStart(currentActivity);
    }

    @Override
    public void onStop(Activity currentActivity) {
        Tapjoy.onActivityStop(currentActivity);
        super.onStop(currentActivity);
    }

    @Override
    public void onEnvarsUpdate() {
        Tapjoy.setDebugEnabled(this.getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0);
        // Does nothing until Tapjoy is connected; onConnectSuccess runs it again once the
        // connection exists.
        this.prefetchPlacements();
    }

    @Override
    public void onEnvarsLoad() {
        // First load and later updates are handled the same way.
        this.onEnvarsUpdate();
    }

    @Override
    public void onConnectSuccess() {
        LOGGER.d("Tapjoy: onConnectSuccess");
        // The Tapjoy user ID is the install ID from the device identifiers.
        Tapjoy.setUserID(this.getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
        Tapjoy.setEarnedCurrencyListener(this.currencyProxy);
        this.prefetchPlacements();
    }

    @Override
    public void onConnectFailure() {
        LOGGER.d("Tapjoy: onConnectFailure");
    }

    private void prefetchPlacements() {
        // Before the connection is up nothing is fetched, and skipped names wait for the next
        // call.
        if (Tapjoy.isConnected()) {
            JSONObject takeoverIds = this.getFeatureParams("takeover");
            if (takeoverIds == null) {
                return;
            }
            Iterator<String> keys = takeoverIds.keys();
            while (keys.hasNext()) {
                String placementName = keys.next();
                // Reads takeoverIds[name].cache and defaults to false. For example,
                // {"a":{"cache":true},"b":{}} prefetches only "a".
                boolean cache = JsonHelper.traverse(takeoverIds, placementName, "cache").asBoolean(false);
                // The containsKey check stops repeated envars updates from creating a second
                // placement for the same name.
                if (placementName == null || this.placements.containsKey(placementName) || !cache) continue;
                TJPlacement placement = new TJPlacement(this.getGalnofenContext().getContext(), placementName, new TJPlacementProxy(this, null));
                placement.requestContent();
                this.placements.put(placementName, placement);
            }
        }
    }

    @Override
    public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
    }

    @Override
    public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
        // Off unless envars set "trackIap" to true.
        if (this.getEnvars().optBoolean("trackIap", false)) {
            Tapjoy.trackPurchase(trackIapInfo.getVirtualGoodId(), trackIapInfo.getCurrency(), trackIapInfo.getPrice(), trackIapInfo.getOrderId());
        }
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {
    }

    @Override
    public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> failInfo) {
    }

    @Override
    public void onRestoreEventRequest() {
    }

    @Override
    public void onRestoreEventComplete(HashMap<String, String> restoreCompleteInfo) {
    }

    @Override
    public void onRestoreEventFail(HashMap<String, String> restoreFailInfo) {
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // "takeover" is the only feature that isAvailable and loadTakeover accept, so it is the
        // default here.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("takeover");
        }
        return takeoverRequest;
    }

    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        int available;
        // Availability is 0 or 1, and the multiplication below acts as a logical AND. For example,
        // being online, enabled and connected gives 1, and a placement that is available but not
        // ready turns that into 1*0 = 0.
        available = (this.getGalnofenContext().isOnline() && this.isEnabled() && Tapjoy.isConnected()) ? 1 : 0;
        TJPlacement placement = this.placements.get(takeoverRequest.getParam());
        if (placement != null) {
            available *= placement.isContentAvailable() && placement.isContentReady() ? 1 : 0;
        }
        // The second argument is true only when a prefetched placement exists for the request's
        // param.
        if (placement != null) {
            return new TakeoverAvailability(available, true);
        }
        return new TakeoverAvailability(available, false);
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // Does not look at isEnabled or at prefetched placements, unlike getAvailability.
        return this.getGalnofenContext().isOnline() && Tapjoy.isConnected() && takeoverRequest.getFeature().equals("takeover");
    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature().equals("takeover")) {
            TJPlacement placement = this.placements.get(takeoverRequest.getParam());
            // With no prefetched placement, the request is only fetched here, and no callback runs
            // in this branch.
            if (placement == null) {
                placement = new TJPlacement(this.getGalnofenContext().getContext(), takeoverRequest.getParam(), new TJPlacementProxy(this, null));
                this.takeoverRequests.put(placement.getName(), takeoverRequest);
                placement.requestContent();
            } else if (placement.isContentAvailable()) {
                if (placement.isContentReady()) {
                    // The load callback runs first, and isShowBuiltInView is read only after it
                    // returns.
                    takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                    if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                        // The request is recorded before showContent so the listener proxy can
                        // look it up by placement name.
                        this.takeoverRequests.put(placement.getName(), takeoverRequest);
                        placement.showContent();
                    } else {
                        // When the built-in view is not wanted, the request fails with
                        // TakeoverShowNotCalledException, which is also added to the event.
                        TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class);
                        takeoverRequest.getTakeoverEvent().addException(e);
                        takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
                    }
                } else {
                    takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), ExceptionManager.newException(TakeoverException.class, "TJPlacement has available content but has not finish fetching yet. Try again later."));
                }
            } else {
                takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), ExceptionManager.newException(TakeoverException.class, "TJPlacement has no available content."));
                // After reporting the failure, content is requested again so a later load may find
                // it available.
                placement.requestContent();
            }
        } else {
            // The unsupported feature name is passed into the exception.
            TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    @Override
    public void onReportAppEvent(String event, Map<String, String> data, Activity currentActivity, final CallbackContext callbackContext) {
        // The event name is looked up separately in the envars "ppa" and "events" maps. It may
        // match both, one or neither, and a null result skips that Tapjoy call.
        String actionId = (String)new Mappings(this.getEnvars().optJSONObject("ppa")).map(event);
        String tjevent = (String)new Mappings(this.getEnvars().optJSONObject("events")).map(event);
        if (actionId != null) {
            LOGGER.d("Tapjoy ActionComplete %s.", actionId);
            Tapjoy.actionComplete(actionId);
        }
        if (tjevent != null) {
            LOGGER.d("Tapjoy Track Event: %s", tjevent);
            Tapjoy.trackEvent(tjevent);
        }
    }

    /**
     * Reached through handleManagedCurrencyOf. It needs a connection and
     * "autoSpendManagedCurrency" set to true, and the balance result goes to currencyProxy.
     */
    private void handleManagedCurrency() {
        if (!Tapjoy.isConnected()) {
            return;
        }
        if (!this.getEnvars().optBoolean("autoSpendManagedCurrency", false)) {
            return;
        }
        Tapjoy.getCurrencyBalance(this.currencyProxy);
    }
}
