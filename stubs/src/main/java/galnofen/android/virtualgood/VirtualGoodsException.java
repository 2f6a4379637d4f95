// Stand-in for the bundled SDK's public API: base of the virtual goods errors.
package galnofen.android.virtualgood;

import galnofen.android.GalnofenException;

public class VirtualGoodsException extends GalnofenException {

    public VirtualGoodsException(String message) {
        super(message);
    }
}
