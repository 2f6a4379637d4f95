/*
 * Connects a takeover shown in a GalnofenActivity to the listener held in its activity metadata.
 * Load events are passed on, and the finished-loading event is passed on at most once. Close,
 * dismiss and error all lead to onDismiss. onDismiss unregisters the activity by request id and
 * reports dismissal only while the activity is still registered, so repeated closes report once.
 */
package galnofen.android.core.ui;

import galnofen.android.core.plugin.Listeners.TakeoverListener;

public class GalnofenWebviewActivityHandler implements TakeoverListener, GalnofenActivityHandler{
	private boolean loaded = false;
	private String requestId;
	private ActivityMetadata activityMetadata;
	private GalnofenActivity galnofenActivity;


	public GalnofenWebviewActivityHandler(ActivityMetadata metadata, String requestId) {
		this.activityMetadata =metadata;
		this.requestId = requestId;
	}

	@Override
	public boolean shouldShowTakeover() {
		// Asks the metadata listener on every call; the answer is not cached.
		return  getActivityMetadata().getListener().shouldShowTakeover();
	}

	@Override
	public void didFinishedLoadingTakeover() {

		if (!loaded) {
			getActivityMetadata().getListener().didFinishedLoadingTakeover();
			loaded =true;
		}
	}

	@Override
	public void didFailedToLoadTakeover() {
		this.getActivityMetadata().getListener().didFailedToLoadTakeover();
	}

	@Override
	public void onDismissTakeover() {
		onClose();
	}


	@Override
	public void onClose() {

		// Needs setGalnofenActivity to have been called, since the activity is finished through
		// that field.
		if(GalnofenActivity.isGalnofenActivityActive(this.requestId)) {
			galnofenActivity.finish();
			onDismiss();
		}

	}

	@Override
	public void onDismiss() {
		if(GalnofenActivity.isGalnofenActivityActive(this.requestId)) {
			GalnofenActivity.removeGalnofenActivity(this.requestId);
			// Dismissal is reported only if the listener still wants the takeover shown.
			if(getActivityMetadata().getListener().shouldShowTakeover())
				this.getActivityMetadata().getListener().onDismissTakeover();
		}

	}

	@Override
	public void onError() {
		onDismiss();
	}


	public ActivityMetadata getActivityMetadata() {
		return activityMetadata;
	}

	/**
	 * Only the first non-null id is kept; later calls are ignored.
	 */
	public void setRequestId(String requestId) {
		if(this.requestId == null)
			this.requestId = requestId;
	}
	public String getRequestId() {
		return requestId;
	}

	public void setGalnofenActivity(GalnofenActivity galnofenActivity) {
		this.galnofenActivity = galnofenActivity;
	}

	public GalnofenActivity getGalnofenActivity() {
		return galnofenActivity;
	}
}
