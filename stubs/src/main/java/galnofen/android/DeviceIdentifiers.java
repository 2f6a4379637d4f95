// Stand-in for the bundled SDK's public API: static access to the install id.
package galnofen.android;

import galnofen.android.impl.GalnofenCore;

public class DeviceIdentifiers {

    public static DeviceIdentifier getInstallationId() {
        return GalnofenCore.get().getDeviceIdentifiers().getInstallId();
    }
}
