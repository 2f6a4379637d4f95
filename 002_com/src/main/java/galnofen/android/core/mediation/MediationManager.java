/*
 * Entry point that turns public SDK calls into one-off mediation or broadcast jobs. Ads and
 * takeovers get a LegacySelector built from the per-zone mediation config, while analytics,
 * lifecycle and PPA calls broadcast to every active plugin. The config is the "mediation" object
 * from Envars, held in an AtomicReference and replaced whole whenever Envars reports a change.
 * Each public method builds a fresh job per call and starts it. Any Exception becomes a debug log,
 * plus the failure callback where a listener was given, so exceptions are not thrown back to the
 * caller.
 */
package galnofen.android.core.mediation;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.mediation.lifecycle.LifecycleParams;
import galnofen.android.core.messages.MessageRequest;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.services.Envars;
import galnofen.android.core.services.EnvarsListener;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * The MediationManager's role is to manage which plugin
 * should be executed by the mediation system.
 * So this class talks to PluginManager, and Selector
 */
public class MediationManager implements EnvarsListener {
    private static final Logger log = new Logger(MediationManager.class);
    private Envars envars;
    /**
     * Starts as an empty object so getMediationConfig works before the first load; readers see
     * either the old or the new object as a whole.
     */
    private AtomicReference<JSONObject> conf = new AtomicReference<JSONObject>(new JSONObject());
    private PluginManager pluginManager;

    public MediationManager(PluginManager pm, Envars envars) {
        this.envars = envars;
        pluginManager = pm;

        // Registered before the first load so later Envars changes also replace conf.
        envars.addListeners(this);

        // Loads the current config at once instead of waiting for the first change notification.
        onEnvarsChange();
    }

    /**
     * getMediationConfig never returns null, so the selector always gets an object, which is empty
     * when the zone has no entry.
     */
    private LegacySelector getSelector(String cat, String zone) throws GalnofenException {
        return new LegacySelector(getMediationConfig(cat, zone));
    }

    public void actionComplete(final String ppaKey) {
        try {
            // The PPA key must be set before execute(), since each plugin task reads it when it
            // runs.
            PpaBoardcaster jobc = new PpaBoardcaster(
                    pluginManager,
                    pluginManager.getPluginContext().getThreadPoolExecutor()
            );
            jobc.setPpaKey(ppaKey);
            jobc.execute();
        } catch (Exception e) {
            log.d(e);
        }
    }

    public void boardcastActivityLifecycle(final Lifecycle cycle, final LifecycleParams params) {
        try {
            // The job is not made threaded here, so each plugin's lifecycle method runs inline on
            // the calling thread.
            LifecycleBoardcaster jobc = new LifecycleBoardcaster(
                    pluginManager,
                    pluginManager.getPluginContext().getThreadPoolExecutor(),
                    cycle,
                    params
            );
            jobc.execute();
        } catch (Exception e) {
            log.d(e);
        }
    }

    public boolean canMediateTakeover(final String zone) {
        // Stays false for a null zone or any failure, because the exception is only logged.
        boolean ret = false;

        try {
            if (zone == null) throw new GalnofenException("zone null");

            ZoneCheck zc = new ZoneCheck(
                    pluginManager,
                    zone,
                    getSelector("takeovers", zone)
            );

            ret = zc.canMediate();
        } catch (Exception e) {
            log.d(e);
        }

        return ret;
    }

    /**
     * @param listener the listener
     * @param types:   type of messages you are looking for
     */
    public void checkMessages(final MessagesListener listener, MessageType... types) {
        try {
            if (listener == null) throw new GalnofenException("Messagelistener null");
            // A null or empty types array throws before any request is made; the listener then
            // gets onMessagesFailed with the wrapped exception.
            if (types == null || types.length < 1) throw new GalnofenException("message types not specify");

            MessageRequest mr = new MessageRequest(
                    pluginManager.getPluginContext().getGalnofenServices(),
                    pluginManager.getPluginContext().getGalnofenContext(),
                    listener,
                    types
            );

            mr.start();
        } catch (Exception e) {
            log.d(e);
            // Guarded because a null listener is itself one of the caught failures.
            if (listener != null) listener.onMessagesFailed(new GalnofenException(e));
        }
    }

