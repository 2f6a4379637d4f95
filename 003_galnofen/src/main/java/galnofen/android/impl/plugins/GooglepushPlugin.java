/*
 * Registers the app with Google Cloud Messaging and stores the registration id and sender ids
 * through the plugin's key-value storage. Activity create and resume, and envars load and update,
 * all lead into auto-registration. Activity callbacks first confirm Play services and create the
 * messaging client that register and unregister need. The network calls run on the services task
 * runner, and each outcome goes to the register or unregister callback from the callback center.
 * The registration-id and task keys carry the package version code, while the sender-id key does
 * not.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.TreeSet;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.TaskException;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.services.CheckList;
import galnofen.android.impl.util.Logger;
import galnofen.android.pushnotification.PushNotificationException;
import galnofen.android.pushnotification.PushNotificationServiceProvider;
import galnofen.android.pushnotification.RegisterPushNotificationCallback;
import galnofen.android.pushnotification.UnregisterPushNotificationCallback;
import galnofen.android.pushnotification.google.GCMClientNotReadyException;
import galnofen.android.pushnotification.google.SenderIdNotFoundException;
import galnofen.android.pushnotification.google.impl.Utility;
import galnofen.android.pushnotification.impl.plugin.interfaces.PushNotificationPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "5.7.2")
@ChildSafe
public class GooglepushPlugin extends BasePushNotificationPlugin
		implements galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin, PushNotificationPlugin,
		EnvarsLifecycleCallback, ActivityLifecycleCallback {

	/**
	 * Request code passed to the Play services error dialog, so a result coming back from that
	 * dialog can be matched to it.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDERID_KEY = "SENDER_IDS";
	private static final Logger LOGGER = new Logger(GooglepushPlugin.class,
			"GCM");

	/**
	 * Set only by autoRegisterAndCheckPlayServices after Play services report success; until then
	 * register reports GCMClientNotReadyException and unregister does nothing.
	 */
	private GoogleCloudMessaging gcm = null;
	private CheckList checkList;

	private String setPushTokenTaskKey;
	private String registrationIdKey;

	/**
	 * The keys are derived before createTask uses setPushTokenTaskKey; with version code 42 they
	 * become "registrationId-42" and "GCMSetPushToken-42".
	 */
	public void init() {
		Utility.checkDevice(getGalnofenContext().getContext());
		Utility.checkManifest(getGalnofenContext().getContext());
		this.cleanUpForVersion5_0();
		// A value saved under another version code sits under a different key, so
		// getRegistrationId does not read it.
		int code = getGalnofenContext().getPackageVersionCode();
		this.registrationIdKey = "registrationId-" + code;
		this.setPushTokenTaskKey = "GCMSetPushToken-" + code;
		this.checkList = getGalnofenServices().getCheckList();
		checkList.createTask(setPushTokenTaskKey);

		ExceptionManager.register("SISFY_ERROR.SENDERIDS_NOTFOUND",
				"Unknown Member.", SenderIdNotFoundException.class);
		ExceptionManager.register("SISFY_ERROR.GCMCLIENT_NOTFOUND",
				"GCM Client not ready.", GCMClientNotReadyException.class);
	}

	/**
	 * Removes entries stored under the plain keys that have no version-code suffix.
	 */
	public void cleanUpForVersion5_0() {
		remove("setPushToken");
		remove("registrationId");
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Runs before the notification intent is handled, so a valid client may already exist when
		// the opened notification is processed.
		autoRegisterAndCheckPlayServices(activity);

		// Handle open from push notification during BG
		if (activity != null) {
			handlePendingIntentFromNotification(activity.getIntent(), activity);
		}

		super.onCreate(activity, savedInstanceState);
	}

	public void onResume(Activity activity) {
		autoRegisterAndCheckPlayServices(activity);

		super.onResume(activity);
	}

	public void onPause(Activity activity) {
		super.onPause(activity);
	}

	public void onEnvarsLoad() {
		// Throwable is caught so a registration failure is only logged and never propagates out of
		// the envars lifecycle callback.
		try {
			autoRegister();
		} catch (Throwable e) {
			LOGGER.d("Cannot Register GCM:" + e);
		}
	}

	public void onEnvarsUpdate() {
		try {
			autoRegister();
		} catch (Throwable e) {
			LOGGER.d("Cannot Register GCM:" + e);
		}
	}

	/**
	 * Synchronized with removeRegistrationId on this instance, so a save and a removal of the id
	 * and sender-id pair do not interleave.
	 */
	private synchronized void saveRegistrationId(String registrationId,
			TreeSet<String> senderIds) {
		save(registrationIdKey, registrationId);
		save(SENDERID_KEY, senderIds.toString());
	}

	public synchronized void removeRegistrationId() {
		remove(registrationIdKey);
		remove(SENDERID_KEY);
	}

	public String getRegistrationId() {
		return getGalnofenServices().getStore().get(registrationIdKey, this);
	}

	/**
	 * TreeSet.toString is sorted, so envars ["b","a"] and stored "[a, b]" match and give false. An
	 * empty set always gives false, whatever is stored.
	 */
	public boolean shouldRegister(TreeSet<String> senderIds) {
		String previousSenderIds = getGalnofenServices().getStore().get(
				SENDERID_KEY, this);
		return (previousSenderIds == null
				|| !previousSenderIds.equals(senderIds.toString()))
				&& senderIds.size() > 0;
	}

	/**
	 * Cecks Play services status.
	 * 
	 * @param activity
	 *            the activity
	 * @return true if OK
	 */
	private boolean checkPlayServices(Activity activity) {
		Context context = getGalnofenContext().getContext();
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Both failure paths return false, so the client is not created.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// A recoverable error shows a dialog. Any other error finishes the activity.
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				activity.finish();
			}
			return false;
		}
		return true;
	}

	public void autoRegisterAndCheckPlayServices(Activity activity) {
		// A null activity skips everything, including the Play services check.
		if (activity != null) {
			if (checkPlayServices(activity)) {
				gcm = GoogleCloudMessaging.getInstance(activity);
				if (shouldAutoRegister()) {
					String regid = getRegistrationId();
					// Registers only when no id is stored under the current version-code key.
					if (regid == null) {
						this.register();
					}
				}
			}
		}
	}

	/**
	 * Registers to GCM. If there is a change in the sender id, register again.
	 * If the GCM client is not ready, call fail in callback.
	 * Sender ids are retrieved from env vars.
	 * 
	 * The registration itself is run async.
	 * 
	 */
	public void register() {
		// The client is read once here, so the null check and the branch choice use one value.
		final GoogleCloudMessaging gcmClient = gcm;
		try {
			final TreeSet<String> senderIds = getSenderIds();

			// Sender ids unchanged and an id already stored: the stored id is reported at once and
			// no network call is made.
			if (!shouldRegister(senderIds) && getRegistrationId() != null) {
				getCallbackCenter().getCallback(
						RegisterPushNotificationCallback.class)
						.onRegisterPushNotification(getRegistrationId(),
								PushNotificationServiceProvider.GoogleCloudMessaging,
								null);
			} else if (gcmClient != null) {
				// The blocking register call and the storing of its result run on the task runner.
				// Success reports the id read back from storage, and any exception reports a null
				// id with a PushNotificationException.
				getGalnofenServices().getTaskrunner().run(new Runnable() {
					public void run() {
						try {
							saveRegistrationId(
									gcm.register(senderIds
											.toArray(new String[] {})),
									senderIds);
							getCallbackCenter()
									.getCallback(
											RegisterPushNotificationCallback.class)
									.onRegisterPushNotification(
											getRegistrationId(),
											PushNotificationServiceProvider.GoogleCloudMessaging,
											null);
						} catch (Exception e) {
							LOGGER.e("Regsiter failed with ", e);
							getCallbackCenter()
									.getCallback(
											RegisterPushNotificationCallback.class)
									.onRegisterPushNotification(
											null,
											PushNotificationServiceProvider.GoogleCloudMessaging,
											ExceptionManager
													.newException(PushNotificationException.class, e));
						}
					}
				});
			} else {
				getCallbackCenter()
						.getCallback(RegisterPushNotificationCallback.class)
						.onRegisterPushNotification(
								null,
								PushNotificationServiceProvider.GoogleCloudMessaging,
								ExceptionManager
										.newException(GCMClientNotReadyException.class));
			}
		} catch (TaskException e) {
			// in task dont do anything
			LOGGER.i("GCM registration already running", e);

		} catch (JSONException e) {
			// Only logged. The register callback is not called.
			LOGGER.e("GCM registration senderId not found", ExceptionManager
					.newException(SenderIdNotFoundException.class, e));
		}
	}

	/**
	 * Unregisters the Google GCM given that there is a registration ID.
	 */
	public void unregister() {
		// The id is captured before the task runs, so both callbacks report the id that existed
		// when unregistering began.
		final GoogleCloudMessaging gcmClient = gcm;
		final String regid = getRegistrationId();
		// With no client, nothing is scheduled and no callback fires.
		if (gcmClient != null) {
			try {
				getGalnofenServices().getTaskrunner().run(new Runnable() {
					@Override
					public void run() {
						try {
							gcmClient.unregister();
							// Stored id and sender ids are cleared only after the unregister call
							// succeeds. On IOException they stay stored.
							removeRegistrationId();
							getCallbackCenter()
									.getCallback(
											UnregisterPushNotificationCallback.class)
									.onUnregisterPushNotification(
											regid,
											PushNotificationServiceProvider.GoogleCloudMessaging,
											null);
						} catch (IOException e) {
							LOGGER.e("Unregsiter failed with ", e);
							getCallbackCenter()
									.getCallback(
											UnregisterPushNotificationCallback.class)
									.onUnregisterPushNotification(
											regid,
											PushNotificationServiceProvider.GoogleCloudMessaging,
											ExceptionManager
													.newException(PushNotificationException.class, e));
						}
					}
				});
			} catch (TaskException e) {
				LOGGER.e("GCM registration already running", e);
				getCallbackCenter()
						.getCallback(UnregisterPushNotificationCallback.class)
						.onUnregisterPushNotification(
								regid,
								PushNotificationServiceProvider.GoogleCloudMessaging,
								ExceptionManager
										.newException(PushNotificationException.class,
												e));
			}
		}
	}

	/**
	 * Get senderIds from env vars "senderIds" key.
	 * 
	 * 
	 * @return the sender ids
	 * @throws JSONException
	 */
	public TreeSet<String> getSenderIds() throws JSONException {
		// A missing "senderIds" array yields an empty set. Entries that getString rejects are
		// logged and skipped, and duplicates collapse in the sorted set.
		JSONArray arr = getEnvars().optJSONArray("senderIds");
		TreeSet<String> set = new TreeSet<String>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				try {
					set.add(arr.getString(i));
				} catch (JSONException e) {
					LOGGER.e(e);
				}

			}
		}

		return set;
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		// Returns null, so this plugin supplies no default envars.
		return null;
	}
}
