// Stand-in for the bundled SDK's core: the device identifiers the SDK can read.
package galnofen.android.impl;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import galnofen.android.DeviceIdentifier;

public class DeviceIdentifiers {

    static final String KEY_INSTALL_ID = "installId";
    private final Context context;
    private final Store store;

    public DeviceIdentifiers(Context context, Store store) {
        this.context = context;
        this.store = store;
    }

    public synchronized DeviceIdentifier getInstallId() {
        String id = store.get(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.put(KEY_INSTALL_ID, id, null);
        }
        return new DeviceIdentifier(id);
    }

    public DeviceIdentifier getAndroidId() {
        return new DeviceIdentifier(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    // The phone id needs READ_PHONE_STATE and the MAC address is hidden since Android 6: both stay empty.
    public DeviceIdentifier getTelephonyDeviceId() {
        return new DeviceIdentifier(null);
    }

    public DeviceIdentifier getMacAddress() {
        return new DeviceIdentifier(null);
    }
}
