// Stand-in for the bundled SDK's public API: the items (with quantities) a good or message carries.
package galnofen.android.virtualitem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VirtualItemBundle {

    private final List<VirtualItemAndQuantity> virtualItemAndQuantities;

    public VirtualItemBundle(List<VirtualItemAndQuantity> virtualItemAndQuantities) {
        this.virtualItemAndQuantities = virtualItemAndQuantities;
    }

    /** From {itemId: quantity}, all items of one kind. */
    public static VirtualItemBundle fromJSON(JSONObject items, VirtualItemType type) {
        List<VirtualItemAndQuantity> list = new ArrayList<VirtualItemAndQuantity>();
        if (items != null) {
            for (Iterator<String> it = items.keys(); it.hasNext();) {
                String id = it.next();
                list.add(new VirtualItemAndQuantity(new VirtualItem(id, type), items.optInt(id)));
            }
        }
        return new VirtualItemBundle(list);
    }

    public List<VirtualItemAndQuantity> getVirtualItemAndQuantities() {
        return virtualItemAndQuantities;
    }
}
