// Stand-in for the bundled SDK's public API: fetches the virtual goods catalogue.
package galnofen.android.virtualgood;

import galnofen.android.virtualgood.impl.IapManager;

public class FindVirtualGoodsCommand {

    private FindVirtualGoodsCallback callback;

    public FindVirtualGoodsCommand setCallback(FindVirtualGoodsCallback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        IapManager.get().find(callback);
    }
}
