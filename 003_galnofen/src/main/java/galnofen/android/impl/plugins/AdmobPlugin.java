/*
 * Connects the Google Mobile Ads SDK to the plugin's banner and takeover interfaces. Banner loads
 * and "featured" takeovers are handed to proxy objects, while rewarded video is run here. onCreate
 * gets the SDK's rewarded-video instance, registers this class as its listener and preloads an ad,
 * and the pause, resume and destroy callbacks are forwarded to that instance. A rewarded-video
 * show stores its request in rvRequest, and the listener callbacks later use it to report
 * completion, dismissal or failure before clearing it and preloading the next ad.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

import galnofen.android.AgeRating;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "5.7.2", minimumOSVersion = 9) @ChildSafe 
public class AdmobPlugin extends BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin,
		AdPlugin, TakeoverPlugin, ActivityLifecycleCallback,
		RewardedVideoAdListener, LateActivityLifecycleCallback{

	private final Logger		LOGGER			=	new Logger(AdmobPlugin.class);

	private static final String KEY_BANNERAD 		= "bannerAd";
	/**
	 * Feature names compared with TakeoverRequest.getFeature(); "featured" is also what
	 * setDefaultValues assigns when a request names no feature.
	 */
	private static final String KEY_FEATURED 		= "featured";
	private static final String KEY_REWARDEDVIDEO 	= "rewardedVideo";

	/**
	 * Created in onCreate and set to null in onDestroy, so it exists only between those two
	 * callbacks.
	 */
	private RewardedVideoAd rvInstance;
	/**
	 * The rewarded-video request whose ad is being shown; it is set just before show() and cleared
	 * on close or load failure, so the listener callbacks know which takeover to report to.
	 */
	private TakeoverRequest rvRequest=null;
	
	public void init() {
		MobileAds.initialize(getGalnofenContext().getContext().getApplicationContext());
	}
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState){
		super.onCreate(activity, savedInstanceState);
		// The listener must be registered before cacheRewardedVideo starts a load, or the load
		// callbacks would not reach this class.
		rvInstance = MobileAds.getRewardedVideoAdInstance(activity);
		rvInstance.setRewardedVideoAdListener(this);
		cacheRewardedVideo();
	}

	@Override
	public void onResume(Activity activity) {
		rvInstance.resume();
		super.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		rvInstance.pause();
		super.onPause(activity);
	}

	@Override
	public void onDestroy(Activity activity){
		rvInstance.destroy();
		// Setting it to null makes both availability checks report rewarded video as unavailable
		// after destroy.
		rvInstance = null;
		super.onDestroy(activity);
	}

	/**
	 * Preloads only when envars contain rewardedVideoId and the instance exists; if the id cannot
	 * be read as a string, the failure is logged and no load starts. It runs on create, after an
	 * ad closes and after a show attempt finds no ad ready.
	 */
	private void cacheRewardedVideo(){
		if(getEnvars().has("rewardedVideoId")){
			if(rvInstance!=null){
				String adUnitId = null;
				try{
					adUnitId = getEnvars().getString("rewardedVideoId");
				}catch(JSONException e){
					LOGGER.d("Failed to cache rewarded video. Cannot get ad unit Id.");
					return;
				}
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				configureAdRequestTargeting(adRequestBuilder);
				rvInstance.loadAd(adUnitId, adRequestBuilder.build());
			}
		}
	}

	public void loadAd(BannerAdEvent bannerAdEvent) {
		new AdmobAdProxy(this, bannerAdEvent);
	}

	public boolean isAvailable(BannerAdEvent bannerAdEvent) {
		return getGalnofenContext().isOnline();
	}
	
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if(takeoverRequest.getFeature().equals(KEY_FEATURED)){
			new AdmobInterstitialProxy(this, takeoverRequest);
		}else if(takeoverRequest.getFeature().equals(KEY_REWARDEDVIDEO)){
			TakeoverEvent toEvent = takeoverRequest.getTakeoverEvent();
			TakeoverResponse toResponse = takeoverRequest.getTakeoverResponse();
			// The load callback fires only when an ad is already cached; the show then goes ahead
			// only if the response asks for the built-in view.
			if(rvInstance.isLoaded()){
				takeoverRequest.getCallback().onLoadTakeover(toEvent, toResponse);
				if(toResponse.isShowBuiltInView()){
					// Reset here so the event ends up completed only if onRewarded runs during
					// this show.
					toEvent.setCompleted(false);
					// Sets the install id as the SDK user id before showing.
					rvInstance.setUserId(getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
					this.rvRequest = takeoverRequest;
					rvInstance.show();
				}else{
					TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class,"Admob");
					takeoverRequest.getTakeoverEvent().addException(e);
					takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
				}
			}else{
				TakeoverException e = ExceptionManager.newException(TakeoverException.class,"Admob RewardedVideo is not ready.");
				takeoverRequest.getTakeoverEvent().addException(e);
				takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
				// This request fails at once, but a new load starts so a later request may find an
				// ad ready.
				cacheRewardedVideo();
			}
		}else{
			TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
		}
	}

	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// Rewarded video counts as available once the instance exists, even before an ad has
		// loaded; getAvailability also requires a loaded ad.
		return (takeoverRequest.getFeature().equals(KEY_FEATURED) || 
				(takeoverRequest.getFeature().equals(KEY_REWARDEDVIDEO)&&rvInstance!=null))&&
				getGalnofenContext().isOnline();
	}
	
	public TakeoverRequest setDefaultValues(TakeoverRequest request) {
		if(request.getFeature()==null)
			request.setFeature(KEY_FEATURED);
		return request;
	}

	public TakeoverAvailability getAvailability(TakeoverRequest request) {
		TakeoverAvailability takeoverAvailability = null;
		// Availability is built as a 0/1 product, so every condition must hold. Example: online
		// and enabled gives 1, and a rewarded video that has not loaded multiplies it by 0, which
		// gives 0.
		int available = getGalnofenContext().isOnline() && isEnabled() ? 1 : 0;
		if(request.getFeature().equals(KEY_REWARDEDVIDEO)){
			available *= rvInstance!=null&&rvInstance.isLoaded()?1:0;
			takeoverAvailability = new TakeoverAvailability(available, true);
		}else{
			takeoverAvailability = new TakeoverAvailability(available, false);
		}
		return takeoverAvailability;
	}

	@Override
	public void onRewardedVideoAdLoaded(){
		LOGGER.d("Admob Reward based video ad is loaded.");
	}

	@Override
	public void onRewardedVideoAdOpened(){
	}

	@Override
	public void onRewardedVideoStarted() {
	}

	@Override
	public void onRewardedVideoAdClosed() {
		if(rvRequest!=null){
			rvRequest.getCallback().onDismissTakeover(rvRequest.getTakeoverEvent());
			this.rvRequest = null;
		}
		// Preloads the next video so that a later request can show it straight away.
		cacheRewardedVideo();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// Only when useClientSideCallbacks is true is the reward reported through the
		// genAppCredits API call. For example, a reward of type "coins" with amount 10 is sent
		// with qty 10 and meta {type: coins, amount: 10}. Any exception is logged, and the
		// completion flag below is still set.
		if(getEnvars().optBoolean("useClientSideCallbacks")){
			if(reward!=null){
				try{
					JSONObject meta = new JSONObject();
					meta.put("type", reward.getType());
					meta.put("amount", reward.getAmount());
					JSONObject params = new JSONObject();
					params.put("plugin", getName());
					params.put("feature", KEY_REWARDEDVIDEO);
					params.put("qty", reward.getAmount());
					params.put("meta",meta);
					getGalnofenServices().getApiManager().execute("genAppCredits", params);
				}catch(Exception e){
					LOGGER.e("Failed to generate Admob Reward. ", e);
				}
			}
		}
		if(this.rvRequest!=null){
			rvRequest.getTakeoverEvent().setCompleted(true);
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode){
		LOGGER.d("Admob Reward based video ad failed to load.");
		if(rvRequest!=null){
			// A pending show is failed with the SDK error code in the message, then forgotten.
			rvRequest.getCallback().onFailTakeover(rvRequest.getTakeoverEvent(), ExceptionManager.newException(
					TakeoverException.class, "Admob rewarded video failed to load with error code "+ errorCode));
			rvRequest=null;
		}
	}

	/**
	 * Gives other classes in this package access to the private targeting method, so their ad
	 * requests get the same settings.
	 */
	static void configureRequest(AdmobPlugin plugin, AdRequest.Builder adRequestBuilder){
		plugin.configureAdRequestTargeting(adRequestBuilder);
	}

	private void configureAdRequestTargeting(AdRequest.Builder adRequestBuilder){
		
		// The comparison uses the enum's declaration order: levels at Debug or declared after it
		// add the emulator and the envars testingDevices as test devices.
		if(this.getLogLevel().compareTo(Logger.LogLevel.Debug)>=0){
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			ArrayList<String> testingDevices = getEnvarsValuesArray("testingDevices");
			for(String s:testingDevices){
				adRequestBuilder.addTestDevice(s);
			}
		}
		
		AgeRating currentAgeRating = getGalnofenContext().getCurrentAgeRating();
		
		// Only the Child age rating turns on child-directed treatment.
		if(currentAgeRating==AgeRating.Child){
			adRequestBuilder.tagForChildDirectedTreatment(true);
		}
		
		// The family flag is set twice, as an AdMob network extra and on the builder itself.
		if(getEnvars().optBoolean("isDesignedForFamilies", false)){
			Bundle extras = new Bundle();
			extras.putBoolean("is_designed_for_families", true);
			adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			adRequestBuilder.setIsDesignedForFamilies(true);
		}
		
		ArrayList<String> keywords = getEnvarsValuesArray("keyword");
		for(String keyword:keywords){
			adRequestBuilder.addKeyword(keyword);
		}
	}
	
	/**
	 * Returns the strings from the envars array under key, or an empty list when there is no such
	 * array; entries that getString rejects are logged and skipped.
	 */
	private ArrayList<String> getEnvarsValuesArray(String key){
		
		JSONArray array = getEnvars().optJSONArray(key);
		
		ArrayList<String> returnValue = new ArrayList<String>();
		
		if(array!=null){
			for(int i=0; i<array.length(); i++){
				try{
					returnValue.add(array.getString(i));
				}catch(JSONException e){
					LOGGER.e(e);
				}
			}
		}
		
		return returnValue;
		
	}
	
}
