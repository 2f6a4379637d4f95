/*
 * Reports app events to an ad-event web endpoint by loading a tracking URL in a zero-sized WebView
 * attached to the current activity's root view. Because the WebView needs an Activity, the plugin
 * follows the foreground activity through lifecycle callbacks: create, start, restart and resume
 * set it, and pause, stop and destroy clear it. reportEvent sends at once when an activity is
 * held. Otherwise it queues the event in pendingList, which setActivity flushes as soon as a
 * non-null activity arrives. init sends or queues an install event; the AnalyticsPlugin logging
 * methods do nothing.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.0")
public class MdotmPlugin extends BasePlugin implements
		EnvarsListener,
		galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {

	private Activity activity;
	private Logger log = new Logger(MdotmPlugin.class);
	/**
	 * Events waiting for an activity; only setActivity with a non-null activity drains and clears
	 * it.
	 */
	ArrayList<PendingEvent> pendingList = new ArrayList<PendingEvent>();

	private void reportMdotMAppEvent(Activity activity, String appid,
			String token, String eventid, String transactionid) {

		WebView innerWebView = new WebView(activity.getBaseContext());
		// Zero width and height let the view load its URL without taking visible space once it is
		// added to the root view.
		ViewGroup.LayoutParams vglParams = new ViewGroup.LayoutParams(0, 0);
		innerWebView.setLayoutParams(vglParams);
		// useDeviceId defaults to true; when it is false both ids stay empty strings and are sent
		// as empty query values.
		Boolean forceDeviceId = getEnvars().optBoolean("useDeviceId", true);
		String teleponyId = "";
		String deviceId = "";
		if (forceDeviceId) {
			try {
				// Null results and exceptions both fall back to "0", so with ids enabled each id
				// parameter always carries a value.
				teleponyId = getGalnofenContext().getTeleponyId();
				if (teleponyId == null) {
					teleponyId = "0";
				}
			} catch (Exception e) {
				teleponyId = "0";
			}
			try {
				deviceId = getGalnofenContext().getAndroidId();
				if (deviceId == null) {
					deviceId = "0";
				}
			} catch (Exception e) {
				deviceId = "0";
			}
		}

		// Every component goes through the one-argument URLEncoder.encode, which uses the platform
		// default encoding.
		String MdotMAppEventUrl = "https://ads.mdotm.com/ads/event.php?appid="
				+ URLEncoder.encode(appid) + "&usertoken="
				+ URLEncoder.encode(token) + "&eventid="
				+ URLEncoder.encode(eventid) + "&transactionid="
				+ URLEncoder.encode(transactionid) + "&deviceid="
				+ URLEncoder.encode(deviceId) + "&imei="
				+ URLEncoder.encode(teleponyId);

		innerWebView.getSettings().setJavaScriptEnabled(true);
		try {
			// loadUrl is called before the view is attached; a failure in loading or in finding
			// the content root is only logged, and the event is not queued again.
			innerWebView.loadUrl(MdotMAppEventUrl);
			ViewGroup rootView = (ViewGroup) activity.findViewById(
					android.R.id.content).getRootView();
			rootView.addView(innerWebView);

		} catch (Exception ex) {
			log.d("mdotmunitrack : MdotM Tracking Exception");
		}
	}

	public void init() {
		reportEvent("install", new HashMap<String, String>());
	}

	public void logEndSession(Context context) {
	}

	public void logEvent(String event, Map<String, String> param) {
	}

	public void logStartSession(Context context) {
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		this.setActivity(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		this.setActivity(null);
		super.onDestroy(activity);
	}

	public void onEnvarsChange() {
	}

	@Override
	public void onPause(Activity activity) {
		this.setActivity(null);
		super.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		this.setActivity(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		this.setActivity(activity);
	}

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		this.setActivity(activity);
	}

	@Override
	public void onStop(Activity activity) {
		this.setActivity(null);
		super.onStop(activity);
	}

	public void reportEvent(String eventName, Map<String, String> param) {
		try {
			if (this.activity != null) {

				// Builds "key:value " for each entry in the map's iteration order and cuts the
				// result to 32 characters; {level:12, mode:hard} gives "level:12 mode:hard " (19
				// characters), kept whole, while longer summaries are cut mid-token.
				int MAXLENGTH = 32;
				StringBuilder builder = new StringBuilder();
				for (String key : param.keySet()) {
					builder.append(key + ":" + param.get(key) + " ");
				}
				String value = builder.toString();
				value = value.substring(0, Math.min(value.length(), MAXLENGTH));
				// The package name is sent as appid, the install id as user token, and the
				// truncated summary as transactionid.
				reportMdotMAppEvent(this.activity, this.getGalnofenContext()
						.getPackageName(), this.getGalnofenContext()
						.getDeviceId().getInstallId(), eventName, value);
				log.d("mdotm report: \n event: %s \n param: %s", eventName,
						value);
			} else
				pendingList.add(new PendingEvent(eventName, param));
		} catch (Exception e) {
			// Any exception, including one from the context lookups, is logged and the event is
			// dropped, not queued.
			log.w(e);
		}
	}

	/**
	 * During a flush the activity is already set, so each pending reportEvent sends instead of
	 * re-queueing; the list is cleared only after the loop, so it is not modified while being
	 * iterated.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		if (this.activity != null) {
			for (PendingEvent event : pendingList) {
				reportEvent(event.eventName, event.parameter);
			}
			pendingList.clear();
		}

	}

	/**
	 * Holds an event name and the caller's own map reference until an activity is available.
	 */
	private class PendingEvent {
		public PendingEvent(String eventName,
				Map<String, String> parameter) {
			super();
			this.eventName = eventName;
			this.parameter = parameter;
		}

		public String eventName;
		public Map<String, String> parameter;
	}

}
