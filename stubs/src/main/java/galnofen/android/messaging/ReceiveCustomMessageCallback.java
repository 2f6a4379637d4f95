// Stand-in for the bundled SDK's public API: a custom message arrived.
package galnofen.android.messaging;

import galnofen.android.Callback;

public interface ReceiveCustomMessageCallback extends Callback {

    void onReceiveCustomMessage(CustomMessage message);
}
