/*
 * Connects the plugin system to the AppDriver SDK. It starts tracking for the configured site,
 * forwards session and event logging, reports completed actions and payments, and shows the SDK
 * promotion screen as a takeover. init and onEnvarsChange apply the same envars, but init throws
 * when the site id or key is missing, while onEnvarsChange just returns. Both call
 * requestAppDriver only when the site id differs from currentSiteId. Listeners of shown takeovers
 * are kept until the next onResume, which tells each of them the takeover was dismissed.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import net.adways.appdriver.sdk.AppDriverFactory;
import net.adways.appdriver.sdk.AppDriverLogIntentServiceClient;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class AppdriverPlugin extends BasePlugin implements EnvarsListener,
		TakeoverPlugin, galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
		galnofen.android.core.plugin.interfaces.PpaPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {

	private final static String KEY_SITEID = "siteId";
	private final static String KEY_SITEKEY = "siteKey";
	private final static String KEY_MEDIAID = "mediaId";
	private final static String KEY_REFRESHTIME = "refreshTime";
	private final static String KEY_REFRESHURL = "refreshUrl";
	private final static String KEY_DEBUG = "debug";

	/**
	 * Listeners of takeovers that started the promotion activity and are waiting for onResume.
	 */
	private AtomicReference<ArrayList<TakeoverListener>> takeoverListeners;
	/**
	 * Last site id passed to requestAppDriver; 0 until init succeeds.
	 */
	private int currentSiteId;

	private Logger logger = new Logger(AppdriverPlugin.class);

	public AppdriverPlugin() {
		super();
		this.takeoverListeners = new AtomicReference<ArrayList<TakeoverListener>>(
				new ArrayList<TakeoverListener>());
	}

	public void actionCancel(String key) {
		AppDriverTracker.targetCancel(key);
	}

	@Override
	public void actionComplete(String key) {
		// The key is mapped through the envars ppa.mappings object to the codes the SDK receives,
		// and the SDK call runs on the services' callback handler.
		String ppaCodes = this.getPpaCodes(key);
		if (ppaCodes != null) {
			logger.d("appdriver targetComplete %s.", ppaCodes);
			final String pc = ppaCodes;
			this.getGalnofenServices().getCallbackHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							AppDriverTracker.targetComplete(pc);
						}
					});
		} else {
			logger.w("appdriver actionComplete key: %s mapping not found.", key);
		}
	}

	@Override
	public void init() {
		int siteId = this.getEnvars().optInt(KEY_SITEID, 0);
		String siteKey = this.getEnvars().optString(KEY_SITEKEY, null);
		// A zero site id or a missing site key stops initialization with an exception.
		if (siteId == 0 || siteKey == null) {
			throw new RuntimeException("Appdriver Envars error");
		}
		// Skips the request when the site is unchanged, for example when init runs again with the
		// same envars.
		if (this.currentSiteId != siteId) {
			this.currentSiteId = siteId;
			AppDriverTracker.setTestMode(this.getEnvars().optBoolean(KEY_DEBUG, false));
			AppDriverTracker.requestAppDriver(this.getGalnofenContext()
					.getContext(), siteId, siteKey);
		}

		int interval = this.getEnvars().optInt(KEY_REFRESHTIME, 0);
		String refreshUrl = this.getEnvars().optString(KEY_REFRESHURL, null);
		// Refresh is set only when both the interval and the URL are present.
		if (interval != 0 && refreshUrl != null) {
			AppDriverTracker.setRefresh(interval, refreshUrl);
		}
	}

	/**
	 * Get PPA mappings from Envars. If don't exist return null.
	 */
	private String getPpaCodes(String key) {
		String ppaCodes = null;
		// Expected envars shape: ppa.mappings maps action keys to code strings.
		JSONObject ppa = getEnvars().optJSONObject("ppa");
		if (ppa != null) {
			JSONObject mappings = ppa.optJSONObject("mappings");
			if (mappings != null) {
				ppaCodes = mappings.optString(key, null);
			}
		}
		return ppaCodes;
	}

	@Override
	public boolean isAvailable(String placement, String reason) {
		int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
		// Available only with a configured media id and a network connection.
		if (mediaId != 0 && this.getGalnofenContext().isOnline()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void loadTakeover(String placement, String reason,
			TakeoverListener takeoverListener, Activity activity) {
		int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
		if (mediaId != 0) {
			// Loading is reported as finished at once, and then the listener decides whether to
			// show the takeover.
			takeoverListener.didFinishedLoadingTakeover();
			if (takeoverListener.shouldShowTakeover()) {
				Intent intent = new Intent(activity, AppDriverFactory.getPromotionClass(activity));
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", getGalnofenContext().getDeviceId()
						.getInstallId());
				activity.startActivity(intent);
				// Kept so onResume can report the dismissal after the user returns from the
				// promotion activity.
				takeoverListeners.get().add(takeoverListener);

			}
		} else {
			takeoverListener.didFailedToLoadTakeover();
		}
	}

	@Override
	public void loadTakeover(String placement, TakeoverListener takeoverResult,
			Activity activity) {
		this.loadTakeover(placement, "", takeoverResult, activity);
	}

	@Override
	public void logEndSession(Context context) {
		AppDriverLogIntentServiceClient.stopSession();
		logger.d("logEndSession");
	}

	@Override
	public void logEvent(String eventName, Map<String, String> parameter) {
		// Only the event name reaches the SDK; the parameters are not sent.
		AppDriverLogIntentServiceClient.logEvent(eventName);
		logger.d("logEvent");
	}

	@Override
	public void logStartSession(Context context) {
		AppDriverLogIntentServiceClient.startSession();
		logger.d("logStartSession");
	}

	@Override
	public void onEnvarsChange() {
		int siteId = this.getEnvars().optInt(KEY_SITEID, 0);
		String siteKey = this.getEnvars().optString(KEY_SITEKEY, null);
		if (siteId == 0 || siteKey == null) {
			return;
		}
		if (this.currentSiteId != siteId) {
			this.currentSiteId = siteId;
			AppDriverTracker.setTestMode(this.getEnvars().optBoolean(KEY_DEBUG, false));
			AppDriverTracker.requestAppDriver(this.getGalnofenContext()
					.getContext(), siteId, siteKey);
		}
		int interval = this.getEnvars().optInt(KEY_REFRESHTIME, 0);
		String refreshUrl = this.getEnvars().optString(KEY_REFRESHURL, null);
		if (interval != 0 && refreshUrl != null) {
			AppDriverTracker.setRefresh(interval, refreshUrl);
		}

	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Every resume dismisses all pending takeovers and then empties the list.
		for (TakeoverListener takeoverListener : takeoverListeners.get()) {
			takeoverListener.onDismissTakeover();
		}
		takeoverListeners.get().clear();
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		// Start logs the session after the base hook, and onStop ends it before the base hook.
		this.logStartSession(activity);
	}

	@Override
	public void onStop(Activity activity) {
		this.logEndSession(activity);
		super.onStop(activity);
	}

	public void paymentComplete(String orderId, String productId,
			float productPrice, int quantity, String currency) {
		AppDriverTracker.paymentComplete(orderId, productId, productPrice, quantity, currency);
	}
}
