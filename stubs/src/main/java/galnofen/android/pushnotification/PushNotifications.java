// Stand-in for the bundled SDK's public API: push notification commands.
package galnofen.android.pushnotification;

public class PushNotifications {

    public static RegisterPushNotificationCommand registerDevice() {
        return new RegisterPushNotificationCommand();
    }
}
