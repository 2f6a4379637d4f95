/*
 * Persists IapTransactions as JSON strings in a key-value Store keyed by transaction id. It reads
 * them back singly, all together, or filtered by app store and state.
 */
package galnofen.android.iap;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.services.Store;
import galnofen.android.iap.IapTransaction.TransactionState;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class IapStore {

	private Store store;

	public IapStore(Store store) {
		this.store = store;
	}

	public IapTransaction get(String requestId) {
		IapTransaction result = null;
		try {
			// Any failure here is logged as a warning and gives null; that covers a missing key,
			// malformed JSON or an unknown enum name.
			String jsonStr = (String) store.get(requestId, this);
			JSONObject json = new JSONObject(jsonStr);
			result = IapTransaction.getFromJson(json);
		} catch (Exception e) {
			new Logger(this.getClass()).w(e);

		}
		return result;
	}

	public List<IapTransaction> getAll() {
		List<String> purchaseKeys = store.getKeys(this);
		List<IapTransaction> result = new ArrayList<IapTransaction>();


		for (String key : purchaseKeys) {
			IapTransaction purchase = get(key);
			// Entries that fail to parse come back null from get and are skipped, rather than
			// failing the whole list.
			if (purchase != null) {
				result.add(purchase);
			}
		}

		return result;
	}

	public List<IapTransaction> getTransactions(String appStoreId, TransactionState state) {
		List<IapTransaction> IapTransactions = getAll();
		ArrayList<IapTransaction> result = new ArrayList<IapTransaction>();

		for (IapTransaction t : IapTransactions) {
			// A transaction is kept only when it matches both the store id and the exact state.
			if (t.getAppStore().equals(appStoreId)) {
				if (t.getTransactionState() == state) {
					result.add(t);
				}
			}
		}
		return result;
	}

	public void remove(IapTransaction transaction) {
		store.remove(transaction.getTransactionId(), this);
	}

	public void save(IapTransaction transaction) {
		store.save(transaction.getTransactionId(), transaction.toJson()
				.toString(), this);
	}
}
