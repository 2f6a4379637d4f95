// Stand-in for the bundled SDK's public API: the host activity's lifecycle forwarded to the plugins.
package galnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;

public class LifecycleHooks {

    public static void onCreate(Activity a, Bundle b) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onCreate(a, b);
    }

    public static void onStart(Activity a) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onStart(a);
    }

    public static void onResume(Activity a) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onResume(a);
    }

    public static void onPause(Activity a) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onPause(a);
    }

    public static void onStop(Activity a) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onStop(a);
    }

    public static void onRestart(Activity a) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onRestart(a);
    }

    public static void onDestroy(Activity a) {
        ActivityLifecycleCallback l = plugins(a, false);
        if (l != null) l.onDestroy(a);
    }

    public static void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        ActivityLifecycleCallback l = plugins(a, true);
        if (l != null) l.onActivityResult(a, requestCode, resultCode, data);
    }

    // Tracks the current activity first, so plugins created now see it in init().
    private static ActivityLifecycleCallback plugins(Activity a, boolean current) {
        GalnofenCore core = GalnofenCore.get();
        core.getActivityLifecycleHandler().update(a, current);
        return core.ensureStarted() ? core.getCallbackCenter().getSystemCallback(ActivityLifecycleCallback.class) : null;
    }
}
