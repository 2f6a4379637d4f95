/*
 * Forwards one Activity lifecycle callback to each active plugin in turn, passing the Activity
 * and, for activity results, the request code, result code and data from the params. execute()
 * pulls the next plugin name from the selector, and callPlugin runs the callback and then calls
 * execute() again. The chain therefore recurses once per plugin until the selector returns null.
 * Callbacks run on the calling thread unless setThreaded(true) sends them to the executor.
 */
package galnofen.android.core.mediation;

import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.mediation.lifecycle.ActivityResultLifecycleParams;
import galnofen.android.core.mediation.lifecycle.LifecycleParams;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.util.Logger;

public class LifecycleBoardcaster extends Mediation<Plugin> {
    private final static Logger log = new Logger(LifecycleBoardcaster.class);
    private final LifecycleParams params;
    private final Lifecycle cycle;
    /**
     * False by default, so callbacks run inline in plugin order and each one finishes before the
     * next plugin is picked.
     */
    private boolean threaded = false;
    protected final ThreadPoolExecutor executor;

    public LifecycleBoardcaster(PluginManager pluginManager, ThreadPoolExecutor executor, Lifecycle cycle, LifecycleParams params) {
        super(
                pluginManager,
                new BoardcastSelector<Plugin>(
                        pluginManager,
                        Plugin.class
                )
        );
        this.executor = executor;
        this.cycle = cycle;
        this.params = params;
    }

    @Override
    protected void failedParentListener() {

    }

    @Override
    protected void callPlugin(final Plugin plugin, final String pluginName) {
        Runnable r = new Runnable() {
            public void run() {
                switch (cycle) {
                    case onStart:
                        plugin.onStart(params.getActivity());
                        break;
                    case onStop:
                        plugin.onStop(params.getActivity());
                        break;
                    case onCreate:
                        plugin.onCreate(params.getActivity());
                        break;
                    case onPause:
                        plugin.onPause(params.getActivity());
                        break;
                    case onResume:
                        plugin.onResume(params.getActivity());
                        break;
                    case onDestroy:
                        plugin.onDestroy(params.getActivity());
                        break;
                    case onRestart:
                        plugin.onRestart(params.getActivity());
                        break;
                    case onActivityResult:
                        // Only valid when the params were built as ActivityResultLifecycleParams;
                        // any other type throws ClassCastException here.
                        ActivityResultLifecycleParams arparams = (ActivityResultLifecycleParams) params;
                        plugin.onActivityResult(
                                arparams.getActivity(),
                                arparams.getRequestCode(),
                                arparams.getResultCode(),
                                arparams.getData()
                        );
                        break;
                    // Any other stage calls nothing, but the chain still moves on to the next
                    // plugin.
                    default:
                        break;
                }
            }
        };
        // Inline, an exception from the plugin leaves this method before execute() is reached, so
        // it surfaces in the enclosing execute() try, which calls retryNext(); threaded, the
        // exception stays on the executor thread and the chain goes on.
        if (threaded) this.executor.execute(r);
        else r.run();

        execute();
    }

    public void execute() {
        String selectedPlugin = selector.next();
        log.v(cycle.toString() + " for:" + selectedPlugin);

        // Null means the selector has run out; failedParentListener is empty here, so returning
        // simply ends the broadcast.
        if (selectedPlugin == null) {
            failedParentListener();
            return;
        }
        try {
            // Nested inside the previous plugin's callPlugin, so the stack grows by a few frames
            // for every plugin visited.
            callPlugin(selectedPlugin);
        } catch (Throwable e) {
            retryNext();
        }
    }

    public void setThreaded(boolean b) {
        this.threaded = b;
    }
}
