// Stand-in for the bundled SDK's core: contract of a push plugin.
package galnofen.android.pushnotification.impl.plugin.interfaces;

public interface PushNotificationPlugin {

    void register();

    void unregister();
}
