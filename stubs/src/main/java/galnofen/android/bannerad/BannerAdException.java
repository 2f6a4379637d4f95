// Stand-in for the bundled SDK's public API: a banner failed to load.
package galnofen.android.bannerad;

import galnofen.android.GalnofenException;

public class BannerAdException extends GalnofenException {

    public BannerAdException(String message) {
        super(message);
    }
}
