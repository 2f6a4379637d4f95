// Stand-in for the bundled SDK's core: purchase transactions kept until their purchase ends.
package galnofen.android.virtualgood.impl;

import java.util.Iterator;

import galnofen.android.impl.Store;
import galnofen.android.virtualgood.impl.data.IapTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class IapStore {

    private static final String KEY = "transactions";
    private final Store store;

    public IapStore(Store store) {
        this.store = store;
    }

    public void save(IapTransaction transaction) {
        JSONObject all = load();
        try {
            all.put(transaction.getTransactionId(), transaction.toJSON());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        store.put(KEY, all.toString(), this);
    }

    public void remove(IapTransaction transaction) {
        JSONObject all = load();
        all.remove(transaction.getTransactionId());
        store.put(KEY, all.toString(), this);
    }

    /** Drops the transactions of that store left by purchases whose store flow never came back. */
    public void clear(String appStore) {
        JSONObject all = load();
        for (Iterator<String> it = all.keys(); it.hasNext();) {
            JSONObject t = all.optJSONObject(it.next());
            if (t != null && appStore.equals(t.optString("appStore")) && !t.has("receipt")) {
                it.remove();
            }
        }
        store.put(KEY, all.toString(), this);
    }

    private JSONObject load() {
        try {
            String text = store.get(KEY, this);
            return text != null ? new JSONObject(text) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
