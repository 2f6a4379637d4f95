/*
 * Runs a takeover load through the selector's plugins one at a time and acts as the
 * TakeoverListener that each plugin reports to. A plugin that is unavailable, throws, or reports a
 * load failure causes retryNext(). Success and dismissal are forwarded to the caller's listener
 * through runOnHandler, and failedParentListener reports the final failure the same way.
 */
package galnofen.android.core.mediation;

import android.app.Activity;

import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

public class TakeoverMediation extends Mediation<TakeoverPlugin> implements TakeoverListener {
    private final static Logger log = new Logger(TakeoverMediation.class);
    private final TakeoverListener listener;
    private final Activity activity;
    private final String zone;

    public TakeoverMediation(PluginManager pluginManager,
                             Selector selector,
                             String zone,
                             TakeoverListener listener,
                             Activity activity) {
        super(pluginManager, selector);
        this.listener = listener;
        this.activity = activity;
        this.zone = zone;
    }

    @Override
    protected void callPlugin(TakeoverPlugin plugin, String pluginName) {
        try {
            // the availability check and log use an empty name, the load call gets the original one
            String checkedName = pluginName != null ? pluginName : "";

            // Passing this as the listener routes the plugin's result back into the callbacks
            // below, so a reported failure also moves on to the next plugin.
            if (plugin.isAvailable(zone, checkedName))
                plugin.loadTakeover(zone, pluginName, this, activity);
            else {
                log.d("not ava. %s : %s", zone, checkedName);
                retryNext();
            }
        } catch (Throwable e) {
            retryNext();
        }
    }

    @Override
    public void didFailedToLoadTakeover() {
        retryNext();
    }

    @Override
    public void didFinishedLoadingTakeover() {
        runOnHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        // An exception from the caller's listener is logged as a warning and goes
                        // no further; the dismiss and failure forwards have no such guard.
                        try {
                            listener.didFinishedLoadingTakeover();
                        } catch (Exception e) {
                            log.w(e);
                        }
                    }
                }
        );
    }

    @Override
    public void onDismissTakeover() {
        runOnHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onDismissTakeover();
                    }
                }
        );
    }

    @Override
    protected void failedParentListener() {
        runOnHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.didFailedToLoadTakeover();
                    }
                }
        );
    }

    @Override
    public boolean shouldShowTakeover() {
        // Answered directly on the calling thread rather than through runOnHandler, because the
        // plugin needs the boolean result.
        return listener.shouldShowTakeover();
    }
}
