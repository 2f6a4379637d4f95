/*
 * Reports the outcome of one AdColony ad attempt to the callback of the takeover request it was
 * created for. When an attempt finishes, it clears the plugin's showing flag. It then reports a
 * failure for no fill or an unshown ad, or otherwise a dismissal with the completion state.
 */
package galnofen.android.impl.plugins;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;

class AdcolonyTakeoverListener implements AdColonyAdListener {
	final AdcolonyPlugin adcolonyPlugin;
	final TakeoverRequest takeoverRequest;

	AdcolonyTakeoverListener(AdcolonyPlugin adcolonyPlugin, TakeoverRequest takeoverRequest) {
		this.adcolonyPlugin = adcolonyPlugin;
		this.takeoverRequest = takeoverRequest;
	}

	public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
		AdcolonyPlugin.getLogger().d("onAdColonyAdAttemptFinished");
		// The flag is cleared before any outcome is checked, so it is reset on the failure paths
		// as well as on success.
		AdcolonyPlugin.getShowingFlag(this.adcolonyPlugin).set(false);
		if (adColonyAd.noFill()) {
			TakeoverException e = ExceptionManager.newException(TakeoverException.class,
					"AdColony ad has no fill");
			// The exception is added to the event before onFailTakeover, so the callback sees it
			// in the event's exceptions.
			this.takeoverRequest.getTakeoverEvent().addException(e);
			this.takeoverRequest.getCallback().onFailTakeover(this.takeoverRequest.getTakeoverEvent(), e);
			return;
		}
		if (adColonyAd.notShown()) {
			TakeoverException e = ExceptionManager.newException(TakeoverException.class,
					"AdColony ad was not shown");
			this.takeoverRequest.getTakeoverEvent().addException(e);
			this.takeoverRequest.getCallback().onFailTakeover(this.takeoverRequest.getTakeoverEvent(), e);
			return;
		}
		// Completed is true only when the ad was not skipped, so a skipped ad is still reported as
		// dismissed but with completed set to false.
		this.takeoverRequest.getTakeoverEvent().setCompleted(!adColonyAd.skipped());
		this.takeoverRequest.getCallback().onDismissTakeover(this.takeoverRequest.getTakeoverEvent());
	}

	public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
		AdcolonyPlugin.getLogger().d("onAdColonyAdStarted");
	}
}
