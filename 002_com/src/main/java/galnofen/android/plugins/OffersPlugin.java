/*
 * Presents offer items configured in the envars as mediated takeovers. getFeed filters the
 * offeringItems array down to entries whose zone the mediation manager can take over; isAvailable,
 * getOffers and showOffers each rebuild that filtered list on every call. showOffers hands the
 * feed to an OffersProxy, which loads a single offer directly or lets the user pick one from a
 * dialog. The proxy sits between the mediation manager and the caller's listener, posting load and
 * dismiss callbacks to the UI thread and checking Credits messages after a dismiss.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import galnofen.android.core.Galnofen;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.mediation.MediationManager;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.0")
public class OffersPlugin extends BasePlugin implements EnvarsListener,
		galnofen.android.core.plugin.interfaces.Plugin {

	private static final String KEY_MSG = "messages";
	private static final String KEY_OFFERINGITEMS = "offeringItems";
	private static final String KEY_TITLE = "title";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_ERRMSG = "errorMessage";
	private static final String KEY_ZONE = "zone";

	private static Logger log = new Logger(OffersPlugin.class);

	public JSONArray getFeed() {
		JSONArray array = new JSONArray();
		JSONArray feedArray = getEnvars().optJSONArray(KEY_OFFERINGITEMS);
		// The null check in the loop condition makes a missing offeringItems key yield an empty
		// array.
		for (int i = 0; feedArray != null && i < feedArray.length(); i++) {
			JSONObject feed = feedArray.optJSONObject(i);
			String zone = feed.optString(KEY_ZONE);
			// Kept entries stay in their original order, so the dialog row indices used later
			// match indices into this array.
			if (Galnofen.INSTANCE.getMediationManager().canMediateTakeover(zone))
				array.put(feed);

		}
		return array;
	}

	public JSONObject getMessage() {
		// Returns null when no messages object is configured; OffersProxy then falls back to the
		// default title.
		return getEnvars().optJSONObject(KEY_MSG);
	}

	public JSONObject getOffers() {
		JSONObject offersObject = null;
		try {
			// org.json's put removes a key whose value is null, so a missing messages object
			// simply leaves that key out.
			offersObject = new JSONObject().put(KEY_MSG, getMessage()).put(
					KEY_OFFERINGITEMS, getFeed());
		} catch (JSONException e) {
			// On failure the caller gets an empty object rather than null.
			offersObject = new JSONObject();
		}
		return offersObject;
	}

	public void init() {

	}

	/**
	 * plcmt is ignored; availability depends only on whether any configured zone can currently be
	 * mediated.
	 */
	public boolean isAvailable(String plcmt) {
		if (getFeed().length() > 0) {
			return true;
		}
		return false;
	}

	public void onEnvarsChange() {
		
	}

	public void showOffers(OffersListener listener, Activity activity) {
		JSONArray array = getFeed();
		// The feed is built once here, so the proxy and its dialog work on this snapshot even if
		// the envars change while the dialog is open.
		new OffersProxy(getMessage(), array, listener, activity,
				Galnofen.INSTANCE.getMediationManager()).showOffers();
	}

	/**
	 * Wraps the caller's listener and is passed to loadTakeover in its place, so mediation
	 * callbacks pass through it first.
	 */
	class OffersProxy implements OffersListener {
		private JSONObject message;
		private JSONArray feed;
		private OffersListener listener;
		private Activity activity;
		private MediationManager mediationManager;

		OffersProxy(JSONObject message, JSONArray feed,
				OffersListener listener, Activity activity,
				MediationManager mediationManager) {
			this.message = message;
			this.feed = feed;
			this.listener = listener;
			this.activity = activity;
			this.mediationManager = mediationManager;
		}

		/**
		 * Posts to the UI thread so the caller's listener is called there, whatever thread the
		 * mediation manager uses.
		 */
		public void didFailedToLoadTakeover() {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.didFailedToLoadTakeover();
				}
			});

		}

		public void didFinishedLoadingTakeover() {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.didFinishedLoadingTakeover();

				}
			});

		}

		public void onDismissTakeover() {
			// Passes this proxy as the listener, so Credits message results return through
			// onMessagesReceived or onMessagesFailed, which forward to the caller without a thread
			// switch.
			mediationManager.checkMessages(this, MessageType.Credits);
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onDismissTakeover();

				}
			});
		}

		public void onMessagesFailed(GalnofenException e) {
			listener.onMessagesFailed(e);

		}

		public void onMessagesReceived(List<Message> messageList) {
			listener.onMessagesReceived(messageList);

		}

		public boolean shouldShowTakeover() {
			return listener.shouldShowTakeover();
		}

		public void showOffers() {
			// An empty feed reports failure at once, one item loads its zone without asking, and
			// two or more show a chooser; with three titles the dialog has three rows, and tapping
			// row 1 loads the zone of feed element 1.
			if (feed.length() > 0) {
				
				if (feed.length() == 1) {
					JSONObject o = feed.optJSONObject(0);
					String zone = o.optString(KEY_ZONE);
					try{
						this.mediationManager.loadTakeover(zone, this, this.activity);
					}catch(Exception e){
						log.d(e);
						// A load that throws still ends in a failure callback, so the caller
						// always hears back.
						this.didFailedToLoadTakeover();
					}
				} else {
					String[] items = new String[feed.length()];
					for (int i = 0; i < feed.length(); i++) {
						JSONObject o = feed.optJSONObject(i);
						items[i] = o.optString(KEY_TITLE, "");
					}

					// Captured because inside the anonymous click listener "this" means the
					// listener, not the proxy.
					final OffersProxy proxyListener = this;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					// Uses the messages object's title when present and falls back to the literal
					// "title" otherwise.
					builder.setTitle(message == null ? "title" : message.optString(KEY_TITLE, "title"));
					builder.setItems(items,
							new AlertDialog.OnClickListener() {

								public void onClick(DialogInterface dialog,
										final int which) {
									// which is final so the posted Runnable can still read it
									// after onClick returns.
									OffersProxy.this.activity
											.runOnUiThread(new Runnable() {

												public void run() {
													String zone = feed
															.optJSONObject(
																	which)
															.optString(KEY_ZONE);
													try{
														mediationManager
															.loadTakeover(
																	zone,
																	proxyListener,
																	activity);
													}catch(Exception e){
														log.d(e);
														didFailedToLoadTakeover();
													}

												}
											});

								}

							});
					// Cancelling the chooser goes straight to the caller's listener as a dismiss,
					// bypassing the proxy's Credits check.
					builder.setOnCancelListener(new AlertDialog.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							listener.onDismissTakeover();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();

				}
			} else{
				// With no mediatable offers the caller gets a failure callback instead of an empty
				// dialog.
				this.didFailedToLoadTakeover();
			}

		}
	}
	
	

}
