// Stand-in for the bundled SDK's core: one purchase in progress; the store plugin reports a failure through setGalnofenException.
package galnofen.android.virtualgood.impl.data;

import android.app.Activity;

import galnofen.android.GalnofenException;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualgood.impl.IapManager;

public class IapPurchase {

    private final IapTransaction iapTransaction;
    private final IapManager manager;
    private final Activity activity;
    private final VirtualGood virtualGood;

    public IapPurchase(IapTransaction iapTransaction, IapManager manager, Activity activity, VirtualGood virtualGood) {
        this.iapTransaction = iapTransaction;
        this.manager = manager;
        this.activity = activity;
        this.virtualGood = virtualGood;
    }

    public IapTransaction getIapTransaction() {
        return iapTransaction;
    }

    public IapManager getManager() {
        return manager;
    }

    public Activity getActivity() {
        return activity;
    }

    public VirtualGood getVirtualGood() {
        return virtualGood;
    }

    public void setGalnofenException(GalnofenException exception) {
        manager.finish(this, exception);
    }
}
