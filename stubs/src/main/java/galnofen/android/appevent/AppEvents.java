// Stand-in for the bundled SDK's public API: factory of app event reports.
package galnofen.android.appevent;

import android.app.Activity;

public class AppEvents {

    public static ReportAppEventCommand report(String eventName, Activity activity) {
        return new ReportAppEventCommand(eventName, activity);
    }
}
