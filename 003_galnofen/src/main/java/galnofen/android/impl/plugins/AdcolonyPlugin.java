/*
 * Connects the AdColony SDK to the takeover system for the "video" feature. init reads the app id,
 * store and cached zone ids from the settings. It configures AdColony at once when an activity is
 * current; otherwise onResume does it. isAdcolonyReady gates availability. isShowing is set when a
 * video starts and cleared by the next back press. loadTakeover reports the load first, then shows
 * a rewarded video for the zone named in the request parameter, and the listener objects receive
 * this instance.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

@Plugin(version = "5.7.2", minimumOSVersion = 10, ensureExist = "com.jirbo.adcolony.AdColony", preload = true)
public class AdcolonyPlugin extends BasePlugin implements TakeoverPlugin,
		galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback {

	private static Logger LOGGER = new Logger(AdcolonyPlugin.class);
	private String appId;
	private String store;
	private ArrayList<String> zoneids = new ArrayList<String>();
	private AtomicBoolean isAdcolonyReady = new AtomicBoolean(false);
	private AtomicBoolean isShowing = new AtomicBoolean(false);

	/**
	 * These package-level static accessors expose a given instance's logger, showing flag,
	 * settings and services to other classes in this package.
	 */
	static Logger getLogger() {
		return LOGGER;
	}

	static AtomicBoolean getShowingFlag(AdcolonyPlugin p) {
		return p.isShowing;
	}

	static JSONObject getSettings(AdcolonyPlugin p) {
		return p.getEnvars();
	}

	static GalnofenServices getCore(AdcolonyPlugin p) {
		return p.getGalnofenServices();
	}
	
	@Override
	public void init() {
		appId = getEnvars().optString("appId");
		// optString returns an empty string for a missing key, so a missing app id and an empty
		// one both throw.
		if (appId.equals("")) {
			throw new RuntimeException(
					"[AdcolonyPlugin] Failed to initialize. AppId is empty.");
		}

		// The store defaults to google when the setting is absent.
		store = getEnvars().optString("store", "google");
		
		// Only zones whose "cache" entry is true are kept. For example,
		// {"z1":{"cache":true},"z2":{}} yields just z1, because a missing flag reads as false.
		JSONObject videoIds = getFeatureParams("video");
		if (videoIds != null) {
			zoneids.clear();
			Iterator<String> keys = videoIds.keys();
			while (keys.hasNext()) {
				String adUnitId = keys.next();
				boolean cache = JsonHelper.traverse(videoIds,
						new String[] { adUnitId, "cache" }).asBoolean(false);
				if (cache) {
					zoneids.add(adUnitId);
				}
			}
		}
		// Without at least one cached zone, AdColony is never configured.
		if (zoneids.size() == 0) {
			throw new RuntimeException(
					"[AdcolonyPlugin] Failed to initialize. Please provide at least one Zone ID.");
		}
		
		// Each link is checked because any of them can be null. With no current activity, AdColony
		// is not configured here but in onResume.
		if(getGalnofenServices() != null && getGalnofenServices().getActivityLifecycleHandler() != null && getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() != null)
			initAdcolony(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());

	}
	
	@Override
	public void loadTakeover(final TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature().equals("video")) {
			
			String event = takeoverRequest.getTakeoverEvent().getEvent();
			// onLoadTakeover receives the response before isShowBuiltInView is read from it.
			takeoverRequest.getCallback().onLoadTakeover(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
			if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
				if (takeoverRequest.getParam() != null) {
					// The request parameter serves as the zone id.
					AdColonyV4VCAd adColonyVideoAd = new AdColonyV4VCAd(takeoverRequest.getParam());
					// Both dialogs stay off unless the settings turn them on.
					adColonyVideoAd.withConfirmationDialog(getEnvars().optBoolean("withConfirmationDialog", false));
					adColonyVideoAd.withResultsDialog(getEnvars().optBoolean("withResultsDialog", false));
					adColonyVideoAd.withListener(new AdcolonyTakeoverListener(this, takeoverRequest));
					
					LOGGER.d("Available views: " + adColonyVideoAd.getAvailableViews());
					// The flag is set before show, so a back press during the video reports it as
					// handled.
					isShowing.set(true);
					adColonyVideoAd.show();
				}
				else {
					// With no zone id given, the request fails with a plain TakeoverException.
					String msg = "No event " + event;
					LOGGER.w(msg);
					TakeoverException e = ExceptionManager.newException(TakeoverException.class, msg);
					takeoverRequest.getTakeoverEvent().addException(e);
					takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
				}
				
			}else{
				// The response did not ask for the built-in view, so nothing is shown and the
				// request fails.
				TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "AdColony");
				takeoverRequest.getTakeoverEvent().addException(e);
				takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
			}
		} else {
			TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
		}
	}
	
	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		if (!takeoverRequest.getFeature().equals("video")) {
			return false;
		}
		// Unlike getAvailability, this check looks at neither isEnabled nor the zone's status.
		return getGalnofenContext().isOnline()
				&& isAdcolonyReady.get();
	}
	
	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature("video");
		}
		return takeoverRequest;
	}
	
	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		// Requires being online, enabled and ready, with the requested zone reporting "active";
		// the first argument is then 1, otherwise 0.
		boolean available = getGalnofenContext().isOnline() && isEnabled() && isAdcolonyReady.get() && AdColony.statusForZone(takeoverRequest.getParam()).equals("active");
		return new TakeoverAvailability(available ? 1 : 0, true);
	}
	
	private void initAdcolony(Activity activity){
		// Copies the collected zone ids into the array form that configure takes.
		final String[] zones = zoneids.toArray(new String[zoneids.size()]);
				// Configuration runs at most once. A null install id returns before the ready flag
				// is set, so the next onResume tries again.
				if (!isAdcolonyReady.get()) {
					String installId = getGalnofenContext()
							.getDeviceIdentifiers().getInstallId().getId();
					if (installId == null) {
						return;
					}
					AdColony.setCustomID(installId);
					String clientOptions = "version:" + getGalnofenContext().getPackageVersionName();
					// The store goes into the options only when it is google or amazon. Example:
					// version name 1.2, store google and skippable true give
					// "version:1.2,store:google,skippable".
					if (store != null && (store.equals("google") || store.equals("amazon")) ) {
						clientOptions += ",store:" + store;
					}
					if (getEnvars().optBoolean("skippable")) {
						clientOptions += ",skippable";
					}
					
					AdColony.configure(activity, clientOptions, appId, zones);

					// The reward listener is added inside the same once-only block, so it is
					// registered a single time.
					AdColony.addV4VCListener(new AdcolonyRewardListener(this));
				}
				isAdcolonyReady.set(true);
	}
	
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		initAdcolony(activity);
		// Runs after initAdcolony, so the first resume configures AdColony before resuming it.
		AdColony.resume(activity);
	}
	
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		// AdColony is paused on every activity pause.
		AdColony.pause();
	}
	
	@Override
	public boolean onBackPressed(Activity activity){
		// getAndSet returns whether a video was marked showing and clears the flag, so only the
		// first back press after a show returns true. AdColony is told of every press.
		boolean retVal = isShowing.getAndSet(false);
		
        AdColony.onBackPressed();
        return retVal;
	}
}
