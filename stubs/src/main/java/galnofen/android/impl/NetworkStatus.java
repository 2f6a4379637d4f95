// Stand-in for the bundled SDK's core: an online/offline snapshot.
package galnofen.android.impl;

public class NetworkStatus {

    private final boolean online;

    public NetworkStatus(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }
}
