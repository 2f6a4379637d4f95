// Stand-in for the bundled SDK's core: base of the SDK's own feature plugins (lifecycle and recurring tasks).
package galnofen.android.impl.plugin;

import android.os.Handler;

import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.task.RecurringCountdown;

public abstract class BaseSystemPlugin extends BasePlugin implements ActivityLifecycleCallback {

    /** Runs the task every task.getSeconds() seconds on the main looper, the first time after one period. */
    public void runTask(final RecurringCountdown task) {
        final Handler handler = getGalnofenServices().getHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, task.getSeconds() * 1000L);
            }
        }, task.getSeconds() * 1000L);
    }
}
