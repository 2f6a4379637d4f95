/*
 * Fans an analytics call out to every plugin name the broadcast selector yields, queueing one task
 * per plugin on the shared executor. Callers set either the session flags or the event name and
 * parameters, then call execute(). Each callPlugin queues its task and moves straight on to the
 * next plugin without waiting for that task to finish.
 */
package galnofen.android.core.mediation;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.AnalyticsPlugin;
import galnofen.android.util.Logger;

public class AnalyticsBoardcaster extends Mediation<AnalyticsPlugin> {
    private final static Logger log = new Logger(AnalyticsBoardcaster.class);
    private Context context;
    private String eventName;
    private Map<String, String> param;
    /**
     * startEvent is tested before endEvent, so with both true only logStartSession runs; with both
     * false the call becomes logEvent(eventName, param).
     */
    private boolean startEvent = false, endEvent = false;
    private ThreadPoolExecutor executor;

    public AnalyticsBoardcaster(PluginManager pluginManager, ThreadPoolExecutor executor) {
        this(
                pluginManager,
                new BoardcastSelector<AnalyticsPlugin>(
                        pluginManager,
                        AnalyticsPlugin.class
                )
        );

        // Assigned after the delegating call because this(...) must come first; the protected
        // constructor leaves executor null, and callPlugin needs it set.
        this.executor = executor;
    }

    @Override
    protected void failedParentListener() {

    }

    protected AnalyticsBoardcaster(PluginManager pluginManager, Selector selector) {
        super(pluginManager, selector);
    }

    @Override
    protected void callPlugin(final AnalyticsPlugin plugin, final String pluginName) {
        this.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // The task reads the fields when it runs, not when it is queued, so
                        // setters called after execute() can change what pending tasks send. A
                        // failure in one plugin is logged wrapped in GalnofenException and does
                        // not stop the other tasks.
                        try {
                            if (startEvent) plugin.logStartSession(context);
                            else if (endEvent) plugin.logEndSession(context);
                            else plugin.logEvent(eventName, param);
                        } catch (Throwable e) {
                            log.e(new GalnofenException(e));
                        }
                    }
                }
        );

        execute();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEndEvent(boolean endEvent) {
        this.endEvent = endEvent;
    }

    /**
     * A null or empty name throws GalnofenException and keeps the previous name;
     * MediationManager.logEvent catches this and only logs it, so no event is broadcast.
     */
    public void setEventName(String eventName) throws GalnofenException {
        if (eventName == null || eventName.length() == 0)
            throw new GalnofenException("Event name cannot be empty");

        this.eventName = eventName;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    public void setStartEvent(boolean startEvent) {
        this.startEvent = startEvent;
    }
}
