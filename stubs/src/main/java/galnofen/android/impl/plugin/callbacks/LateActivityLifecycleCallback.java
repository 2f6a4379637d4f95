// Stand-in for the bundled SDK's core: marker of plugins that take lifecycle calls after their own creation.
package galnofen.android.impl.plugin.callbacks;

public interface LateActivityLifecycleCallback {
}
