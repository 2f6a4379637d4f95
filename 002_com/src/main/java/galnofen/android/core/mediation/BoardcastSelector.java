/*
 * Hands out, one per call, the names of the plugins that were active when the selector was built,
 * so a mediation run visits each of them once.
 */
package galnofen.android.core.mediation;

import java.util.LinkedList;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.Plugin;

public class BoardcastSelector<T extends Plugin> implements Selector {
    private final LinkedList<Plugin> plugins;

    public BoardcastSelector(PluginManager pluginManager, Class<T> cls) {
        this.plugins = new LinkedList<Plugin>(pluginManager.getAllActivePlugin());
    }

    @Override
    public String next() {
        // Returns null once the list is empty, and a plugin with a null name reads the same way to
        // callers that treat null as the end.
        Plugin p = null;
        if (plugins != null && plugins.size() > 0)
            p = plugins.remove(0);

        return p != null ? p.getName() : null;
    }
}
