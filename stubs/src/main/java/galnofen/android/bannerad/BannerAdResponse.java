// Stand-in for the bundled SDK's public API: carries the loaded banner view to the game.
package galnofen.android.bannerad;

import android.view.View;

public class BannerAdResponse {

    private View bannerAdView;

    public void setBannerAdView(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    public View getBannerAdView() {
        return bannerAdView;
    }
}
