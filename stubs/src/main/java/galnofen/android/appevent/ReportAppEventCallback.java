// Stand-in for the bundled SDK's public API: receives every reported app event.
package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;

public interface ReportAppEventCallback extends Callback {

    void onReportAppEvent(String appEventName, Map<String, String> appEventData, Activity activity, CallbackContext callbackContext);
}
