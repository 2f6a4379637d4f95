/*
 * Records completed pay-per-action events in the persistent store and reports them to the server
 * in batches. actionComplete maps a ppa id to an action id through the envars, saves it under a
 * fresh secure UUID, and triggers a send; init also schedules the same send to repeat. The
 * inProgress map marks store keys already included in an outstanding request, so later sends skip
 * them. The API callbacks clear those marks and delete the stored entries after success or a
 * non-retryable failure. Sends and removals synchronize on the plugin instance, and init must run
 * before either because it creates inProgress.
 */
package galnofen.android.plugins;

import java.util.HashMap;
import java.util.List;

import galnofen.android.core.Galnofen;
import galnofen.android.core.TaskScheduler;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;
import galnofen.android.util.UUIDGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class PpaPlugin extends BasePlugin implements
		galnofen.android.core.plugin.interfaces.PpaPlugin,
		galnofen.android.core.plugin.interfaces.Plugin, ApiListener {
	private static Logger log = new Logger(PpaPlugin.class);
	/**
	 * Maps each store key that is in an outstanding request to its action id.
	 */
	private HashMap<String, String> inProgress;
	private TaskScheduler scheduler;
	private final String KEY_PPAACTIONS = "ppakeys";
	private final String KEY_API_PARAMS_ACTIONS = "actions";
	private final String KEY_API_PARAMS_ACTIONID = "actionId";
	private final String KEY_API_PARAMS_ID = "id";

	private final String KEY_ENVARS_LOGSIZE = "logSize";
	private final int DEFAULTLOGSIZE = 20;

	private List<String> allKeysFromStore() {
		return Galnofen.INSTANCE.getStore().getKeys(this);
	}

	/**
	 * The UUID becomes the store key and later the "id" sent to the server; the action id is the
	 * stored value.
	 */
	private String createActionComplete(String actionId) {
		String identifier = UUIDGenerator.generateSecureUUID();
		this.save(identifier, actionId);
		return identifier;
	}

	private List<String> getKeys() {
		return this.allKeysFromStore();
	}

	/**
	 * Unset means 20; a configured zero or negative value, including a non-numeric one that optInt
	 * reads as 0, becomes 1, so every request carries at least one action.
	 */
	private int getLogSize() {
		int logSize;
		if (!getEnvars().has(KEY_ENVARS_LOGSIZE)) {
			logSize = DEFAULTLOGSIZE;
		} else {
			logSize = getEnvars().optInt(KEY_ENVARS_LOGSIZE);
			logSize = logSize <= 0 ? 1 : logSize;
		}
		return logSize;

	}

	/**
	 * Returns null when ppa, ppa.mappings or the id itself is missing; actionComplete then stores
	 * nothing but still tries a send.
	 */
	private String getPpaCodes(String ppaId) {
		String result = null;
		JSONObject ppaInfo = getEnvars().optJSONObject("ppa");
		if (ppaInfo != null) {
			JSONObject ppaCodes = ppaInfo.optJSONObject("mappings");
			if (ppaCodes != null) {
				result = ppaCodes.optString(ppaId, null);
			}
		}
		return result;
	}

	private String getValue(String key) {
		String result = null;
		if (key == null) {
			log.e(new GalnofenException("Value or key cannot be null"));
		} else {
			try {
				result = (String) Galnofen.INSTANCE.getStore().get(key, this);
			} catch (GalnofenException e) {
				log.e(e);
			}
		}
		return result;
	}

	private void removeActions(JSONArray allActions, boolean withStore) {
		// Holds the same lock as sendActionToServer, so in-progress marks are never built and
		// cleared at the same time.
		synchronized (this) {
			for (int i = 0; i < allActions.length(); i++) {
				JSONObject actionObject = new JSONObject();
				try {
					actionObject = (JSONObject) allActions.get(i);
				} catch (JSONException e) {
					log.d(e);
				}
				String key = actionObject.optString("id");
				if (key != null) {
					if (this.inProgress.containsKey(key)) {
						this.inProgress.remove(key);
					}
					// With withStore false only the mark is cleared, so the action stays stored
					// and a later send picks it up again.
					if (withStore) {
						this.remove(key);
					}
				}
			}
		}

	}

	private void sendActionToServer() throws GalnofenException {
		synchronized (this) {
			if (this.getKeys().size() > 0) {
				int logSize = this.getLogSize();
				JSONArray actions = new JSONArray();
				List<String> keys = this.getKeys();
				for (String aKey : keys) {
					String actionID;
					// A key is included only when it is not already in flight; it is marked before
					// the request goes out, so later sends skip it until a callback clears the
					// mark.
					if (!this.inProgress.containsKey(aKey)
							|| this.inProgress.get(aKey) == null) {
						actionID = this.getValue(aKey);
						this.inProgress.put(aKey, actionID);
						JSONObject action = new JSONObject();
						try {
							action.put(KEY_API_PARAMS_ID, aKey);
							action.put(KEY_API_PARAMS_ACTIONID, actionID);
							actions.put(action);
						} catch (JSONException e) {
							log.d(e);
						}
					}
					// Stops once the batch reaches logSize; with 45 pending keys and the default
					// of 20, one pass sends 20 and the rest go in later passes.
					if (actions.length() >= logSize) {
						break;
					}
				}
				if (actions.length() > 0) {
					log.i("GalnofenPPA is trying to send actions to server %s\nall pending actions count: %d", actions,
							keys.size());
					// Retry count 0 with async execution: the outcome arrives through apiSuccess
					// or apiFailed on this listener.
					Api()
							.withMethod("reportActions")
							.withParams(KEY_API_PARAMS_ACTIONS, actions)
							.withRetryCount(0).withListeners(this)
							.usingAsync(true).execute();
				}
			}
		}
	}

	public void actionComplete(String ppaId) {
		String actionId = null;
		if ((actionId = getPpaCodes(ppaId)) != null) {
			createActionComplete(actionId);
		}
		try {
			sendActionToServer();
		} catch (GalnofenException e) {
			log.e(e);
		}

	}

	public void apiFailed(Api api, List<GalnofenException> e) {
		// The batch is read back from the request parameters, because a failed call may have no
		// response.
		JSONArray allActions = (JSONArray) api.getApiRequest().getParams()
				.getParams().get(KEY_API_PARAMS_ACTIONS);
		boolean shouldWithStore;
		// A response that says not to retry drops the batch from the store; a retryable error or a
		// missing response keeps it stored for a later send.
		if (api.getApiResponse() != null)
			shouldWithStore = !api.getApiResponse().shouldRetry();
		else
			shouldWithStore = false;
		this.removeActions(allActions, shouldWithStore);
	}

	public void apiSuccess(Api api) {
		// Uses the actions list in the server's response, so only the ids the server returns are
		// cleared and deleted.
		JSONArray allActions = api.getApiResponse().getParams()
				.optJSONArray(KEY_API_PARAMS_ACTIONS);
		this.removeActions(allActions, true);

	}

	/**
	 * key is a store key (the generated UUID), not a ppa id.
	 */
	public boolean hasAction(String key) {
		return getValue(key) != null;
	}

	public void init() {
		this.inProgress = new HashMap<String, String>();
		this.scheduler = Galnofen.INSTANCE.getTaskScheduler();
		// Repeats the send on the scheduler, so actions left stored by failures or by the batch
		// limit are sent again without waiting for a new actionComplete.
		this.scheduler.scheduleAtFixedRate(new Runnable() {

			public void run() {
				try {
					sendActionToServer();
				} catch (GalnofenException e) {
					log.e(e);
				}
			}
		}, 15, true);
	}

}
