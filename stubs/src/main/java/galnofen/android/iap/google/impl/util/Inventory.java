// Stand-in for the Play billing client bundled with the SDK: the store's answer; it owns nothing for the user and lists no product details.
package galnofen.android.iap.google.impl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>();
    }

    public Map<String, SkuDetails> getSkuMapByType(String type) {
        return new HashMap<String, SkuDetails>();
    }
}
