// Stand-in for the bundled SDK's core: the banner plugin contract.
package galnofen.android.bannerad.impl.plugin.interfaces;

import galnofen.android.bannerad.BannerAdEvent;

public interface AdPlugin {

    void loadAd(BannerAdEvent bannerAdEvent);

    boolean isAvailable(BannerAdEvent bannerAdEvent);
}
