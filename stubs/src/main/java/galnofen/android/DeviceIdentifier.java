// Stand-in for the bundled SDK's public API: one device identifier value.
package galnofen.android;

public class DeviceIdentifier {

    private final String id;

    public DeviceIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isEmpty() {
        return id == null || id.length() == 0;
    }
}
