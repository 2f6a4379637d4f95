// Stand-in for the bundled SDK's core: the takeover engine; tries the takeovers configured for an app event in turn until one shows.
package galnofen.android.takeover.impl;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.takeover.TakeoverAvailability;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONObject;

public class TakeoverFlow implements TakeoverCallback {

    private static final Logger LOGGER = new Logger(TakeoverFlow.class);
    private final List<JSONObject> candidates;
    private final TakeoverEvent event;
    private final TakeoverCallback game;
    private int next;
    private boolean ended;

    public TakeoverFlow(String eventName, List<JSONObject> candidates) {
        GalnofenCore core = GalnofenCore.get();
        this.candidates = candidates;
        this.event = new TakeoverEvent(eventName, core.getActivityLifecycleHandler().getCurrentActivity());
        this.game = core.getCallbackCenter().getCallback(TakeoverCallback.class);
    }

    /**
     * The takeovers {plugin, feature, param} named by the "showTakeover" actions configured for an
     * app event in the appevent plugin's "events" envars.
     */
    public static List<JSONObject> candidates(String eventName) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject envars = GalnofenCore.get().getEnvars("appevent");
        for (JSONObject action : JsonHelper.objects(JsonHelper.traverse(envars, "events", eventName).asJSONArray())) {
            if ("showTakeover".equals(action.optString("method"))) {
                list.addAll(JsonHelper.objects(JsonHelper.traverse(action, "params", "takeovers").asJSONArray()));
            }
        }
        return list;
    }

    public static TakeoverAvailability checkAvailability(String eventName) {
        int count = 0;
        boolean cached = false;
        TakeoverEvent event = new TakeoverEvent(eventName, null);
        for (JSONObject c : candidates(eventName)) {
            TakeoverPlugin plugin = GalnofenCore.get().getPlugin(c.optString("plugin"), TakeoverPlugin.class);
            if (plugin != null) {
                try {
                    TakeoverAvailability a = plugin.getAvailability(request(plugin, c, event, null));
                    count += a.getAvailableCount();
                    cached |= a.isCached();
                } catch (RuntimeException e) {
                    LOGGER.w("No availability from " + c, e);
                }
            }
        }
        return new TakeoverAvailability(count, cached);
    }

    private static TakeoverRequest request(TakeoverPlugin plugin, JSONObject c, TakeoverEvent event, TakeoverCallback callback) {
        return plugin.setDefaultValues(new TakeoverRequest(c.optString("feature", null), c.optString("param", null), event, new TakeoverResponse(), callback));
    }

    public void start() {
        game.onStartTakeoverRequest(event);
        tryNext();
    }

    // A plugin reports through this flow: a failure moves on to the next takeover, a dismiss ends the request.
    private void tryNext() {
        while (next < candidates.size()) {
            JSONObject c = candidates.get(next++);
            event.setLast(next == candidates.size());
            TakeoverPlugin plugin = GalnofenCore.get().getPlugin(c.optString("plugin"), TakeoverPlugin.class);
            if (plugin == null) {
                continue;
            }
            TakeoverException failure;
            try {
                TakeoverRequest request = request(plugin, c, event, this);
                if (plugin.isAvailable(request)) {
                    plugin.loadTakeover(request);
                    return;
                }
                failure = ExceptionManager.newException(TakeoverException.class, c.optString("plugin") + ": no " + request.getFeature() + " available");
            } catch (RuntimeException e) {
                failure = ExceptionManager.wrapException(TakeoverException.class, e);
            }
            event.addException(failure);
            game.onFailTakeover(event, failure);
        }
        end();
    }

    private void end() {
        if (!ended) {
            ended = true;
            game.onEndTakeoverRequest(event);
        }
    }

    @Override
    public void onStartTakeoverRequest(TakeoverEvent takeoverEvent) {
        game.onStartTakeoverRequest(takeoverEvent);
    }

    @Override
    public void onLoadTakeover(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse) {
        if (!ended) {
            game.onLoadTakeover(takeoverEvent, takeoverResponse);
        }
    }

    @Override
    public void onDismissTakeover(TakeoverEvent takeoverEvent) {
        if (!ended) {
            event.setLast(true);
            game.onDismissTakeover(takeoverEvent);
            end();
        }
    }

    @Override
    public void onFailTakeover(TakeoverEvent takeoverEvent, GalnofenException galnofenException) {
        if (!ended) {
            game.onFailTakeover(takeoverEvent, galnofenException);
            tryNext();
        }
    }

    @Override
    public void onEndTakeoverRequest(TakeoverEvent takeoverEvent) {
        end();
    }
}
