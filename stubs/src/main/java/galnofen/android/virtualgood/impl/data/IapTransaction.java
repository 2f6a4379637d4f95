// Stand-in for the bundled SDK's core: a purchase transaction as kept in the IapStore.
package galnofen.android.virtualgood.impl.data;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IapTransaction {

    private final JSONObject json = new JSONObject();

    public IapTransaction(String appSku, String appStoreSku, String appStore) {
        put("transactionId", UUID.randomUUID().toString());
        put("appSku", appSku);
        put("appStoreSku", appStoreSku);
        put("appStore", appStore);
        put("transactionIdGenerate", true);
    }

    public String getTransactionId() {
        return json.optString("transactionId");
    }

    public String getAppSku() {
        return json.optString("appSku", null);
    }

    public String getAppStoreSku() {
        return json.optString("appStoreSku", null);
    }

    public void setPurchaseKey(String purchaseKey) {
        put("purchaseKey", purchaseKey);
    }

    public void setSignature(String signature) {
        put("signature", signature);
    }

    public void setReceipt(JSONObject receipt) {
        put("receipt", receipt);
    }

    public JSONObject getReceipt() {
        return json.optJSONObject("receipt");
    }

    public void setTransactionIdGenerate(boolean generated) {
        put("transactionIdGenerate", generated);
    }

    public JSONObject getLocalPrice() {
        return json.optJSONObject("localPrice");
    }

    public void setLocalPrice(JSONObject localPrice) {
        put("localPrice", localPrice);
    }

    public JSONObject toJSON() {
        return json;
    }

    private void put(String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
