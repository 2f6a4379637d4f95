// Stand-in for the bundled SDK's public API: no such virtual good or store SKU.
package galnofen.android.virtualgood;

public class VirtualGoodNotFoundException extends VirtualGoodsException {

    public VirtualGoodNotFoundException(String message) {
        super(message);
    }
}
