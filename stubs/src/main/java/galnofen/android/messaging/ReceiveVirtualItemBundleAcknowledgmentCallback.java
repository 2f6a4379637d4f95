// Stand-in for the bundled SDK's public API: the server acknowledged a received virtual item bundle.
package galnofen.android.messaging;

import galnofen.android.Callback;

public interface ReceiveVirtualItemBundleAcknowledgmentCallback extends Callback {

    void onReceiveVirtualItemBundleAcknowledgment(VirtualItemBundleAcknowledgment acknowledgment);
}
