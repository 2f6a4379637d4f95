/*
 * Static helpers that answer questions about the device and the app using the running activity's
 * context, or GameSetting's context when there is none. When the information is unavailable each
 * query returns false, 0 or "" instead of throwing. The internet alert is built on the activity's
 * UI thread.
 */
package com.velvovan.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.TextView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.iPhoneToAndroid.NSObject;

public class Utilities
{
    private static float deviceTotalMemory;

    private static Context context()
    {
        // The running activity is preferred, and the result is null when neither context is set.
        return NSObject.sharedActivity != null ? NSObject.sharedActivity : GameSetting.getContext();
    }

    /** A large or extra-large screen. */
    public static boolean isiPad()
    {
        Context c = context();
        // The size bits are masked out and compared, so both large and extra-large layouts count.
        return c != null && (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean haveInternetConnection()
    {
        // A null context or service failure raises a RuntimeException, which is reported as no
        // connection.
        try
        {
            NetworkInfo n = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return n != null && n.isConnected();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    public static void showInternetConnectionAlert()
    {
        final Activity a = NSObject.sharedActivity;
        // With no activity, nothing is shown.
        if (a == null) return;
        // The dialog must be built and shown on the UI thread.
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The OK button has no listener, so it just dismisses the dialog.
                new AlertDialog.Builder(a).setMessage(Localization.localizingLabel("No internet"))
                        .setPositiveButton(Localization.localizingLabel("OK"), null).show();
            }
        });
    }

    public static boolean isDebuggable()
    {
        Context c = context();
        return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static PackageInfo packageInfo()
    {
        try
        {
            Context c = context();
            // Any failure, including a null context, gives null, which the two getters below turn
            // into "" or 0.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getPackageVersionName()
    {
        PackageInfo p = packageInfo();
        return p == null ? "" : p.versionName;
    }

    public static int getPackageVersionCode()
    {
        PackageInfo p = packageInfo();
        return p == null ? 0 : p.versionCode;
    }

    /** How many processes of this app are running. */
    public static int checkProcessNumber()
    {
        Context c = context();
        if (c == null) return 0;
        int n = 0;
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or a null process list counts as zero processes.
        if (am == null || am.getRunningAppProcesses() == null) return 0;
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
        {
            // The prefix match counts the main process and named sub-processes such as
            // "package:remote".
            if (p.processName != null && p.processName.startsWith(c.getPackageName())) n++;
        }
        return n;
    }

    public static void setDeviceTotalMemory(float kB)
    {
        deviceTotalMemory = kB;
    }

    /** Sets the largest text size from maxTextSize down to minTextSize (1 px steps) at which the text fits maxWidth. */
    public static void shrinkTextToFit(float maxWidth, TextView view, float maxTextSize, float minTextSize)
    {
        // A copy of the paint is measured so the view's own paint is not changed while searching.
        Paint p = new Paint(view.getPaint());
        String text = view.getText().toString();
        float size = maxTextSize;
        p.setTextSize(size);
        while (size > minTextSize && p.measureText(text) > maxWidth) p.setTextSize(--size);
        // For example, with max 20, min 12 and text that first fits at 15, the size ends at 15;
        // text that never fits ends at 12, and the size is set in pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }
}
