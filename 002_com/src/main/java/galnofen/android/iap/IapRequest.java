/*
 * Bundles one purchase attempt: the transaction being bought, the listener told of success or
 * failure, the Iap manager whose store persists the transaction, and the activity it runs from.
 * All four are set once in the constructor.
 */
package galnofen.android.iap;

import android.app.Activity;

public class IapRequest {

	IapTransaction iapTransaction;
	IapPluginListener iapPluginListener;
	Iap			  manager;
	Activity			  activity;

	public IapRequest(IapTransaction iapTransaction,
					  IapPluginListener iapPluginListener, Iap manager, Activity activity) {
		this.iapTransaction = iapTransaction;
		this.iapPluginListener = iapPluginListener;
		this.manager = manager;
		this.activity  = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public IapPluginListener getIapPluginListener() {
		return iapPluginListener;
	}

	public IapTransaction getIapTransaction() {
		return iapTransaction;
	}

	public Iap getManager() {
		return manager;
	}
}
