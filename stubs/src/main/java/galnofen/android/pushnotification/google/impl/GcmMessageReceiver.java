// Stand-in for the bundled SDK's core: receives GCM pushes; a "message" goes to messaging, a "text" becomes a notification that opens the app.
package galnofen.android.pushnotification.google.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;

import galnofen.android.impl.plugins.BasePushNotificationPlugin;
import galnofen.android.messaging.impl.MessageCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "galnofen";

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject data = new JSONObject();
        Bundle extras = intent.getExtras();
        try {
            for (String key : extras != null ? extras.keySet() : new HashSet<String>()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
            if (data.has("message") && MessageCenter.get() != null) {
                MessageCenter.get().deliver(new JSONObject(data.getString("message")));
            }
        } catch (JSONException e) {
            Log.w(CHANNEL, "Bad push " + data, e);
        }
        if (data.has("text")) {
            notify(context, data);
        }
    }

    private static void notify(Context context, JSONObject data) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open.putExtra(BasePushNotificationPlugin.EXTRA_PUSH_DATA, data.toString());
        int icon = context.getApplicationInfo().icon;
        nm.notify(data.toString().hashCode(), builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(data.optString("text"))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
