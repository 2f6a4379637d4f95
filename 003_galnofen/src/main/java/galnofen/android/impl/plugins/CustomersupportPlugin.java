/*
 * Webview takeover plugin that serves only the "userfeedback" feature. A request without a feature
 * is set to "userfeedback". Any other feature is rejected through the request's own callback, and
 * "userfeedback" requests are loaded and checked by WebviewPlugin.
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

@ChildSafe
@Plugin (preload=true, version = "5.7.2")
public class CustomersupportPlugin extends WebviewPlugin implements TakeoverPlugin,
    galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin {

    @Override
    public TakeoverRequest setDefaultValues(final TakeoverRequest takeoverRequest) {

        // Only a missing feature is filled in; an explicit feature is left unchanged, even when it
        // is unsupported.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("userfeedback");
        }
        return takeoverRequest;
    }

    @Override
    public void loadTakeover(final TakeoverRequest takeoverRequest) {

        if (takeoverRequest.getFeature().equals("userfeedback")) {
            super.loadTakeover(takeoverRequest);
        } else {
            // An unsupported feature is not thrown: the exception is added to the takeover event
            // and passed to onFailTakeover.
            TakeoverException e = ExceptionManager.newException(TakeoverFeatureNotSupportedException.class,
                takeoverRequest.getFeature());
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onFailTakeover(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {

        // Unsupported features are reported unavailable without asking WebviewPlugin.
        return takeoverRequest.getFeature().equals("userfeedback") ? super.isAvailable(takeoverRequest) : false;
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        // The "method" envar defaults to getUserFeedbackPage.
        return new JSONObject().put("method", "getUserFeedbackPage");
    }

    @Override
    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        GalnofenWebViewConfiguration galnofenWebViewConfiguration = super.getGalnofenWebviewConfiguration();
        // The page is made scrollable and method invocation is turned on, on top of the base
        // webview configuration.
        galnofenWebViewConfiguration.getGalnofenViewStyle().setScrollable(true);
        galnofenWebViewConfiguration.setUseMethodInvocation(true);
        return galnofenWebViewConfiguration;
    }

    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {

        // Weight is 1 only when the device is online and the plugin is enabled, otherwise 0; the
        // second argument is always true.
        int weight = (this.getGalnofenContext().isOnline() && this.isEnabled()) ? 1 : 0;
        return new TakeoverAvailability(weight, true);
    }
}
