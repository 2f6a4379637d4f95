/*
 * Fetches inbox messages through the readMessages API and hands them to a MessagesListener.
 * checkMessages sends the shared basic configuration, which holds the message limit that
 * onEnvarsChange keeps current, plus the requested message types. CheckInboxProxy turns the
 * messages array of the response into Message objects. init applies the envars once, so the limit
 * is set before the first check.
 */
package galnofen.android.plugins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.Factory;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class InboxPlugin extends BasePlugin implements MessagesPlugin,
		EnvarsListener, galnofen.android.core.plugin.interfaces.Plugin {

	private static final String paramKey = "messages";
	private static Logger log = new Logger(InboxPlugin.class);
	/**
	 * Shared request params, updated in place by onEnvarsChange and copied for each request.
	 */
	private AtomicReference<HashMap<String, Object>> basicConf = new AtomicReference<HashMap<String, Object>>(
			new HashMap<String, Object>());
	/**
	 * Fallback message limit used when envars give zero or less.
	 */
	private static final int msgLimit = 5;

	@Override
	public void init() {
		this.onEnvarsChange();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void checkMessages(MessagesListener messageListener,
			MessageType... messageTypes) {
		List<String> types = new LinkedList<String>();
		for (MessageType mt : messageTypes) {
			types.add(mt.toString());
		}
		// Copying keeps the types of this call out of the shared configuration.
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.putAll(this.basicConf.get());
		m.put("types", types);
		Api api = this.Api().withMethod("readMessages").withParams(m)
				.withListeners((new CheckInboxProxy(messageListener)));
		try {
			api.execute();
		} catch (GalnofenException e) {
			// An execute failure goes to the listener at once instead of through the proxy.
			messageListener.onMessagesFailed(e);
		}

	}

	/**
	 * Adapts API callbacks to the MessagesListener; any API failure is reported as one generic
	 * exception.
	 */
	class CheckInboxProxy implements ApiListener {
		MessagesListener listener;

		CheckInboxProxy(MessagesListener l) {
			this.listener = l;
		}

		@Override
		public void apiFailed(Api api, List<GalnofenException> exceptions) {
			this.listener.onMessagesFailed(new GalnofenException("inbox failed"));
		}

		@Override
		public void apiSuccess(Api api) {
			List<Message> msg = new ArrayList<Message>();
			JSONArray arr = api.getApiResponse().getParams()
					.optJSONArray(paramKey);
			// A missing array gives an empty list. Entries that the factory rejects or returns as
			// null are skipped, so the listener always receives a list.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject m = arr.optJSONObject(i);
				try {
					Message mm = Factory.getMessage(InboxPlugin.this.getName(),
							m);
					if (mm != null) {
						msg.add(mm);
					}
				} catch (GalnofenException e) {
					InboxPlugin.log.d(e);
				}
			}

			this.listener.onMessagesReceived(msg);
		}

	}

	@Override
	public void onEnvarsChange() {
		int msgLimit = this.getEnvars().optInt("limit");
		// Example: a limit of 20 is used as is, while 0 or -3 becomes 5.
		msgLimit = msgLimit <= 0 ? InboxPlugin.msgLimit : msgLimit;
		this.basicConf.get().put("limit", msgLimit);
	}
}
