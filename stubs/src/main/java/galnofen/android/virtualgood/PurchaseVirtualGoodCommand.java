// Stand-in for the bundled SDK's public API: buys a good through the store plugin; the outcome goes to PurchaseVirtualGoodCallback.
package galnofen.android.virtualgood;

import android.app.Activity;

import galnofen.android.virtualgood.impl.IapManager;

public class PurchaseVirtualGoodCommand {

    private final VirtualGood virtualGood;
    private final Activity activity;

    PurchaseVirtualGoodCommand(VirtualGood virtualGood, Activity activity) {
        this.virtualGood = virtualGood;
        this.activity = activity;
    }

    public void execute() {
        IapManager.get().purchase(virtualGood, activity);
    }
}
