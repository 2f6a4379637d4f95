// Stand-in for the bundled SDK's core: the event actions the server configures (chain an event, show takeovers, show a banner).
package galnofen.android.impl.method.handlers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.appevent.AppEvents;
import galnofen.android.bannerad.impl.BannerAdFlow;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.method.RoutedMethodHandler;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.takeover.impl.TakeoverFlow;

import org.json.JSONObject;

public class ActionMethodHandler implements RoutedMethodHandler {

    public static final String[] METHODS = { "reportEvent", "showTakeover", "showBannerAd" };
    private final String method;
    private final GalnofenServices services;

    public ActionMethodHandler(String method, GalnofenServices services) {
        this.method = method;
        this.services = services;
    }

    @Override
    public String getMethodName() {
        return method;
    }

    // Actions can come from any thread (app events are logged on their own thread): run them on the main looper.
    @Override
    public void handle(final Map<String, Object> params, String eventName) {
        final String event = eventName != null ? eventName : method;
        services.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (method.equals("reportEvent")) {
                    Map<String, String> data = new HashMap<String, String>();
                    Object cargo = params.get("cargo");
                    if (cargo instanceof JSONObject) {
                        for (Iterator<String> it = ((JSONObject) cargo).keys(); it.hasNext();) {
                            String key = it.next();
                            data.put(key, ((JSONObject) cargo).optString(key));
                        }
                    }
                    AppEvents.report(String.valueOf(params.get("eventName")), services.getActivityLifecycleHandler().getCurrentActivity())
                            .setParameters(data).execute();
                } else if (method.equals("showTakeover")) {
                    new TakeoverFlow(event, JsonHelper.objects(params.get("takeovers"))).start();
                } else {
                    new BannerAdFlow(event, JsonHelper.objects(params.get("bannerAds")), Boolean.TRUE.equals(params.get("delay"))).start();
                }
            }
        });
    }
}
