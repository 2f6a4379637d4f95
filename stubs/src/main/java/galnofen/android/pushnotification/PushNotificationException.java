// Stand-in for the bundled SDK's public API: push (un)registration failed.
package galnofen.android.pushnotification;

import galnofen.android.GalnofenException;

public class PushNotificationException extends GalnofenException {

    public PushNotificationException(String message) {
        super(message);
    }
}
