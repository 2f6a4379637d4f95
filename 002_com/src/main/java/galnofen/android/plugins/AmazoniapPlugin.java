/*
 * Implements the purchase plugin on the Amazon in-app purchasing SDK. init registers an observer
 * proxy with PurchasingManager. requestPurchase runs the shared checks, starts the SDK purchase
 * and files the request under the SDK's request id. The SDK later calls the proxy, which finds and
 * removes the request by that id, stores the response JSON on the transaction and notifies the
 * listener. Sandbox mode, reported by the SDK, decides which store package must be installed for
 * IAP to count as available.
 */
package galnofen.android.plugins;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.iap.BaseIapPlugin;
import galnofen.android.iap.IapPlugin;
import galnofen.android.iap.IapRequest;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class AmazoniapPlugin extends BaseIapPlugin implements IapPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {

	private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";
	private static final String AMAZON_STORE_SDKTESTER_PACKAGE = "com.amazon.mas.test";

	Logger log = new Logger(AmazoniapPlugin.class);

	private AmazonPurchasingProxy amazonPurchasingProxy;

	/**
	 * Flattens the SDK response into JSON. Receipt fields are added only when a receipt exists,
	 * and a JSONException leaves whatever was written so far.
	 */
	private JSONObject getPurchaseResponse(PurchaseResponse response) {
		JSONObject result = new JSONObject();

		try {
			result.put("userId", response.getUserId());
			result.put("purchaseRequestStatus", response
					.getPurchaseRequestStatus().name());
			result.put("requestId", response.getRequestId());

			if (response.getReceipt() != null) {
				result.put("itemType", response.getReceipt().getItemType()
						.name());
				result.put("purchaseToken", response.getReceipt()
						.getPurchaseToken());
				result.put("sku", response.getReceipt().getSku());
				result.put("subscriptionPeriod", response.getReceipt()
						.getSubscriptionPeriod());
			}
		} catch (JSONException e) {
		}

		return result;
	}

	@Override
	public void init() {
		super.init();
		amazonPurchasingProxy = new AmazonPurchasingProxy(getGalnofenContext()
				.getContext());
		PurchasingManager.registerObserver(this.amazonPurchasingProxy);
	}

	public boolean isIapAvailable() {
		boolean result = false;
		// amazonPurchasingProxy is created in init, so init must run before this. isSandboxMode
		// stays false until onSdkAvailable reports otherwise.
		if (amazonPurchasingProxy.isSandboxMode()) {
			result = isPackageAvailable(AMAZON_STORE_SDKTESTER_PACKAGE);
		} else {
			result = isPackageAvailable(AMAZON_STORE_PACKAGE);
		}
		return result;
	}

	@Override
	public void requestPurchase(IapRequest request) {

		if (prepareIap(request)) {
			String requestId = PurchasingManager.initiatePurchaseRequest(request
					.getIapTransaction().getAppStoreSku());
            // Registered only after initiatePurchaseRequest returns the id, which is the key
            // onPurchaseResponse uses to find the request.
            addIapRequest(requestId, request);
		}
	}

	// Amazon purchase handler
	public class AmazonPurchasingProxy extends BasePurchasingObserver {

		private boolean isSandboxMode = false;

		public AmazonPurchasingProxy(Context context) {
			super(context);
		}

		public boolean isSandboxMode() {
			return isSandboxMode;
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) {

			String requestId = response.getRequestId();
			IapRequest request = getIapRequest(requestId);

			// Removed before handling, so a repeated response for the same id finds nothing and
			// only logs a warning.
			removeIapRequest(requestId);

			if (request == null) {
				log.w("no previous record for amazon purchase response, requestId: "
						+ requestId);
			} else {

				request.getIapTransaction().setPurchaseResponse(
						getPurchaseResponse(response).toString());

				switch (response.getPurchaseRequestStatus()) {
				case SUCCESSFUL:

					// Only the success path saves the transaction with its purchase response;
					// failures notify the listener without saving it here.
					request.getManager().getIapStore()
							.save(request.getIapTransaction());

					request.getIapPluginListener().onIapSuccess(request);
					break;
				default:
					request.getIapPluginListener().onIapFailed(
							request,
							new GalnofenException(response
									.getPurchaseRequestStatus().toString()));
					break;
				}
			}
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode) {
			log.d("SandboxMode=" + isSandboxMode);
			this.isSandboxMode = isSandboxMode;
		}
	}
}
