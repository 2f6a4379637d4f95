// Stand-in for the bundled SDK's public API: no GCM sender id is configured.
package galnofen.android.pushnotification.google;

import galnofen.android.pushnotification.PushNotificationException;

public class SenderIdNotFoundException extends PushNotificationException {

    public SenderIdNotFoundException(String message) {
        super(message);
    }
}
