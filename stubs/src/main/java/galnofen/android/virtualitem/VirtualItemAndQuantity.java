// Stand-in for the bundled SDK's public API: a virtual item with its quantity.
package galnofen.android.virtualitem;

public class VirtualItemAndQuantity {

    private final VirtualItem virtualItem;
    private final int quantity;

    public VirtualItemAndQuantity(VirtualItem virtualItem, int quantity) {
        this.virtualItem = virtualItem;
        this.quantity = quantity;
    }

    public VirtualItem getVirtualItem() {
        return virtualItem;
    }

    public int getQuantity() {
        return quantity;
    }
}
