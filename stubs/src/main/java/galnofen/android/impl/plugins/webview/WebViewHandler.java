// Stand-in for the bundled SDK's core: shows a webview takeover in a dialog; pages are not fetched (no network), so it opens empty.
package galnofen.android.impl.plugins.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.DownloadManager;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.method.handlers.WebViewHost;
import galnofen.android.impl.ui.GalnofenWebViewConfiguration;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHandler implements WebViewHost {

    private final TakeoverRequest request;
    private final GalnofenWebViewConfiguration configuration;
    private final ApiManager apiManager;
    private final MethodHandlerRegistry registry;
    private Dialog dialog;
    private WebView webView;

    public WebViewHandler(TakeoverRequest request, GalnofenWebViewConfiguration configuration, CallbackCenter callbackCenter, ApiManager apiManager,
            MethodHandlerRegistry registry, DownloadManager downloadManager) {
        this.request = request;
        this.configuration = configuration;
        this.apiManager = apiManager;
        this.registry = registry;
    }

    /** The page is announced to the server through the configured API method, unless a URL is configured. */
    public void load() {
        request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());
        Activity activity = request.getTakeoverEvent().getActivity();
        if (!request.getTakeoverResponse().isShowBuiltInView() || activity == null) {
            fail(ExceptionManager.newException(TakeoverShowNotCalledException.class));
            return;
        }
        try {
            if (configuration.shouldUseApiMethod()) {
                apiManager.execute(configuration.getMethod(), new JSONObject().put("feature", request.getFeature()).putOpt("param", request.getParam()));
            }
        } catch (Exception e) {
            fail(ExceptionManager.wrapException(TakeoverException.class, e));
            return;
        }
        webView = new WebView(activity);
        if (configuration.isUseMethodInvocation()) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(this, "galnofen");
        }
        setScrollable(configuration.getGalnofenViewStyle().isScrollable());
        webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
        dialog = new Dialog(activity);
        dialog.setTitle(configuration.getMethod());
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                registry.setWebViewHost(null);
                request.getCallback().onDismissTakeover(request.getTakeoverEvent());
            }
        });
        registry.setWebViewHost(this);
        dialog.show();
    }

    /** Web content calls galnofen.invoke(method, paramsJson), routed like any named method. */
    @JavascriptInterface
    public void invoke(String method, String params) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject(params != null ? params : "{}");
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            String key = it.next();
            map.put(key, json.get(key));
        }
        MethodRouter.route(method, map, registry);
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void setStyle(JSONObject style) {
        if (style.has("scrollable")) {
            setScrollable(style.optBoolean("scrollable"));
        }
    }

    private void setScrollable(boolean scrollable) {
        webView.setVerticalScrollBarEnabled(scrollable);
        webView.setHorizontalScrollBarEnabled(scrollable);
    }

    private void fail(TakeoverException e) {
        request.getTakeoverEvent().addException(e);
        request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
    }
}
