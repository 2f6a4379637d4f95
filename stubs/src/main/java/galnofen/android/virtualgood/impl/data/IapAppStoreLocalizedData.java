// Stand-in for the bundled SDK's core: localised data from {localPrice, productTitle, currency, price, value}.
package galnofen.android.virtualgood.impl.data;

import galnofen.android.virtualgood.AppStoreLocalizedData;
import galnofen.android.virtualgood.PriceAndCurrency;

import org.json.JSONObject;

public class IapAppStoreLocalizedData extends AppStoreLocalizedData {

    public IapAppStoreLocalizedData(JSONObject localized) {
        super(new PriceAndCurrency(localized.optString("localPrice", null), localized.optString("currency", null), localized.optDouble("price", 0)));
    }
}
