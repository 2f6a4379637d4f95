/*
 * Connects the Flurry SDK to the plugin framework for analytics, banner ads and interstitial
 * takeovers. Loading or updating envars builds the agent from the configured API key, refreshes
 * the shared ad targeting and reads the timed-event prefixes. Activity start and stop open and
 * close Flurry sessions, and destroy releases any live ads. App events become plain or timed
 * Flurry events, while loadAd and loadTakeover create Flurry ad objects whose listener callbacks
 * report load, dismissal or failure to the request's callback. Ad availability waits for the
 * isFlurryReady flag, which only onSessionStarted sets.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.CallbackContext;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdFeatureNotSupportedException;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.OptOutChangeCallback;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverConfigException;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

@ChildSafe
@Plugin(ensureExist = "com.flurry.android.FlurryAgent", minimumOSVersion = 10, preload = true, version = "5.7.2")
public class FlurryPlugin extends BasePlugin implements TakeoverPlugin, AdPlugin, ReportAppEventCallback,
		galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback, EnvarsLifecycleCallback, OptOutChangeCallback, FlurryAgentListener, LateActivityLifecycleCallback {
	
	
	private static final Logger	LOGGER	= new Logger(FlurryPlugin.class);
	
	/**
	 * Keys for reading envars: the API key sits at the top level, and the user cookies come from
	 * rewards.appCircle.points and rewards.appCircle.extraParams.
	 */
	private static final String KEY_APIKEY = "apiKey";
	private static final String KEY_APPCIRCLE = "appCircle";
	private static final String KEY_EXTRAPARAMS = "extraParams";
	private static final String KEY_REWARDS = "rewards";

	/**
	 * Set to true only by onSessionStarted, the Flurry listener callback; it gates ad availability
	 * and stops initFlurry from building the agent again.
	 */
	private AtomicBoolean isFlurryReady = new AtomicBoolean(false);

	/**
	 * One targeting object is shared by every banner and interstitial; envars changes update its
	 * test-ads flag and user cookies in place.
	 */
	private FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();
	/**
	 * Non-null while an interstitial is in progress, which lets loadTakeover allow only one at a
	 * time; the banner field holds the current banner, which is destroyed when replaced.
	 */
	private FlurryAdInterstitial mFlurryAdInterstitial = null;
	private FlurryAdBanner mFlurryAdBanner = null;
	
	/**
	 * Timed-event prefixes read from envars timedEvents; a null prefix disables that kind of match
	 * in onReportAppEvent.
	 */
	private String startPrefix = null;
	private String endPrefix = null;

	
	

	private void initFlurry() {
		// The guard only skips once the session has started, so each call before onSessionStarted
		// builds the agent again with the current envars.
		if (!isFlurryReady.get()) {
			FlurryAgent.Builder faBuilder = new FlurryAgent.Builder();
			// Verbose Flurry logging is turned on when the plugin's log level sits at or after
			// Debug in the enum's order.
			if (getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0) {
				faBuilder.withLogEnabled(true);
				faBuilder.withLogLevel(android.util.Log.VERBOSE);
			}
			long continueSessionMillis = getEnvars().optLong("continueSessionMillis", 0);
			// Zero, the default when the envar is missing, leaves Flurry's own session
			// continuation time in place.
			if (continueSessionMillis != 0) {
				faBuilder.withContinueSessionMillis(continueSessionMillis);
			}
			faBuilder.withCaptureUncaughtExceptions(getEnvars().optBoolean("shouldCaptureUncaughtExceptions", false));
			faBuilder.withListener(this);
			
			// onEnvarsChanged throws before this point when apiKey is missing, and onStart skips
			// the call in that case.
			faBuilder.build(getGalnofenContext().getContext(), getEnvars().optString(KEY_APIKEY));
		}
	}

	@Override
	public void onEnvarsUpdate() {
		// Updates and first loads share one path, so a changed envars set rebuilds targeting and
		// prefixes the same way.
		onEnvarsLoad();
	}

	@Override
	public void onEnvarsLoad() {
		onEnvarsChanged();
	}
	
	private void onEnvarsChanged() {
		if (isEnabled()) {
			// A missing apiKey is fatal only while the plugin is enabled; a disabled plugin
			// ignores its envars entirely.
			if (!getEnvars().has(KEY_APIKEY)) {
				throw new RuntimeException("Flurry : Api key not found.");
			}
			initFlurry();

			flurryAdTargeting.setEnableTestAds(getEnvars().optBoolean("enableTestAds", false));
			setUserCookies();
			
			startPrefix = JsonHelper.traverse(getEnvars(), "timedEvents", "startPrefix").asString(null);
			endPrefix = JsonHelper.traverse(getEnvars(), "timedEvents", "endPrefix").asString(null);
		}
	}

	@Override
	public void init() {
		// The install id becomes the Flurry user id, and the current opt-out state is applied to
		// location reporting right away.
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setUserId(getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
		onOptOutChange();
	}
	
	

	@Override
	public void onStart(Activity activity) {
		// Sessions start only when an API key is present, and the agent is initialised first if
		// needed; unlike onEnvarsChanged, a missing key is skipped rather than thrown.
		if (isEnabled() && getEnvars().has(KEY_APIKEY)) {
			initFlurry();
			FlurryAgent.onStartSession(activity);
		}		
	}

	@Override
	public void onStop(Activity activity) {
		if (isEnabled()) {
			FlurryAgent.onEndSession(activity);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		// Both ad objects are destroyed and their fields cleared, which also frees loadTakeover to
		// accept a new interstitial.
		if (isEnabled()) {
			
			if(mFlurryAdInterstitial != null) {
				mFlurryAdInterstitial.destroy();
				mFlurryAdInterstitial = null;
			}
			if(mFlurryAdBanner != null){
				mFlurryAdBanner.destroy();
				mFlurryAdBanner = null;
			}
		}
	}

	@Override
	public void onReportAppEvent(String tag, Map<String, String> params, Activity activity, CallbackContext context) {
		
		if (isEnabled()) {
			boolean timedEvent = false;
			boolean end = false;
			// The start prefix is tested first, so it wins when both prefixes match. For example,
			// tag "start_level1" with startPrefix "start_" is logged as timed event "level1". The
			// prefix is matched and stripped literally.
			if (startPrefix != null && tag.startsWith(startPrefix)) {
				timedEvent = true;
				tag = tag.substring(startPrefix.length());
			} else if (endPrefix != null && tag.startsWith(endPrefix)) {
				timedEvent = true;
				end = true;
				tag = tag.substring(endPrefix.length());
			} 
			
			// Null or empty params use the overloads without a map. An end-prefixed tag closes the
			// timed event with the stripped name, so "end_level1" with endPrefix "end_" ends
			// "level1".
			if (params == null || params.isEmpty()) {
				if (!end) {
					FlurryAgent.logEvent(tag, timedEvent);
				} else {
					FlurryAgent.endTimedEvent(tag);
				}
			} else {
				if (!end) {
					FlurryAgent.logEvent(tag, params, timedEvent);
				} else {
					FlurryAgent.endTimedEvent(tag, params);
				}
			}
		}
	}

	private void setUserCookies() {
		
		try {
			// device_id always starts as the install id, but extraParams entries are copied
			// afterwards and can overwrite it or credits.
			Map<String, String> userCookies = new HashMap<String,String>();
			userCookies.put("device_id", getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
			JSONObject rewards = getEnvars().optJSONObject(KEY_REWARDS);
			if (rewards != null) {
				JSONObject appcircle = rewards.optJSONObject(KEY_APPCIRCLE);
				if (appcircle != null) {
					if (appcircle.has("points")) {
						// credits is added only when appCircle has a points key.
						userCookies.put("credits", appcircle.optString("points", "0"));
					}

					JSONObject extraParams = appcircle.optJSONObject(KEY_EXTRAPARAMS);
					if (extraParams != null) {
						Iterator<String> itr = extraParams.keys();
						while(itr.hasNext()) {
							String key = itr.next();
							String value = extraParams.optString(key);
							if (value != null) {
								userCookies.put(key, value);
							}
						}
					}
				}
			}
			flurryAdTargeting.setUserCookies(userCookies);
		} catch (Exception e) {
			LOGGER.w(e);
		}
	}
	@Override
	public void loadAd(final BannerAdEvent request) {
		
		String flurryFeature = request.getFeature();
		// The feature need only contain "bannerAd" as a substring; the request param is the Flurry
		// ad space name and must be non-empty.
		if (flurryFeature != null && flurryFeature.contains("bannerAd") ) {
			String adSpaceName = request.getParam();
			if (adSpaceName != null && adSpaceName.length() > 0) {
				
				ViewGroup adViewContainer = new FrameLayout(request.getActivity());
				
				// A previous banner is destroyed before it is replaced, so at most one banner
				// stays alive.
				if (mFlurryAdBanner != null) {
					mFlurryAdBanner.destroy();
				}
				mFlurryAdBanner = new FlurryAdBanner(request.getActivity(), adViewContainer, adSpaceName);
				mFlurryAdBanner.setTargeting(flurryAdTargeting);
				mFlurryAdBanner.setListener(new FlurryAdBannerListener() {
					@Override
					public void onFetched(FlurryAdBanner banner) {
						LOGGER.d("onFetched");
                        // When the settings ask for a delay, the fetched banner is neither
                        // reported nor displayed here.
                        if(!request.getBannerAdSettings().isNeedToDelay()){
                            request.getCallback().onLoadBannerAd(request, request.getBannerAdResponse());                            
                            banner.displayAd();
                        }
					}
					
					@Override
					public void onError(FlurryAdBanner banner, FlurryAdErrorType errorType, int errorCode) {
						LOGGER.d("onError " + errorCode + ", type:"+ errorType);
						// Clearing the field on error means onDestroy and the next loadAd will not
						// destroy the failed banner.
						mFlurryAdBanner = null;

						BannerAdException e = ExceptionManager.newException(BannerAdException.class,
								"Flurry reported an error " + errorCode + ", type:" + errorType);
						request.addException(e);
						request.getCallback().onFailBannerAd(request, e);
					}
					
					@Override
					public void onExpanded(FlurryAdBanner banner) {
						LOGGER.d("onExpanded");
					}
					
					@Override
					public void onClose(FlurryAdBanner banner) {
						LOGGER.d("onClose");						
					}
					
					@Override
					public void onAppExit(FlurryAdBanner banner) {
						LOGGER.d("onAppExit");
					}
					
					@Override
					public void onReceived(FlurryAdBanner banner) {
						LOGGER.d("onReceived");
					}
					
					@Override
					public void onRendered(FlurryAdBanner banner) {
						LOGGER.d("onRendered");
					}
				
				});
				mFlurryAdBanner.fetchAndDisplayAd();				
				
			} else {
				request.getCallback().onFailBannerAd(request,ExceptionManager.newException(BannerAdException.class, "No adSpace defined for event name :" + request.getEvent())); 
				
			}
		} else {
			BannerAdException e = ExceptionManager.newException(BannerAdFeatureNotSupportedException.class,
					request.getFeature());
			request.addException(e);
			request.getCallback().onFailBannerAd(request, e);
			
		} 
	}

	@Override
	public boolean isAvailable(BannerAdEvent request) {
		// Requires both connectivity and a started Flurry session; the takeover check uses the
		// same rule.
		return getGalnofenContext().isOnline() && isFlurryReady.get();
	}

	@Override
	public void loadTakeover(final TakeoverRequest request) {
		String flurryFeature = request.getFeature();
		// As with banners, the feature matches by substring, here "takeover", and the param names
		// the ad space.
		if (flurryFeature != null && flurryFeature.contains("takeover") ) {

			final String adSpaceName = request.getParam();
			if (adSpaceName != null && adSpaceName.length() > 0) {
				// Only one interstitial at a time. The field is cleared on close, on app exit, on
				// a fetch error, when the built-in view is declined, and in onDestroy. Until then,
				// new requests fail with "Already loading".
				if (mFlurryAdInterstitial == null) {
					// Resetting completed lets onClose report the dismissal exactly once for this
					// request.
					request.getTakeoverEvent().setCompleted(false); 
					mFlurryAdInterstitial = new FlurryAdInterstitial(request.getTakeoverEvent().getActivity(), adSpaceName);
					mFlurryAdInterstitial.setTargeting(flurryAdTargeting);
					mFlurryAdInterstitial.setListener(new FlurryAdInterstitialListener() {

						@Override
						public void onFetched(FlurryAdInterstitial interstitial) {
							FlurryPlugin.this.displayTakeover(request, interstitial);
						}

						@Override
						public void onClose(FlurryAdInterstitial interstitial) {
							LOGGER.d("onClose");
							mFlurryAdInterstitial = null;
							if(!request.getTakeoverEvent().isCompleted()){
								request.getTakeoverEvent().setCompleted(true);
								request.getCallback().onDismissTakeover(request.getTakeoverEvent());
							}
						}

						@Override
						public void onAppExit(FlurryAdInterstitial interstitial) {
							LOGGER.d("onAppExit");
							// Leaving the app frees the slot but reports neither a dismissal nor a
							// failure.
							mFlurryAdInterstitial = null;
						}

						@Override
						public void onClicked(FlurryAdInterstitial interstitial) {
							LOGGER.d("onClicked");
						}

						@Override
						public void onError(FlurryAdInterstitial interstitial, FlurryAdErrorType errorType, int errorCode) {
							LOGGER.d("onError " + errorCode + ", type:"+ errorType);
							mFlurryAdInterstitial = null;
							
								TakeoverException e = ExceptionManager.newException(TakeoverException.class,"Flurry reported an error " + errorCode + ", type:" + errorType);
								request.getTakeoverEvent().addException(e);
								request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
							
							
						}

						@Override
						public void onRendered(FlurryAdInterstitial interstitial) {
							LOGGER.d("onRendered");
						}

						@Override
						public void onVideoCompleted(FlurryAdInterstitial interstitial) {
							LOGGER.d("onVideoCompleted");
						}
					});

					// An interstitial that is already ready is shown at once; otherwise fetchAd
					// runs and onFetched shows it later.
					if (mFlurryAdInterstitial.isReady()) {
						displayTakeover(request, mFlurryAdInterstitial);
					} else {
						mFlurryAdInterstitial.fetchAd();
					}
				} else {
					TakeoverException e = ExceptionManager.newException(TakeoverException.class,"Flurry Ads : Already loading an interstitial");
					request.getTakeoverEvent().addException(e);
					request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);	
				}
				
			} else {
				request.getCallback()
					.onFailTakeover(request.getTakeoverEvent(), ExceptionManager.newException(TakeoverConfigException.class, "no adSpace defined for event name:" + request.getTakeoverEvent().getEvent()));

			}
		} else {
			TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class,
					request.getFeature());
			request.getTakeoverEvent().addException(e);
			request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
		}
	}

	private void displayTakeover(final TakeoverRequest request, final FlurryAdInterstitial flurryAdInterstitial) {
		// The load is reported first, and isShowBuiltInView is read only afterwards.
		request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());
		if (request.getTakeoverResponse().isShowBuiltInView()) {
			flurryAdInterstitial.displayAd();
		} else {
			// When the built-in view is not wanted, the interstitial is dropped without being
			// displayed and the request fails with TakeoverShowNotCalledException.
			mFlurryAdInterstitial = null;
			TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class,"Flurry");
			request.getTakeoverEvent().addException(e);
			request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest request) {
		return getGalnofenContext().isOnline() && isFlurryReady.get();
	}
	
	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest request) {
		// No default feature is filled in, so loadTakeover has to handle a null feature, which it
		// reports as unsupported.
		return request;
	}

	@Override
	public void onOptOutChange() {
		boolean reportLocation = false;
		// Location is reported only when the reportLocation envar is true and the user has not
		// opted out of location tracking; in every other case it is turned off.
		if (getEnvars().optBoolean("reportLocation", false) && !getGalnofenServices().getOptOut().isOptOutLocationTracking()) {
			reportLocation = true;
		}
		FlurryAgent.setReportLocation(reportLocation);
	}

	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest request) {
		// Unlike isAvailable, this ignores whether the Flurry session has started and needs only
		// connectivity and the enabled flag.
		boolean isAvailable = getGalnofenContext().isOnline() && isEnabled();
		return new TakeoverAvailability(isAvailable, false);
	}

	@Override
	public void onSessionStarted() {
		
		// This is the only place the ready flag is set, and it is never reset to false.
		isFlurryReady.set(true);
		LOGGER.d("Flurry session started.");
	}

	
	
}
