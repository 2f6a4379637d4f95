/*
 * Records app events and session boundaries in a local store, uploads closed sessions, and turns
 * reported events into method calls set up under the "events" envar. All store work is posted to
 * one background handler thread, so it runs in posting order and off the caller's thread. Activity
 * start and stop open, reopen or close sessions. A recurring task started in init, and each return
 * to online, trigger upload, which sends every non-empty closed session through an EventUploader.
 * Event routing runs only for names in validEventRegistry, which is rebuilt from the events envar
 * each time envars load or update.
 */
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.CallbackContext;
import galnofen.android.Galnofen;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.impl.NetworkStatus;
import galnofen.android.impl.UpdateNetworkStatusCallback;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BaseSystemPlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.task.RecurringCountdown;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.StringInterpolation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "5.7.2", preload = true) @ChildSafe
public class AppeventPlugin extends BaseSystemPlugin implements
		ReportAppEventCallback, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin,
		EnvarsLifecycleCallback, UpdateNetworkStatusCallback {

	private static final String KEY_EVENETNAME = "ev";
	private static final String KEY_PARAMS = "params";
	private static final String KEY_SESSIONID = "sid";
	private static final String KEY_ID = "id";
	private static final String KEY_TIMESTAMP = "ts";
	private static final String KEY_LOGSIZE = "logSize";
	private static final String KEY_CONTINUESECS = "continueSessionSecs";
	private static final String KEY_UPLOADSCHEDULE = "uploadIntervalSecs";

	private static Logger log = new Logger(AppeventPlugin.class);
	/**
	 * The columns read for each event when a session is loaded for upload.
	 */
	private static final String[] COLUMNS = { KEY_ID, KEY_SESSIONID,
			KEY_EVENETNAME, KEY_PARAMS, KEY_TIMESTAMP };

	@SuppressWarnings("unused")
	private EventUploader uploader;
	@SuppressWarnings("unused")
	private EventSession session;
	/**
	 * logSize is read from envars once, when the plugin is built, and is 100 if it is absent.
	 */
	private AppeventsDataProvider provider = new AppeventsDataProvider(getGalnofenContext().getContext(), getEnvars().optInt(KEY_LOGSIZE, 100));

	/**
	 * This field must stay declared above handler: field initializers run in order, and handler
	 * needs this thread's looper when it is created.
	 */
	private final HandlerThread handlerThread = new HandlerThread(
			"galnofen_appevents") {
		{
			// the handler below needs a running looper
			start();
		}

		protected void onLooperPrepared() {
			if (Galnofen.DEBUG)
				log.d("AppeventPlugin handler thread is started. #"
						+ getThreadId() + "("
						+ getId() + ")");
		}
	};
	/**
	 * Every runnable posted here runs on the single thread above, so store reads and writes never
	 * overlap.
	 */
	private final Handler handler = new Handler(handlerThread.getLooper());

	public void init() {

		// Calls upload repeatedly through a RecurringCountdown built with 15; upload itself
		// returns early while offline.
		this.runTask(new RecurringCountdown(15) {
			@Override
			public void run() {
				upload();
			}
		});

		// Removes expired events, measured against the current time, on the store thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				long ts = System.currentTimeMillis();
				provider.clearExpiredEvents(ts);
			}
		});
	}

	public void onReportAppEvent(final String eventName,
			final Map<String, String> parameters, Activity activity,
			CallbackContext callbackContext) {

		// The save is queued, while routeEmi runs at once on the caller's thread, so routing does
		// not wait for the write.
		handler.post(new Runnable() {
			@Override
			public void run() {
				provider.saveEvent(eventName, parameters);
			}
		});

		routeEmi(eventName, parameters);
	}

	public void onStart(Activity activity) {
		if (isEnabled())
			startSession(activity);
	}

	public void onStop(Activity activity) {
		if (isEnabled())
			endSession(activity);
	}

	public void startSession(Context context) {
		if (isEnabled()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					String appPackage = getGalnofenServices().getGalnofenContext()
							.getPackageName();
					String appUserId = getGalnofenServices().getGalnofenContext()
							.getApplicationUserId();
					String appDeviceId = getGalnofenServices().getGalnofenContext()
							.getAppDeviceId();

					// A recently closed session is reopened instead of replaced. Example: with
					// continueSessionSecs 30 and the last close 10 s ago, 30000 > 10000, so the
					// session continues. At 40 s ago every session is closed and a new one is
					// created. If continueSessionSecs is absent it reads as 0, so every start
					// creates a new session.
					String id = provider.getLastActiveSessionId();
					boolean newSession = true;
					long ts = System.currentTimeMillis();

					if (id != null) {
						if (getEnvarsContinueSession() * 1000 > (ts - provider
								.getLastCloseSessionTimestamp(id))) {
							provider.clearCloseSession(id);
							newSession = false;
						} else {
							provider.closeAllSession(0);
						}
					}

					// A new active session and its begin event only when none was reopened.
					if (newSession) {
						provider.createNewActiveSession(appPackage, appUserId,
								appDeviceId, getAppversionString(), getSessionId(),
								ts);
						Galnofen.emi("appEventSessionBeginEvent", null);
					}
				}
			});
		}

	}

	public void endSession(Context context) {
		if (isEnabled()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Closes every open session with the current time, whichever activity stopped.
					provider.closeAllSession(System.currentTimeMillis());
				}
			});
		}
	}

	public void upload() {
		NetworkStatus ns = getGalnofenServices().getNetworkStatusHandler()
				.getNetworkStatus();
		// While offline nothing is queued and nothing is logged.
		if (ns.isOnline()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// More than one active session leads to all of them being closed. A single
					// active session stays open and is not part of this round.
					if (provider.countActiveSessions() > 1) {
						provider.closeAllSession(System.currentTimeMillis());
					}
					int uploadable = provider.countUploadableClosedSessions();
					if (uploadable > 0) {
						for (String id : provider.getUploadableClosedSessionIds()) {
							EventSession sess = provider
									.getEventSession(id, COLUMNS, null, null);
							// Sessions with no events are skipped and not sent.
							if (sess.getEvents().size() == 0) {
								continue;
							}
							// The count and the extra-data snapshot are taken just before sending,
							// so they reflect the state at upload time.
							sess.setCount(sess.getEvents().size());
							sess.setExtra(getGalnofenServices()
									.getGalnofenContext().getExtraDataContext()
									.toString());
							EventUploader upload = new EventUploader(
									getGalnofenServices(), sess);
							upload.upload(this);
						}
					}
				}
			});
			log.v("Appevent upload");
		}
	}

	public JSONObject getDefaultEnvars() throws JSONException {
		// The default envars give a logSize of 100, the same fallback the provider field uses.
		return new JSONObject().put(KEY_LOGSIZE, 100);
	}

	public void onUpdateNetworkStatus(NetworkStatus networkStatus) {
		if (networkStatus.isOnline()) {
			upload();
		}
	}
	
	/**
	 * Looks up the list of actions under events[eventName] and routes each action's method with
	 * its params. When the reporter supplied parameters, they become a JSON "cargo": the strings
	 * in params are interpolated against that cargo, and then the cargo itself is added under
	 * "cargo".
	 */
	private void routeEmi(String eventName, Map<String, String> args) {
		if (isValidEvent(eventName)) {
			JSONArray actions = JsonHelper.traverse(getEvents(), eventName)
					.asJSONArray();
			if (actions != null) {
				for (int i = 0; i < actions.length(); i++) {
					JSONObject action = actions.optJSONObject(i);
					if (action != null) {
						String name = action.optString("method");
						JSONObject param = action.optJSONObject("params");

						if (args != null) {

							try {
								JSONObject cargo = JsonHelper.getJSON(args);
								if (cargo != null) {
									// Actions without params still get an object, so the cargo can
									// be attached.
									if (param == null)
										param = new JSONObject();
									try {
										interpolate(
												new StringInterpolation(cargo,
														getGalnofenContext()
																.getExtraStringInterpolator()),
												param);
									} catch (Exception e) {
										log.d(e);
									}
									// Added after interpolation, so the cargo's own values are
									// never interpolated.
									param.put("cargo", cargo);
								}
							} catch (Exception e) {
								log.d(e);
							}

						}
						// When args is null, the action's params are passed on untouched, and they
						// may be null.
						MethodRouter.routeEmi(name, param,
								getGalnofenServices().getMethodHandlerRegistry(),
								eventName);

					}
				}
			}
		}
	}

	/**
	 * Walks objects and arrays recursively and replaces each string value with its interpolated
	 * form; values of other types are left unchanged.
	 */
	private void interpolate(StringInterpolation stringInterpolation,
			JSONObject json) {
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			// Each key has its own try block, so one failing value is logged and the rest are
			// still processed.
			try {
				String key = keys.next();
				Object value = json.opt(key);
				if (value != null) {
					if (value instanceof String) {
						json.put(key, stringInterpolation
								.interpolateString((String) value));
					} else if (value instanceof JSONObject) {
						interpolate(stringInterpolation, (JSONObject) value);
					} else if (value instanceof JSONArray) {
						interpolate(stringInterpolation, (JSONArray) value);
					}
				}
			} catch (Exception e) {
				log.d(e);
			}
		}
	}

	private void interpolate(StringInterpolation stringInterpolation,
			JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				Object value = jsonArray.opt(i);
				if (value instanceof String) {
					jsonArray.put(i, stringInterpolation.interpolateString((String) value));
				} else if (value instanceof JSONObject) {
					interpolate(stringInterpolation, (JSONObject) value);
				} else if (value instanceof JSONArray) {
					interpolate(stringInterpolation, (JSONArray) value);
				}
			} catch (Exception e) {
				log.d(e);
			}

		}
	}

	private JSONObject getEvents() {
		return getEnvars().optJSONObject("events");
	}

	private int getEnvarsContinueSession() { return getEnvars().optInt(KEY_CONTINUESECS); }
	private String getAppversionString() { return getGalnofenContext().getPackageVersionName(); }
	/**
	 * Each new session gets a random UUID.
	 */
	private String getSessionId() { return java.util.UUID.randomUUID().toString(); }

	// All about event validation

	private ArrayList<String> validEventRegistry = new ArrayList<String>();

	public void onEnvarsUpdate() {
		updateRegistry();
	}

	public void onEnvarsLoad() {
		updateRegistry();
	}

	private boolean isValidEvent(String eventName) {
		return validEventRegistry.contains(eventName);
	}

	/**
	 * Builds a dependency graph of Artifacts from the events envar. Each trigger event with
	 * actions gets a node, and each "reportEvent" action with params.eventName makes that node
	 * depend on the named event's node, which is created if needed. Example:
	 * {"a":[{"method":"reportEvent","params":{"eventName":"b"}}]} gives a depending on b. The
	 * registry then keeps every key whose resolve() returns true.
	 */
	private void updateRegistry() {
		validEventRegistry.clear();
		JSONObject events = getEvents();
		Map<String, Artifact> artifacts = new HashMap<String, Artifact>();
		if (events != null && events.length() > 0) {
			for (Iterator<String> keys = events.keys(); keys.hasNext();) {
				String triggerEvent = keys.next();
				JSONArray actions = events.optJSONArray(triggerEvent);
				if (actions.length() > 0) {
					Artifact mainArtifact = artifacts.get(triggerEvent);
					if (mainArtifact == null) {
						mainArtifact = new Artifact(triggerEvent);
						artifacts.put(triggerEvent, mainArtifact);
					}
					for (int i = 0; i < actions.length(); i++) {
						JSONObject action = actions.optJSONObject(i);
						String methodName = action.optString("method");
						if ("reportEvent".equals(methodName)) {
							String eventName = JsonHelper.traverse(action,
									"params", "eventName").asString();
							if (eventName != null) {
								Artifact dependency = artifacts.get(eventName);
								if (dependency == null) {
									dependency = new Artifact(eventName);
									artifacts.put(eventName, dependency);
								}
								mainArtifact.dependsOn(dependency);
							}
						}
					}
				}
			}
		}
		// Both trigger events and events named only as reportEvent targets are candidates for the
		// registry.
		for (String key : artifacts.keySet()) {
			if (!validEventRegistry.contains(key)) {
				Artifact artifact = artifacts.get(key);
				if (artifact != null && artifact.resolve()) {
					validEventRegistry.add(key);
				}
			}
		}
	}

}