    /**
     * Looks up conf[category][key]: with conf {"ads":{"home":{...}}}, ("ads","home") returns the
     * inner object, while ("ads","other") or an unknown category returns a new empty object.
     */
    public JSONObject getMediationConfig(String category, String key) {
        JSONObject plugins = conf.get().optJSONObject(category);
        JSONObject config = null;

        if (plugins != null) config = plugins.optJSONObject(key);

        if (config == null) config = new JSONObject();

        return config;
    }

    public void loadAd(final BannerSize size, final String zone, final AdListener listener, final Activity activity) {
        try {
            // Checks run in the order activity, listener, zone; for example, a null zone with a
            // valid listener reports onBannerFailed("zone null"), while a null listener gets no
            // callback at all.
            if (activity == null) throw new GalnofenException("activity null");
            if (listener == null) throw new GalnofenException("adlistener null");
            if (zone == null) throw new GalnofenException("zone null");

            AdMediation ad = new AdMediation(
                    pluginManager,
                    getSelector("ads", zone),
                    size,
                    zone,
                    listener,
                    activity
            );

            ad.execute();
        } catch (Exception e) {
            log.d(e);
            if (listener != null) listener.onBannerFailed(e.getMessage());
        }
    }

    public void loadTakeover(final String zone, final TakeoverListener listener, final Activity activity) {
        try {
            if (activity == null) throw new GalnofenException("activity null");
            if (listener == null) throw new GalnofenException("adlistener null");
            if (zone == null) throw new GalnofenException("zone null");

            TakeoverMediation takeover = new TakeoverMediation(
                    pluginManager,
                    getSelector("takeovers", zone),
                    zone,
                    listener,
                    activity
            );

            takeover.execute();
        } catch (Exception e) {
            log.d(e);
            // Failures before the job starts use the same didFailedToLoadTakeover callback that
            // the mediation uses when no plugin succeeds.
            if (listener != null) listener.didFailedToLoadTakeover();
        }
    }

    public void logEvent(final String eventName) {
        // An empty map rather than null is passed, so plugins receive a parameter map even for
        // bare events.
        logEvent(eventName, new HashMap<String, String>());
    }

    public void logEvent(final String eventName, final Map<String, String> param) {
        try {
            AnalyticsBoardcaster jobc = new AnalyticsBoardcaster(
                    pluginManager,
                    pluginManager.getPluginContext().getThreadPoolExecutor()
            );
            // Throws for a null or empty name, so nothing is broadcast and the failure is only
            // logged.
            jobc.setEventName(eventName);
            jobc.setParam(param);
            jobc.execute();
        } catch (Exception e) {
            log.d(e);
        }
    }

    public void logSession(final Context context, final boolean isStart) {
        try {
            AnalyticsBoardcaster jobc = new AnalyticsBoardcaster(
                    pluginManager,
                    pluginManager.getPluginContext().getThreadPoolExecutor()
            );
            jobc.setContext(context);
            // Only one flag is set per job: isStart true sets startEvent and false sets endEvent,
            // so the tasks call logStartSession or logEndSession respectively.
            if (isStart) jobc.setStartEvent(isStart);
            else jobc.setEndEvent(true);
            jobc.execute();
        } catch (Exception e) {
            log.d(e);
        }
    }

    @Override
    public void onEnvarsChange() {
        JSONObject json = envars.getJson("mediation");
        // A missing "mediation" entry resets conf to an empty object rather than keeping the old
        // config, so every lookup then yields an empty config.
        conf.set(json==null?new JSONObject():json);
    }
}
