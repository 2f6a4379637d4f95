// Stand-in for the bundled SDK's public API: one app event report, sent to the game's and the plugins' listeners on execute().
package galnofen.android.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.CallbackContext;
import galnofen.android.impl.GalnofenCore;

public class ReportAppEventCommand {

    private final String eventName;
    private final Activity activity;
    private Map<String, String> parameters = new HashMap<String, String>();

    ReportAppEventCommand(String eventName, Activity activity) {
        this.eventName = eventName;
        this.activity = activity;
    }

    public ReportAppEventCommand setParameters(Map<String, String> parameters) {
        this.parameters = parameters != null ? parameters : new HashMap<String, String>();
        return this;
    }

    public void execute() {
        GalnofenCore core = GalnofenCore.get();
        core.ensureStarted();
        core.getCallbackCenter().getCallback(ReportAppEventCallback.class).onReportAppEvent(eventName, parameters, activity, new CallbackContext());
    }
}
