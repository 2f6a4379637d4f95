// Stand-in for the bundled SDK's public API: registers the device with the push plugins; the answer goes to RegisterPushNotificationCallback.
package galnofen.android.pushnotification;

import java.util.List;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugins.BasePushNotificationPlugin;

public class RegisterPushNotificationCommand {

    RegisterPushNotificationCommand() {
    }

    public void execute() {
        GalnofenCore core = GalnofenCore.get();
        List<BasePushNotificationPlugin> plugins = core.getPlugins(BasePushNotificationPlugin.class);
        for (BasePushNotificationPlugin plugin : plugins) {
            plugin.registerDevice();
        }
        if (plugins.isEmpty()) {
            core.getCallbackCenter().getCallback(RegisterPushNotificationCallback.class).onRegisterPushNotification(null, null,
                    ExceptionManager.newException(PushNotificationException.class, "No push notification plugin"));
        }
    }
}
