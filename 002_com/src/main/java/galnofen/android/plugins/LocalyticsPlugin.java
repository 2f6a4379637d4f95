/*
 * Bridges the plugin lifecycle to a LocalyticsSession and captures install referral parameters.
 * init reads appKey and debug from the envars and creates the session. Until init runs, every
 * method that touches the session does nothing, because each one checks the field for null.
 * Activity create and resume and logStartSession open the session, while pause and logEndSession
 * close it; all of these except resume also upload. Install referral broadcasts are decoded into
 * utm_* pairs and saved to a private SharedPreferences file, which the static
 * retrieveReferralParams reads back.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.localytics.android.Constants;
import com.localytics.android.LocalyticsSession;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.0")
public class LocalyticsPlugin extends BasePlugin implements
		galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
		InstallReferralPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {

	private static final String KEY_APPKEY = "appKey";
	private static final String KEY_DEBUG = "debug";
	private static final String PREFS_FILE_NAME = "ReferralParamsFile";
	/**
	 * Only these five keys are ever written to or read from the prefs file; any other referrer
	 * parameter is parsed but dropped.
	 */
	private static final String[] EXPECTED_PARAMETERS = { "utm_source",
			"utm_medium", "utm_term", "utm_content", "utm_campaign" };

	private Logger logger = new Logger(LocalyticsPlugin.class);
	private LocalyticsSession localyticsSession;

	/**
	 * Returns only keys that have a stored value, so an empty map means no referral was saved;
	 * absent keys are skipped rather than mapped to null.
	 */
	public static Map<String, String> retrieveReferralParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();

		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		for (String parameter : EXPECTED_PARAMETERS) {
			String param = prefs.getString(parameter, null);
			if (param != null)
				params.put(parameter, param);
		}
		return params;
	}

	/**
	 * Writes only the expected keys present in params and leaves other stored keys untouched, so
	 * values from an earlier referral survive a partial one; commit writes synchronously.
	 */
	public static void storeReferralParams(Context context,
			Map<String, String> params) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		for (String parameter : EXPECTED_PARAMETERS) {
			String param = params.get(parameter);
			if (param != null)
				editor.putString(parameter, param);
		}
		editor.commit();
	}

	@Override
	public void init() {
		String appKey = getEnvars().optString(KEY_APPKEY, null);
		boolean debug = getEnvars().optBoolean(KEY_DEBUG, false);
		// A missing appKey aborts init with an unchecked exception, leaving localyticsSession null
		// so every later call is skipped.
		if (appKey == null)
			throw new RuntimeException("appKey not found");
		// The flag is set on the class rather than on this session, so the debug setting applies
		// to the whole process.
		Constants.IS_LOGGABLE = debug;
		localyticsSession = new LocalyticsSession(getGalnofenContext()
				.getContext(), appKey);
	}

	public void logEndSession(Context context) {
		if (localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}
	}

	public void logEvent(String event, Map<String, String> parameters) {
		if (localyticsSession != null)
			localyticsSession.tagEvent(event, parameters);
	}

	public void logStartSession(Context context) {
		if (localyticsSession != null) {
			localyticsSession.open();
			localyticsSession.upload();
			logger.d("logStartSession");
		}
	}

	public void onCreate(Activity activity) {
		super.onCreate(activity);
		if (localyticsSession != null) {
			localyticsSession.open();
			localyticsSession.upload();
		}
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		// touching the extras unparcels them; a broken bundle throws here
		try {
			Bundle extras = intent.getExtras();
			if (extras != null)
				extras.containsKey(null);
		} catch (Exception e) {
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		String action = intent.getAction();
		// Only the Play Store referral broadcast is handled; any other action returns without
		// storing anything.
		if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent.getStringExtra("referrer");
			if (referrer == null || referrer.length() == 0) {
				return;
			}
			String referrerDecoded;
			try {
				// Decoding before splitting turns an encoded referrer such as
				// utm_source%3Dad%26utm_medium%3Dcpc into utm_source=ad&utm_medium=cpc.
				referrerDecoded = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			String paramParts[] = referrerDecoded.split("&");
			for (String param : paramParts) {
				String[] nameValue = param.split("=");
				// A pair without '=' or with an empty value splits into one part and is skipped;
				// for utm_term=x=y the split gives three parts and only x is kept.
				if (nameValue.length > 1)
					parameters.put(nameValue[0], nameValue[1]);
			}
			storeReferralParams(context, parameters);
		}

	}

	public void onPause(Activity activity) {
		if (localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}
		super.onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		if (localyticsSession != null)
			localyticsSession.open();
	}

	
	/**
	 * Tags a screen on the current session; the call is skipped until init has created it.
	 */
	public void tagScreen(String screen) {
		if (localyticsSession != null)
			localyticsSession.tagScreen(screen);
	}

}
