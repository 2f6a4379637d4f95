// Stand-in for the bundled SDK's public API: the GCM client is not ready.
package galnofen.android.pushnotification.google;

import galnofen.android.pushnotification.PushNotificationException;

public class GCMClientNotReadyException extends PushNotificationException {

    public GCMClientNotReadyException(String message) {
        super(message);
    }
}
