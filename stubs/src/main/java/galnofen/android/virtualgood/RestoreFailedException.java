// Stand-in for the bundled SDK's public API: restoring purchases failed.
package galnofen.android.virtualgood;

public class RestoreFailedException extends VirtualGoodsException {

    public RestoreFailedException(String message) {
        super(message);
    }
}
