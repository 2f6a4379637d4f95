// Stand-in for the bundled SDK's core: checks that the device and the app's manifest can receive GCM pushes.
package galnofen.android.pushnotification.google.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Arrays;
import java.util.List;

public class Utility {

    public static void checkDevice(Context context) {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new UnsupportedOperationException("Device does not support GCM");
        }
    }

    /** The permissions GCM needs and the SDK's push receiver must be in the manifest. */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        try {
            String[] requested = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> granted = Arrays.asList(requested != null ? requested : new String[0]);
            for (String p : new String[] { "com.google.android.c2dm.permission.RECEIVE", pkg + ".permission.C2D_MESSAGE", "android.permission.WAKE_LOCK", "android.permission.INTERNET" }) {
                if (!granted.contains(p)) {
                    throw new IllegalStateException("Application does not define permission " + p);
                }
            }
            pm.getReceiverInfo(new ComponentName(context, GcmMessageReceiver.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No receiver " + GcmMessageReceiver.class.getName() + " in the manifest", e);
        }
    }
}
