// Stand-in for the bundled SDK's core: plugins told when envars are loaded or updated.
package galnofen.android.impl.plugin.callbacks;

public interface EnvarsLifecycleCallback {

    void onEnvarsLoad();

    void onEnvarsUpdate();
}
