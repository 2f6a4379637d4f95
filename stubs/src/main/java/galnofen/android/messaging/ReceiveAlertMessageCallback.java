// Stand-in for the bundled SDK's public API: an alert message arrived.
package galnofen.android.messaging;

import galnofen.android.Callback;

public interface ReceiveAlertMessageCallback extends Callback {

    void onReceiveAlertMessage(AlertMessage message);
}
