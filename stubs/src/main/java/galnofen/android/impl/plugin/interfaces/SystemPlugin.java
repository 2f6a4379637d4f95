// Stand-in for the bundled SDK's core: marker of the SDK's own feature plugins.
package galnofen.android.impl.plugin.interfaces;

public interface SystemPlugin {
}
