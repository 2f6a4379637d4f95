// Stand-in for the bundled SDK's public API: the plugin does not serve the requested banner feature.
package galnofen.android.bannerad;

public class BannerAdFeatureNotSupportedException extends BannerAdException {

    public BannerAdFeatureNotSupportedException(String message) {
        super(message);
    }
}
