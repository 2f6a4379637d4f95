// Stand-in for the bundled SDK's public API: a virtual item (id and kind).
package galnofen.android.virtualitem;

public class VirtualItem {

    private final String virtualItemId;
    private final VirtualItemType type;

    public VirtualItem(String virtualItemId, VirtualItemType type) {
        this.virtualItemId = virtualItemId;
        this.type = type;
    }

    public String getVirtualItemId() {
        return virtualItemId;
    }

    public VirtualItemType getType() {
        return type;
    }
}
