// Stand-in for the bundled SDK's core: keeps the activity the game is showing.
package galnofen.android.impl;

import android.app.Activity;

public class ActivityLifecycleHandler {

    private Activity current;

    public synchronized Activity getCurrentActivity() {
        return current;
    }

    public synchronized void update(Activity activity, boolean alive) {
        if (alive) {
            current = activity;
        } else if (current == activity) {
            current = null;
        }
    }
}
