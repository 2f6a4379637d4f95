// Stand-in for the bundled SDK's core: base of the push plugins (registration kept up once the app asked for it; opened notifications).
package galnofen.android.impl.plugins;

import android.app.Activity;
import android.content.Intent;

import galnofen.android.impl.plugin.BaseSystemPlugin;
import galnofen.android.impl.util.Logger;
import galnofen.android.pushnotification.OpenPushNotificationCallback;
import galnofen.android.pushnotification.impl.plugin.interfaces.PushNotificationPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePushNotificationPlugin extends BaseSystemPlugin implements PushNotificationPlugin {

    /** Extra of the intent a push notification opens the app with: the push data as JSON text. */
    public static final String EXTRA_PUSH_DATA = "galnofen.push.data";
    private static final String KEY_REQUESTED = "registrationRequested";
    private static final Logger LOGGER = new Logger(BasePushNotificationPlugin.class);

    /** The app asked for push: register now and keep the registration up from then on. */
    public void registerDevice() {
        save(KEY_REQUESTED, "true");
        register();
    }

    protected void autoRegister() {
        if (shouldAutoRegister()) {
            register();
        }
    }

    protected boolean shouldAutoRegister() {
        return has(KEY_REQUESTED);
    }

    protected void handlePendingIntentFromNotification(Intent intent, Activity activity) {
        String data = intent != null ? intent.getStringExtra(EXTRA_PUSH_DATA) : null;
        if (data != null) {
            intent.removeExtra(EXTRA_PUSH_DATA);
            try {
                getCallbackCenter().getCallback(OpenPushNotificationCallback.class).onOpenPushNotification(new JSONObject(data));
            } catch (JSONException e) {
                LOGGER.w("Bad push data " + data, e);
            }
        }
    }
}
