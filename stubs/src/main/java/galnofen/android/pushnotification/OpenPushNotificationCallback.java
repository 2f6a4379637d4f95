// Stand-in for the bundled SDK's public API: the user opened a push notification.
package galnofen.android.pushnotification;

import galnofen.android.Callback;

import org.json.JSONObject;

public interface OpenPushNotificationCallback extends Callback {

    void onOpenPushNotification(JSONObject data);
}
