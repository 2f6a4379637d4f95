/*
 * Tells every active plugin that the action identified by ppaKey is complete. It queues one
 * actionComplete call per plugin on the executor and moves straight on to the next plugin name.
 */
package galnofen.android.core.mediation;

import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.PpaPlugin;

public class PpaBoardcaster extends Mediation<PpaPlugin> {

    private ThreadPoolExecutor executor;
    private String ppaKey;

    public PpaBoardcaster(PluginManager pluginManager, ThreadPoolExecutor executor) {
        this(
                pluginManager,
                new BoardcastSelector<PpaPlugin>(
                        pluginManager,
                        PpaPlugin.class
                )
        );

        // Only the public constructor sets executor, and callPlugin needs it.
        this.executor = executor;
    }

    @Override
    protected void failedParentListener() {

    }

    protected PpaBoardcaster(PluginManager pluginManager, Selector selector) {
        super(pluginManager, selector);
    }

    @Override
    protected void callPlugin(final PpaPlugin plugin, final String pluginName) {
        this.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // ppaKey is read when the task runs and is passed as is, null included; no
                        // exception is caught here.
                        plugin.actionComplete(ppaKey);
                    }
                }
        );
        execute();
    }

    public void setPpaKey(String actionKey) {
        this.ppaKey = actionKey;
    }
}
