/*
 * Base for store-specific purchase plugins: it resolves a request's store SKU, validates and
 * persists the transaction, and keeps in-flight requests in a shared id-keyed map. A subclass
 * calls prepareIap first, starts the purchase only when that returns true, and files the request
 * with addIapRequest under the id its store reports. When the result arrives, the subclass looks
 * the request up and removes it. SKU mappings come from the plugin's environment under
 * sku.mappings.
 */
package galnofen.android.iap;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.iap.IapTransaction.SDK_ERROR;
import galnofen.android.iap.IapTransaction.TransactionState;

public abstract class BaseIapPlugin extends BasePlugin implements IapPlugin {

	private static final String KEY_SKU = "sku";

	private static final String KEY_SKU_MAPPINGS = "mappings";

	/**
	 * Pending requests are keyed by whatever id the caller supplies: a store request id through
	 * addIapRequest, or a transaction id through loadIapRequests. Only the map contents change
	 * here; the reference is never replaced.
	 */
	private AtomicReference<HashMap<String, IapRequest>> iapRequests = new AtomicReference<HashMap<String, IapRequest>>(
	        new HashMap<String, IapRequest>());

	protected void addIapRequest(String requestId, IapRequest request) {
		this.iapRequests.get().put(requestId, request);
	}

	public String getAppStoreSku(String appSku) {
		String appStoreSku = null;
		try {
            // Reads envars.sku.mappings[appSku]. If the sku or mappings object is absent, the
            // chained call throws and the catch leaves the result null, as a missing key also
            // does.
            appStoreSku = getEnvars().optJSONObject(KEY_SKU)
                    .optJSONObject(KEY_SKU_MAPPINGS).optString(appSku, null);
		} catch (Exception e) {
            //appStoreSku not declared in environment
			//do nothing
		}

		return appStoreSku;
	}

	protected String getAppStoreSku(IapRequest request) {
		IapTransaction transaction = request.getIapTransaction();
		String appStoreSku = transaction.getAppStoreSku();
		String appSku = transaction.getAppSku();
		// A SKU already on the transaction wins. A null or empty one falls back to the
		// environment, e.g. appSku "coins" with an empty store SKU looks up sku.mappings.coins.
		if (appStoreSku == null || appStoreSku.equals("")) {
			appStoreSku = getAppStoreSku(appSku);
		}
		return appStoreSku;
	}

	protected IapRequest getIapRequest(String requestId) {
		return this.iapRequests.get().get(requestId);
	}

	protected Map<String, IapRequest> getIapRequestMap() {
		return iapRequests.get();
	}

	public boolean hasSku(String appSku) {
		return (this.getAppStoreSku(appSku) != null);
	}

	public void init() {
		Iap.getInstance(this.getGalnofenContext().getContext());
	}

	protected boolean isPackageAvailable(String packageId) {
		boolean result = false;
		PackageManager manager = getGalnofenContext().getContext()
		        .getPackageManager();
		try {
			@SuppressWarnings("unused")
            ApplicationInfo info = manager.getApplicationInfo(packageId, 0);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	protected synchronized void loadIapRequests(String appStoreId, TransactionState state) {
		List<IapRequest> requests = Iap
		        .getInstance(getGalnofenContext().getContext()).getIapRequests(appStoreId, state);
		for (IapRequest r : requests) {
			this.iapRequests.get().put(r.getIapTransaction().getTransactionId(), r);
		}

	}

	protected boolean prepareIap(IapRequest request) {
		boolean result = false;

		IapPluginListener listener = request.getIapPluginListener();
		IapTransaction transaction = request.getIapTransaction();

		String appStoreSku = getAppStoreSku(request);

		if (appStoreSku == null) {
			transaction.setSdkError(SDK_ERROR.MISSING_SKU);
			listener.onIapFailed(request, new GalnofenException("no appStore sku"));
		} else {

			// Saved before the availability check, so the stored transaction keeps the resolved
			// SKU even when IAP turns out to be unavailable.
			transaction.setAppStoreSku(appStoreSku);
			request.getManager().getIapStore().save(transaction);

			// Only this path returns true, after the state moves to Checkout and is saved again.
			// Each failure path reports to the listener and returns false.
			if (isIapAvailable()) {
				request.getIapTransaction().setTransactionState(
				        TransactionState.Checkout);
				request.getManager().getIapStore().save(transaction);
				result = true;
			} else {
				transaction.setSdkError(SDK_ERROR.IAP_NOT_AVAILABLE);
				listener.onIapFailed(request, new GalnofenException(
				        "Iap is not available"));
			}
		}

		return result;
	}

	protected void removeIapRequest(String requestId) {
		this.iapRequests.get().remove(requestId);
	}
}
