// Stand-in for the bundled SDK's public API: the purchase was cancelled.
package galnofen.android.virtualgood;

public class PurchaseCancelledException extends VirtualGoodsException {

    public PurchaseCancelledException(String message) {
        super(message);
    }
}
