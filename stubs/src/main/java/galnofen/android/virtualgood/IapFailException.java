// Stand-in for the bundled SDK's public API: the app store answered a purchase with an error code.
package galnofen.android.virtualgood;

public class IapFailException extends VirtualGoodsException {

    public IapFailException(String message) {
        super(message);
    }
}
