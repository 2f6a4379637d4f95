/*
 * Connects the Supersonic mediation SDK to the plugin framework's takeover flow for three feature
 * strings: "offerwall", "featured" (interstitial) and "video" (rewarded video). init reads the
 * appKey from envars, gets the SDK instance, registers this object as the listener for all three
 * ad types and initialises each one with the current activity and install id. loadTakeover checks
 * whether the SDK is ready for the requested feature, reports the load to the request's callback,
 * and then either shows the ad and stores the request in that feature's field or fails the
 * request. The SDK's listener methods later use the stored request to report dismissal or show
 * failure and then clear the field, while reward callbacks may post credits through the API
 * manager. Envars loads and updates are copied into the SDK's shared config object.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

@Plugin(ensureExist = "com.supersonic.mediationsdk.sdk.Supersonic",
        version = "5.7.2",
        preload = true,
        minimumOSVersion = 11) 
public class SupersonicPlugin extends BasePlugin implements
        galnofen.android.impl.plugin.interfaces.Plugin, TakeoverPlugin,
        EnvarsLifecycleCallback, OfferwallListener, InterstitialListener, RewardedVideoListener {
    private static Logger LOGGER = new Logger(SupersonicPlugin.class);
    private Supersonic supersonic;
    /**
     * Each feature has one pending request. It is set in loadTakeover just before the ad is shown,
     * read by that feature's SDK callbacks, and set back to null when the ad closes or fails to
     * show. A second show for the same feature replaces the first request.
     */
    private TakeoverRequest offerwallTakeoverRequest;
    private TakeoverRequest interstitialTakeoverRequest;
    private TakeoverRequest videoTakeoverRequest;

    /**
     * Must run before loadTakeover or getAvailability, because init is the only shown place that
     * assigns supersonic and both of those methods dereference it.
     */
    public void init() {
        // The null fallback makes a missing appKey throw here, before any SDK call is made.
        String appKey = this.getEnvars().optString("appKey", null);
        if (appKey == null) {
            throw new IllegalArgumentException("invalid appKey");
        }

        this.supersonic = SupersonicFactory.getInstance();

        // The install id is the user id for all three ad types, so rewards from every feature are
        // tied to the same install.
        String userId = this.getGalnofenContext().getDeviceIdentifiers()
                .getInstallId().getId();
        Activity activity = this.getGalnofenServices()
                .getActivityLifecycleHandler().getCurrentActivity();
        
        // offerwall init
        this.supersonic.setOfferwallListener(this);
        // The listener is registered on the line above before init, so the init success or failure
        // callbacks reach this object.
        this.supersonic.initOfferwall(activity, appKey, userId);
        // interstitial init
        this.supersonic.setInterstitialListener(this);
        // On success, onInterstitialInitSuccess starts the first interstitial load.
        this.supersonic.initInterstitial(activity, appKey, userId);
        // video init
        this.supersonic.setRewardedVideoListener(this);
        this.supersonic.initRewardedVideo(activity, appKey, userId);
    }

    /**
     * Dispatches on the feature string and expects it to be non-null; setDefaultValues sets it to
     * "featured" when it is missing. For a ready feature, onLoadTakeover is always reported first.
     * The ad is shown only if the response asks for the built-in view; otherwise the request fails
     * with TakeoverShowNotCalledException. An unknown feature fails with
     * TakeoverFeatureNotSupportedException.
     */
    public void loadTakeover(TakeoverRequest request) {
        if (request.getFeature().equals("offerwall")) {
            if (this.supersonic.isOfferwallAvailable()) {
                request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());

                if (request.getTakeoverResponse().isShowBuiltInView()) {
                    // The request is stored before showing, so the offerwall callbacks that follow
                    // the show can reach its callback and event.
                    this.offerwallTakeoverRequest = request;;
                    this.supersonic.showOfferwall();
                }
                else {
                    TakeoverException exception = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Supersonic");
                    request.getTakeoverEvent().addException(exception);
                    request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
                }
            } else {
                TakeoverException exception = ExceptionManager.newException(TakeoverException.class, "No Offerwall Available");
                request.getTakeoverEvent().addException(exception);    
                request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
            }

        } else if (request.getFeature().equals("featured")) {
            if (this.supersonic.isInterstitialReady()) {
                request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());

                if (request.getTakeoverResponse().isShowBuiltInView()) {
                    this.interstitialTakeoverRequest = request;;
                    this.supersonic.showInterstitial();
                }
                else {
                    TakeoverException exception = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Supersonic");
                    request.getTakeoverEvent().addException(exception);
                    request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
                }
            } else {
                TakeoverException exception = ExceptionManager.newException(TakeoverException.class, "No Interstitial Ads Available");
                request.getTakeoverEvent().addException(exception);    
                request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
                // After reporting the failure, a new interstitial load is started so that a later
                // "featured" request may find one ready. The video and offerwall paths do not
                // start a load.
                this.supersonic.loadInterstitial();
            }

        } else if (request.getFeature().equals("video")) {
            if (this.supersonic.isRewardedVideoAvailable()) {
                request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());

                if (request.getTakeoverResponse().isShowBuiltInView()) {
                    this.videoTakeoverRequest = request;;
                    // TextUtils.isEmpty is true for both null and "", and in either case the SDK's
                    // default placement is shown. Any other value is passed to the SDK as the
                    // placement name.
                    if (TextUtils.isEmpty(request.getParam())) {
                        this.supersonic.showRewardedVideo();
                    }
                    else {
                        this.supersonic.showRewardedVideo(request.getParam());
                    }
                }
                else {
                    TakeoverException exception = ExceptionManager.newException(TakeoverShowNotCalledException.class, "Supersonic");
                    request.getTakeoverEvent().addException(exception);
                    request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
                }
                
            } else {
                TakeoverException exception = ExceptionManager.newException(TakeoverException.class, "No Video Ads Available");
                request.getTakeoverEvent().addException(exception);    
                request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
            }
        } else {
            TakeoverException exception = ExceptionManager.newException(
                    TakeoverFeatureNotSupportedException.class, request.getFeature());
            request.getTakeoverEvent().addException(exception);
            request.getCallback().onFailTakeover(request.getTakeoverEvent(), exception);
        }        
    }
    
    /**
     * The request is not inspected here; the result depends only on connectivity and the plugin's
     * enabled state.
     */
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        return this.getGalnofenContext().isOnline() && this.isEnabled();
    }
    
    // plugin default Values
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("featured");
        }
        return takeoverRequest;
    }
    
    // plugin availability
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // The mask starts at 1 only when the device is online and the plugin is enabled.
        // Multiplying by 0 or 1 then acts as a logical AND. Example: online and enabled gives 1,
        // and an offerwall that is not available gives 1*0 = 0. An unknown feature forces 0.
        int availabilityMask = this.getGalnofenContext().isOnline() && this.isEnabled() ? 1 : 0;

        if (takeoverRequest.getFeature().equals("offerwall")) {
            availabilityMask *= this.supersonic.isOfferwallAvailable() ? 1 : 0;
        } else if (takeoverRequest.getFeature().equals("featured")) {
            availabilityMask *= this.supersonic.isInterstitialReady() ? 1 : 0;
        } else if (takeoverRequest.getFeature().equals("video")) {
            availabilityMask *= this.supersonic.isRewardedVideoAvailable() ? 1 : 0;
        } else {
            availabilityMask = 0;
        }
        
        return new TakeoverAvailability(availabilityMask, true);
    }

    @Override
    public void onResume(Activity a) {
        super.onResume(a);
        // Lifecycle callbacks can arrive before init has assigned the SDK instance, so the SDK is
        // only notified once it exists.
        if (this.supersonic != null) {
            this.supersonic.onResume(a);
        }
    }

    @Override
    public void onPause(Activity a) {
        super.onPause(a);
        if (this.supersonic != null) {
            this.supersonic.onPause(a);
        }
    }
    
    @Override
    public void onEnvarsUpdate() {
        // optBoolean returns false when the key is absent, so client-side callbacks stay off
        // unless the envar enables them.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(
                this.getEnvars().optBoolean("useClientSideCallbacks"));

        // The empty-string default means a missing or empty lang leaves the SDK's language
        // untouched. privateKey below follows the same rule.
        String lang = this.getEnvars().optString("lang", "");
        if (!lang.equals("")) {
            SupersonicConfig.getConfigObj().setLanguage(lang);
        }

        String privateKey = this.getEnvars().optString("privateKey", "");
        if (!privateKey.equals("")) {
            SupersonicConfig.getConfigObj().setPrivateKey(privateKey);
        }

        // optInt returns 0 for a missing key, so only a positive length is applied. Zero or
        // negative values leave the SDK setting as it is.
        if (this.getEnvars().optInt("maxVideoLength") > 0) {
            SupersonicConfig.getConfigObj().setMaxVideoLength(
                    this.getEnvars().optInt("maxVideoLength"));
        }
    }

    @Override
    public void onEnvarsLoad() {
        // The first load applies exactly the same settings as any later update.
        this.onEnvarsUpdate();
    }

    // //////////////////////////////////
    // OfferWall Related Callback Methods
    @Override
    public void onOfferwallInitSuccess() {
        LOGGER.d("onOfferwallInitSuccess");
    }

    @Override
    public void onOfferwallInitFail(SupersonicError supersonicError) {
        LOGGER.e("onOfferwallInitFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onOfferwallOpened() {
        LOGGER.d("onOfferwallOpened");
    }

    @Override
    public void onOfferwallShowFail(SupersonicError supersonicError) {
        // The SDK error becomes a TakeoverException whose message is "code:message", and it is
        // sent to the stored offerwall request.
        TakeoverException exception = ExceptionManager.newException(TakeoverException.class, supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
        this.offerwallTakeoverRequest.getCallback().onFailTakeover(this.offerwallTakeoverRequest.getTakeoverEvent(), exception);
        this.offerwallTakeoverRequest = null;
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        LOGGER.d("onOfferwallAdCredited");
        // The method returns true whatever generateCreditMessage returns.
        this.generateCreditMessage(credits, totalCredits, totalCreditsFlag);
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
        LOGGER.e("onGetOfferwallCreditsFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        LOGGER.d("onOfferwallClosed");
        // Dismissal is reported through the stored request, and the field is then cleared for the
        // next offerwall show.
        this.offerwallTakeoverRequest.getCallback().onDismissTakeover(this.offerwallTakeoverRequest.getTakeoverEvent());
        this.offerwallTakeoverRequest = null;
    }

    /**
     * Does nothing unless useClientSideCallbacks is true. It posts "genAppCredits" only when
     * envars hold rewards.offerwall.defaultProductId, credits is positive and totalCreditsFlag is
     * false. Example: credits 5, totalCredits 40, flag false gives params {plugin: name, feature:
     * "offerwall", qty: 5, meta: {totalCredits: 40}}. It returns true only when execute returns
     * without throwing.
     */
    private boolean generateCreditMessage(int credits, int totalCredits, boolean totalCreditsFlag) {
        if (this.getEnvars().optBoolean("useClientSideCallbacks")) {
            LOGGER.d("generateCreditMessage -- credits:%d, totalCredits:%d, isTotalCredits:%b", credits, totalCredits, totalCreditsFlag);
            String productId = JsonHelper.traverse(this.getEnvars(), new String[]{"rewards", "offerwall", "defaultProductId"}).asString(null);
            // With zero credits or a total-credits report, nothing is posted and no error is
            // logged.
            if (productId != null && credits > 0 && !totalCreditsFlag) {
                try {
                    JSONObject meta = new JSONObject();
                    meta.put("totalCredits", totalCredits);
                    JSONObject params = new JSONObject();
                    params.put("plugin", this.getName());
                    params.put("feature", "offerwall");
                    params.put("qty", credits);
                    params.put("meta", meta);
                    this.getGalnofenServices().getApiManager().execute("genAppCredits", params);
                    return true;
                } catch (Exception ex) {
                    // JSON or API failures are logged, and the method then falls through to return
                    // false.
                    LOGGER.e(ex);    
                }
            } else if (credits > 0 && !totalCreditsFlag) {
                // Only positive, non-total credits without a product id reach this log.
                LOGGER.e("Missing Default Product ID for Supersonic Points");
            } 
        }
        return false;
    }

    // /////////////////////////////////////////
    // INTERSTITIAL Related Callback Methods
    @Override
    public void onInterstitialInitSuccess() {
        LOGGER.d("onInterstitialInitSuccess");
        // Starting a load right after init lets isInterstitialReady become true before the first
        // "featured" request arrives.
        supersonic.loadInterstitial();
    }

    @Override
    public void onInterstitialInitFailed(SupersonicError supersonicError) {
        LOGGER.e("onInterstitialInitFailed -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onInterstitialReady() {
        LOGGER.d("onInterstitialReady");
    }

    @Override
    public void onInterstitialLoadFailed(SupersonicError supersonicError) {
        LOGGER.e("onInterstitialLoadFailed -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onInterstitialShowSuccess() {
        LOGGER.d("onInterstitialShowSuccess");
    }

    @Override
    public void onInterstitialShowFailed(SupersonicError supersonicError) {
        // The show failure is reported through the stored interstitial request, which is then
        // cleared.
        TakeoverException exception = ExceptionManager.newException(TakeoverException.class, supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
        this.interstitialTakeoverRequest.getCallback().onFailTakeover(this.interstitialTakeoverRequest.getTakeoverEvent(), exception);
        this.interstitialTakeoverRequest = null;
    }

    @Override
    public void onInterstitialClick() {
    }

    @Override
    public void onInterstitialOpen() {
    }

    @Override
    public void onInterstitialClose() {
        // The dismissal is reported and the field cleared before the next load is requested.
        this.interstitialTakeoverRequest.getCallback().onDismissTakeover(this.interstitialTakeoverRequest.getTakeoverEvent());
        this.interstitialTakeoverRequest = null;
        // Each interstitial close starts a fresh load, so availability can recover for the next
        // request.
        supersonic.loadInterstitial();
    }

    // /////////////////////////////////////////
    // VIDEO Related Callback Methods
    @Override
    public void onRewardedVideoInitSuccess() {
        LOGGER.d("onRewardedVideoInitSuccess");
    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError supersonicError) {
        LOGGER.e("onRewardedVideoInitFail -- " + supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdOpened() {
        LOGGER.d("onRewardedVideoAdOpened");
        // The event is marked incomplete when the video opens; only onRewardedVideoAdRewarded sets
        // it to true. A video closed without a reward therefore keeps completed false at
        // dismissal.
        this.videoTakeoverRequest.getTakeoverEvent().setCompleted(false);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        LOGGER.d("onRewardedVideoAdClosed");
        // Whatever completion state the event holds at this point is what the dismiss callback
        // receives.
        this.videoTakeoverRequest.getCallback().onDismissTakeover(this.videoTakeoverRequest.getTakeoverEvent());
        this.videoTakeoverRequest = null;
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available) {
        LOGGER.d("onVideoAvailabilityChanged -- " + available);
    }

    @Override
    public void onVideoStart() {
        LOGGER.d("onVideoStart");
    }

    @Override
    public void onVideoEnd() {
        LOGGER.d("onVideoEnd");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        LOGGER.d("onRewardedVideoAdRewarded");
        this.videoTakeoverRequest.getTakeoverEvent().setCompleted(true);
        // The placement's reward amount is passed as credits, with totalCredits 0 and flag false.
        // Example: a reward amount of 10 posts qty 10 with meta totalCredits 0. The params built
        // there carry feature "offerwall".
        this.generateCreditMessage(placement.getRewardAmount(), 0, false);
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError supersonicError) {
        TakeoverException exception = ExceptionManager.newException(TakeoverException.class, supersonicError.getErrorCode() + ":" + supersonicError.getErrorMessage());
        // The video show failure is sent to the stored request with an "code:message"
        // TakeoverException, and the field is then cleared.
        this.videoTakeoverRequest.getCallback().onFailTakeover(this.videoTakeoverRequest.getTakeoverEvent(), exception);
        this.videoTakeoverRequest = null;
    }
}
