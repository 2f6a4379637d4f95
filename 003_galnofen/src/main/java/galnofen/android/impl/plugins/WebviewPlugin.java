/*
 * Serves takeovers by building a web view configuration from the current envars and passing the
 * request to WebViewHandler along with shared services. init registers the style and dismiss
 * method handlers through static fields, so later instances in the same process do not register
 * them again. When the configuration asks for an API method, loadTakeover first registers a stub
 * API handler under that method name. Availability depends only on being online, plus being
 * enabled in getAvailability.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiRequest;
import galnofen.android.impl.api.ApiResponse;
import galnofen.android.impl.method.handlers.DismissMethodHandler;
import galnofen.android.impl.method.handlers.SetStyleMethodHandler;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugins.webview.WebViewHandler;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

@ChildSafe
@Plugin(version = "5.7.2")
public class WebviewPlugin
extends BasePlugin
implements TakeoverPlugin,
galnofen.android.impl.plugin.interfaces.Plugin {
    protected static final String BASEURL_KEY = "baseUrl";
    /**
     * Static and shared by every instance. init's null checks make registration happen once per
     * process.
     */
    private static SetStyleMethodHandler setStyleMethodHandler;
    private static DismissMethodHandler dismissMethodHandler;
    private Logger LOGGER = new Logger(WebviewPlugin.class);

    @Override
    public void init() {
        if (setStyleMethodHandler == null) {
            setStyleMethodHandler = new SetStyleMethodHandler(this.getGalnofenServices());
            this.getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(setStyleMethodHandler);
        }
        if (dismissMethodHandler == null) {
            dismissMethodHandler = new DismissMethodHandler(this.getGalnofenServices());
            this.getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(dismissMethodHandler);
        }
    }

    @Override
    public void loadTakeover(TakeoverRequest takeoverRequest) {
        GalnofenWebViewConfiguration config = this.getGalnofenWebviewConfiguration();
        // A null method throws before any API handler or web view handler is created.
        if (config.getMethod() == null) {
            throw new IllegalArgumentException("method can not be null");
        }
        if (config.shouldUseApiMethod()) {
            // Runs on every loadTakeover whose configuration uses an API method, so the registry
            // gets a new handler on each call.
            this.registerApiHandler(config.getMethod());
        }
        new WebViewHandler(takeoverRequest, config, this.getCallbackCenter(), this.getGalnofenServices().getApiManager(), this.getGalnofenServices().getMethodHandlerRegistry(), this.getGalnofenServices().getDownloadManager()).load();
    }

    private void registerApiHandler(final String apiMethod) {
        // The stub accepts every request, does nothing when handling one, reports ApiError.None
        // and returns an empty message.
        ApiHandler apiHandler = new ApiHandler(){

            @Override
            public String getApiMethod() {
                return apiMethod;
            }

            @Override
            public boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse) {
                return true;
            }

            @Override
            public void handleRequest(ApiRequest apiRequest) {
            }

            @Override
            public ApiResponse.ApiError getHandleError() {
                return ApiResponse.ApiError.None;
            }

            @Override
            public String getHandleMessage() {
                return "";
            }

        };
        this.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(apiHandler);
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        return this.getGalnofenContext().isOnline();
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        return takeoverRequest;
    }

    @Override
    public TakeoverAvailability getAvailability(TakeoverRequest takeoverRequest) {
        // The second argument is always false because this plugin keeps no preloaded content.
        int available = this.getGalnofenContext().isOnline() && this.isEnabled() ? 1 : 0;
        return new TakeoverAvailability(available, false);
    }

    public GalnofenWebViewConfiguration getGalnofenWebviewConfiguration() {
        // A new configuration is built on each call, so envars changes apply to the next load.
        GalnofenWebViewConfiguration galnofenWebViewConfiguration = new GalnofenWebViewConfiguration(this.getEnvars());
        galnofenWebViewConfiguration.setUrlStringInterpolation(this.getInterpolation());
        return galnofenWebViewConfiguration;
    }

}
