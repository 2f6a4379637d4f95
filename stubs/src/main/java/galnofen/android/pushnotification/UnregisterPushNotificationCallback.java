// Stand-in for the bundled SDK's public API: push unregistration done, or the failure.
package galnofen.android.pushnotification;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;

public interface UnregisterPushNotificationCallback extends Callback {

    void onUnregisterPushNotification(String registrationId, PushNotificationServiceProvider serviceProvider, GalnofenException exception);
}
