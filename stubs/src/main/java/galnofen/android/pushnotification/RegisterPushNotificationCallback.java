// Stand-in for the bundled SDK's public API: push registration id obtained, or the failure.
package galnofen.android.pushnotification;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;

public interface RegisterPushNotificationCallback extends Callback {

    void onRegisterPushNotification(String registrationId, PushNotificationServiceProvider serviceProvider, GalnofenException exception);
}
