// Stand-in for the bundled SDK's public API: the push backend.
package galnofen.android.pushnotification;

public enum PushNotificationServiceProvider {
    GoogleCloudMessaging
}
