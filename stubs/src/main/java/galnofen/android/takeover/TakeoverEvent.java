// Stand-in for the bundled SDK's public API: the takeover request of one app event, shared by the plugins tried for it.
package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;

public class TakeoverEvent {

    private final String event;
    private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
    private Activity activity;
    private boolean completed;
    private boolean last;

    public TakeoverEvent(String event, Activity activity) {
        this.event = event;
        this.activity = activity;
    }

    public String getEvent() {
        return event;
    }

    public void addException(GalnofenException e) {
        exceptions.add(e);
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** True once no further takeover will follow for this event. */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
