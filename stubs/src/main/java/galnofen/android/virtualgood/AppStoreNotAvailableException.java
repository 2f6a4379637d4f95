// Stand-in for the bundled SDK's public API: the app store (billing) is not set up.
package galnofen.android.virtualgood;

public class AppStoreNotAvailableException extends VirtualGoodsException {

    public AppStoreNotAvailableException(String message) {
        super(message);
    }
}
