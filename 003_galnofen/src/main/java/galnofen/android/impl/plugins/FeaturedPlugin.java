/*
 * Serves takeovers for the single feature value "featured" through the web view machinery of
 * WebviewPlugin. setDefaultValues fills in that feature when a request has none. loadTakeover and
 * isAvailable then pass only such requests on to the superclass, and fail or refuse every other
 * feature. The web view it configures is non-scrollable and uses method invocation, and its
 * default envars name the method "getFeatured".
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 */
@ChildSafe
@Plugin(preload = true, version = "5.7.2")
public class FeaturedPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {

	

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest request) {
		// A request with no feature is claimed as "featured", so loadTakeover and isAvailable,
		// which call equals on the feature, see a non-null value once this has run.
		if (request.getFeature() == null) {
			request.setFeature("featured");
		}
		return request;
	}

	@Override
	public void loadTakeover(TakeoverRequest request) {

		// Any other feature is not loaded; the failure is recorded on the takeover event first and
		// then reported to the callback.
		if (request.getFeature().equals("featured")) {
			super.loadTakeover(request);

		} else {
			TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class, request.getFeature());
			request.getTakeoverEvent().addException(e);
			request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
		}
	}

	@Override
	public boolean isAvailable(TakeoverRequest request) {
		if (request.getFeature().equals("featured")) {
			return super.isAvailable(request);
		}
		return false;
	}
    
    @Override
    public JSONObject getDefaultEnvars() throws JSONException{
    	return new JSONObject().put("method", "getFeatured");
    }
    
    @Override
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        GalnofenWebViewConfiguration galnofenWebViewConfiguration = super.getGalnofenWebviewConfiguration();
        galnofenWebViewConfiguration.getGalnofenViewStyle().setScrollable(false);
        galnofenWebViewConfiguration.setUseMethodInvocation(true);
        return galnofenWebViewConfiguration;
    }

	@Override
	public TakeoverAvailability getAvailability(TakeoverRequest request) {
		// Availability here depends only on connectivity and the enabled flag, not on the
		// requested feature.
		boolean isAvailable = getGalnofenContext().isOnline() && isEnabled();
		return new TakeoverAvailability(isAvailable, true);
	}
}
