// Stand-in for the Tapjoy SDK: result of connecting.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
