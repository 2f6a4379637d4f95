/*
 * Opens the web-view offerwall takeover by handing requests for the "offerwall" feature to the
 * shared WebviewPlugin flow. setDefaultValues gives the request that feature when none is set, and
 * loadTakeover and isAvailable then accept only that name. Any other feature is reported as a
 * failed takeover, and isAvailable returns false for it. Envars default to the "getOfferwall"
 * method, and the web view is scrollable with method invocation on.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin(version = "5.7.2", preload = true)
public class OfferwallPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		// Must run before loadTakeover or isAvailable, since both call equals on the feature and a
		// null feature would throw.
		if (takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature("offerwall");
		}
		return takeoverRequest;
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature().equals("offerwall")) {
			super.loadTakeover(takeoverRequest);
		} else {
			// Other features fail with a plain TakeoverException, which is added to the request's
			// event before onFailTakeover is called.
			TakeoverException exception = ExceptionManager.newException(TakeoverException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(exception);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature().equals("offerwall")) {
			return super.isAvailable(takeoverRequest);
		} else {
			return false;
		}
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		return new JSONObject().put("method", "getOfferwall");
	}

	@Override
	public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
		final GalnofenWebViewConfiguration galnofenWebViewConfiguration = super.getGalnofenWebviewConfiguration();
		galnofenWebViewConfiguration.getGalnofenViewStyle().setScrollable(true);
		galnofenWebViewConfiguration.setUseMethodInvocation(true);
		return galnofenWebViewConfiguration;
	}

	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		// The first availability flag is true only while the device is online and the plugin is
		// enabled.
		boolean galnofen = this.getGalnofenContext().isOnline() && this.isEnabled();
		return new TakeoverAvailability(galnofen, true);

	}

}
