// Stand-in for the bundled SDK's core: reads connectivity and tells plugins when it changes.
package galnofen.android.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusHandler {

    private final ConnectivityManager connectivity;

    public NetworkStatusHandler(Context context, final CallbackCenter callbackCenter) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                callbackCenter.getSystemCallback(UpdateNetworkStatusCallback.class).onUpdateNetworkStatus(getNetworkStatus());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetworkStatus getNetworkStatus() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return new NetworkStatus(info != null && info.isConnected());
    }
}
