// Stand-in for the bundled SDK's public API: the game's side of a banner.
package galnofen.android.bannerad;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;

public interface BannerAdCallback extends Callback {

    void onInitBannerAd(BannerAdEvent bannerAdEvent);

    void onLoadBannerAd(BannerAdEvent bannerAdEvent, BannerAdResponse bannerAdResponse);

    void onDismissBannerAd(BannerAdEvent bannerAdEvent);

    void onFailBannerAd(BannerAdEvent bannerAdEvent, GalnofenException galnofenException);
}
