/*
 * Broadcast receiver that logs each incoming intent and passes it to InstallationTracker, which
 * saves the install referral the intent carries.
 */
package galnofen.android.integration.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import galnofen.android.core.services.InstallationTracker;
import galnofen.android.util.Logger;

public class InstallationTrackingReceiver extends BroadcastReceiver {

    private static final Logger log = new Logger(InstallationTrackingReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationInfo appInfo = context.getApplicationInfo();

        try
        {
            Log.i("InstallationTrackingReceiver", String.format("Installation tracking receiver intent = %s", intent.toString()));

            // Save the install referral carried by the intent
            new InstallationTracker(context).saveReferral(intent);
        }
        catch (Exception e)
        {
            // Any exception is logged at debug level and swallowed, so a bad or incomplete intent
            // never propagates out of onReceive and the receiver returns normally.
            Log.d("InstallationTrackingReceiver", e.toString());
        }

    }

}
