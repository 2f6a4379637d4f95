/*
 * Opens the web-view "more apps" takeover by handing requests for the "moreapps" feature to the
 * shared WebviewPlugin flow. setDefaultValues gives the request that feature when none is set, and
 * loadTakeover and isAvailable then accept only that name. Any other feature is rejected through
 * the request's event and callback. Envars default to the "getMoreApps" method, and the web view
 * is made scrollable with method invocation on.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin(version = "5.7.2", preload = true)
public class MoreappsPlugin extends WebviewPlugin implements TakeoverPlugin,
		galnofen.android.impl.plugin.interfaces.Plugin, ActivityLifecycleCallback, SystemPlugin {

	/**
	 * Must run before loadTakeover or isAvailable, which call equals on the feature and would
	 * throw on null.
	 */
	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature("moreapps");
		}
		return takeoverRequest;
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature().equals("moreapps")) {
			super.loadTakeover(takeoverRequest);
		} else {
			// A feature other than "moreapps" is recorded on the request's event and reported
			// through onFailTakeover, so the caller still gets a failure callback.
			TakeoverException exception = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, takeoverRequest.getFeature());
			takeoverRequest.getTakeoverEvent().addException(exception);
			takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), exception);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		if (takeoverRequest.getFeature().equals("moreapps")) {
			return super.isAvailable(takeoverRequest);
		} else {
			return false;
		}
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		// Supplies the method name that the WebviewPlugin base uses unless envars override it.
		return new JSONObject().put("method", "getMoreApps");
	}

	@Override
	public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
		final GalnofenWebViewConfiguration galnofenWebViewConfiguration = super.getGalnofenWebviewConfiguration();
		galnofenWebViewConfiguration.getGalnofenViewStyle().setScrollable(true);
		galnofenWebViewConfiguration.setUseMethodInvocation(true);
		return galnofenWebViewConfiguration;
	}

	@Override
	public void init() {
		
	}

	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
		// The first availability flag is true only when the device is online and the plugin is
		// enabled.
		boolean galnofen = this.getGalnofenContext().isOnline() && this.isEnabled();
		return new TakeoverAvailability(galnofen, true);
	}


}
