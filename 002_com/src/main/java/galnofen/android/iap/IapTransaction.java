/*
 * Models one purchase as mutable fields plus a state and an SDK error code, and converts it to and
 * from JSON for storage. toJson writes the enums by name and getFromJson reads them back with
 * valueOf. A stored record therefore round-trips only if every field getFromJson checks was
 * non-null when written.
 */
package galnofen.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class IapTransaction {

	/**
	 * Stored by name, so renaming a constant stops existing records from parsing.
	 */
	public enum TransactionState {
		Init, Checkout, PendingVerify, Verified, PendingSuccessCallback, PendingFail, Failed, PendingCancel,
		Canceled, Complete;
	}
		
	/**
	 * Error codes recorded on the transaction; also stored and restored by name.
	 */
	public enum SDK_ERROR {
		UNDEFINED, OFFLINE, MISSING_PLUGIN, MISSING_SKU, MISSING_APPSTORE, IAP_NOT_AVAILABLE, NO_ERROR
	}

	private String appSku;
	private String appStoreSku;
	private TransactionState transactionState;
	private String appStore;
	private String purchaseResponse;
	private SDK_ERROR sdkError;
	private String transactionId;

	public IapTransaction(String transactionId, String appSku, String appStoreSku,
	        TransactionState transactionState, String appStore,
	        String purchaseResponse, SDK_ERROR sdkError) {
		this.transactionId = transactionId;
		this.appSku = appSku;
		this.appStoreSku = appStoreSku;
		this.transactionState = transactionState;
		this.appStore = appStore;
		this.purchaseResponse = purchaseResponse;
		this.sdkError = sdkError;
	}

	public static IapTransaction getFromJson(JSONObject json) {
		IapTransaction iapTransaction = null;

		// Validate
		String tid = json.optString("transactionId", null);
		String appStoreId = json.optString("appStore", null);
		String transactionState = json.optString("transactionState", null);
		String appSku = json.optString("appSku", null);
		String appStoreSku = json.optString("appStoreSku", null);
		String purchaseResponse = json.optString("purchaseResponse", null);
		String sdkError = json.optString("sdkError", null);

		// transactionId and appStoreSku are not required, so either may be null in the result. If
		// any checked field is missing, the method returns null instead of throwing.
		if (appStoreId != null && transactionState != null && appSku != null
				&& appStoreId != null && purchaseResponse != null
				&& sdkError != null) {

			// valueOf throws IllegalArgumentException for a name not in the enum; IapStore.get
			// catches it and treats the record as unreadable.
			iapTransaction = new IapTransaction(tid, appSku, appStoreSku,
					TransactionState.valueOf(transactionState), appStoreId,
					purchaseResponse, SDK_ERROR.valueOf(sdkError));
		}
		return iapTransaction;
	}

	public String getAppSku() {
		return appSku;
	}

	public String getAppStore() {
		return appStore;
	}

	public String getAppStoreSku() {
		return appStoreSku;
	}

	public String getPurchaseResponse() {
		return purchaseResponse;
	}

	public SDK_ERROR getSdkError() {
		return sdkError;
	}
	
	public String getTransactionId() {
		return transactionId;
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}
		
	public void setAppStore(String appStoreId) {
		this.appStore = appStoreId;
	}
		
	public void setAppStoreSku(String appStoreSku) {
		this.appStoreSku = appStoreSku;
	}
	
	public void setPurchaseResponse(String purchaseResponse) {
		this.purchaseResponse = purchaseResponse;
	}
	
	public void setSdkError(SDK_ERROR sdkError) {
		this.sdkError = sdkError;
	}

	public void setTransactionState(TransactionState transactionState) {
		this.transactionState = transactionState;
	}

	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// JSONObject.put with a null value drops the key, so a null appStoreSku or
			// purchaseResponse is absent from the output. A missing purchaseResponse then makes
			// getFromJson return null for this record.
			json.put("transactionId", transactionId);
			json.put("appSku", appSku);
			json.put("appStoreSku", appStoreSku);
			json.put("transactionState", transactionState.toString());
			json.put("appStore", appStore);
			json.put("purchaseResponse", purchaseResponse);
			json.put("sdkError", sdkError.toString());
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	@Override
	public String toString() {
	    return "   TransactionId: " + this.getTransactionId() +
                "   AppSku: " + this.getAppSku() +
	    		"   AppStoreSku: " + this.getAppStoreSku() +
	    		"   TransactionState: " + this.getTransactionState().name() +
	    		"   SdkError: " + this.getSdkError() +
	    		"   PurchaseResponse: " + this.getPurchaseResponse();
	}
}
