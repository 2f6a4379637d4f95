// Stand-in for the bundled SDK's core: install tracking (new install when no install id was stored before boot).
package galnofen.android.impl;

public class AppTracker {

    private final boolean newInstall;

    public AppTracker(Store store) {
        newInstall = store.get(DeviceIdentifiers.KEY_INSTALL_ID, null) == null;
    }

    public boolean isNewInstall() {
        return newInstall;
    }
}
