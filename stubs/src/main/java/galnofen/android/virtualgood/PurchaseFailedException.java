// Stand-in for the bundled SDK's public API: the purchase failed.
package galnofen.android.virtualgood;

public class PurchaseFailedException extends VirtualGoodsException {

    public PurchaseFailedException(String message) {
        super(message);
    }
}
