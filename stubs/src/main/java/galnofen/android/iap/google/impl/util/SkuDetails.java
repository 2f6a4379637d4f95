// Stand-in for the Play billing client bundled with the SDK: a product's details as the store lists them.
package galnofen.android.iap.google.impl.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String mJson;
    private final JSONObject json;

    public SkuDetails(String mJson) throws JSONException {
        this.mJson = mJson;
        this.json = new JSONObject(mJson);
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getMJson() {
        return mJson;
    }
}
