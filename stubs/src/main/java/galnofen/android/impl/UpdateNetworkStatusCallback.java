// Stand-in for the bundled SDK's core: plugins told of connectivity changes.
package galnofen.android.impl;

import galnofen.android.Callback;

public interface UpdateNetworkStatusCallback extends Callback {

    void onUpdateNetworkStatus(NetworkStatus networkStatus);
}
