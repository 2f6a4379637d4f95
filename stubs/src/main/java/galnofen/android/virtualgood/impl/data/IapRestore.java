// Stand-in for the bundled SDK's core: one restore of owned purchases in progress.
package galnofen.android.virtualgood.impl.data;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.iap.google.impl.util.Purchase;

public class IapRestore {

    private final IapRestoreListener listener;
    private List<Purchase> restorePurchases = new ArrayList<Purchase>();
    private GalnofenException exception;

    public IapRestore(IapRestoreListener listener) {
        this.listener = listener;
    }

    public IapRestoreListener getIapRestoreListener() {
        return listener;
    }

    public void setRestorePurchases(List<Purchase> restorePurchases) {
        this.restorePurchases = restorePurchases;
    }

    public List<Purchase> getRestorePurchases() {
        return restorePurchases;
    }

    public void setGalnofenException(GalnofenException exception) {
        this.exception = exception;
    }

    public GalnofenException getGalnofenException() {
        return exception;
    }
}
