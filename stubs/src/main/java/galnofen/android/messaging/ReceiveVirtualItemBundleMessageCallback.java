// Stand-in for the bundled SDK's public API: virtual items granted (purchases, rewards, gifts).
package galnofen.android.messaging;

import galnofen.android.Callback;

public interface ReceiveVirtualItemBundleMessageCallback extends Callback {

    void onReceiveVirtualItemBundleMessage(VirtualItemBundleMessage message);
}
