/*
 * Loads one AdMob banner for a BannerAdEvent and forwards the AdListener callbacks to that event's
 * callback. The constructor creates the AdView, using the event's param as the ad unit id and a
 * size chosen by getAdContentSize. It registers this proxy as the listener, configures the request
 * through AdmobPlugin and starts loading. Afterwards, a load delivers the view in a
 * BannerAdResponse, a failure records a BannerAdException on the event, and a close reports a
 * dismissal.
 */
package galnofen.android.impl.plugins;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.ui.Dimension;
import galnofen.android.impl.ui.DimensionComparator;

class AdmobAdProxy extends AdListener {
  private AdView adView;
  private BannerAdEvent bannerAdEvent;
  private BannerAdResponse bannerAdResponse;
  // owning plugin, used to configure each ad request
  private final AdmobPlugin admobPlugin;

  AdmobAdProxy(AdmobPlugin admobPlugin, BannerAdEvent bannerAdEvent)
  {
    this.admobPlugin = admobPlugin;
    this.bannerAdEvent = bannerAdEvent;
    // One response object is created per proxy and reused for every onAdLoaded call.
    this.bannerAdResponse = new BannerAdResponse();
    String adUnitId = bannerAdEvent.getParam();
    this.adView = new AdView(bannerAdEvent.getActivity());
    this.adView.setAdSize(getAdContentSize(bannerAdEvent));
    this.adView.setAdUnitId(adUnitId);
    this.adView.setAdListener(this);
    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    AdmobPlugin.configureRequest(this.admobPlugin, adRequestBuilder);
    this.adView.loadAd(adRequestBuilder.build());
  }

  /**
   * Matches the event's requested banner dimension against five standard AdMob sizes and returns
   * the fitting size. If the comparator finds no fit and returns null, the method falls back to
   * SMART_BANNER.
   */
  private AdSize getAdContentSize(BannerAdEvent bannerAdEvent)
  {
    Dimension GADAdSizeBanner = new Dimension(AdSize.BANNER.getWidth(), AdSize.BANNER.getHeight());
    Dimension GADAdSizeFullBanner = new Dimension(AdSize.FULL_BANNER.getWidth(), AdSize.FULL_BANNER.getHeight());
    Dimension GADAdSizeLargeBanner = new Dimension(AdSize.LARGE_BANNER.getWidth(), AdSize.LARGE_BANNER.getHeight());
    Dimension GADAdSizeLeaderboard = new Dimension(AdSize.LEADERBOARD.getWidth(), AdSize.LEADERBOARD.getHeight());
    Dimension GADAdSizeMediumRectangle = new Dimension(AdSize.MEDIUM_RECTANGLE.getWidth(), AdSize.MEDIUM_RECTANGLE.getHeight());

    // These are the only sizes the comparator can return. Their order in the list is Banner, Full
    // Banner, Large Banner, Medium Rectangle, Leaderboard.
    ArrayList<Dimension> dimensions = new ArrayList<>();
    dimensions.add(GADAdSizeBanner);
    dimensions.add(GADAdSizeFullBanner);
    dimensions.add(GADAdSizeLargeBanner);
    dimensions.add(GADAdSizeMediumRectangle);
    dimensions.add(GADAdSizeLeaderboard);
    DimensionComparator comparator = new DimensionComparator(dimensions);

    Dimension bannerAdSizeDimension = bannerAdEvent.getBannerSizeDimension();
    Dimension bestFit = comparator.getBestFitDimension(bannerAdSizeDimension.getWidth(), bannerAdSizeDimension.getHeight());
    AdSize adSize = null;
    if (bestFit != null)
      adSize = new AdSize(bestFit.getWidth(), bestFit.getHeight());
    else {
      adSize = AdSize.SMART_BANNER;
    }
    return adSize;
  }

  public void onAdClosed()
  {
    super.onAdClosed();
    this.bannerAdEvent.getCallback().onDismissBannerAd(this.bannerAdEvent);
  }

  public void onAdFailedToLoad(int errorCode)
  {
    String errorDescription = "";
    // Error codes outside these four cases leave the description empty, so the message ends with
    // "Admob ad failed to load : ". ERROR_CODE_NO_FILL gives "Admob ad failed to load :
    // ERROR_CODE_NO_FILL".
    switch (errorCode) {
    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
      errorDescription = "ERROR_CODE_INTERNAL_ERROR";
      break;
    case AdRequest.ERROR_CODE_INVALID_REQUEST:
      errorDescription = "ERROR_CODE_INVALID_REQUEST";
      break;
    case AdRequest.ERROR_CODE_NETWORK_ERROR:
      errorDescription = "ERROR_CODE_NETWORK_ERROR";
      break;
    case AdRequest.ERROR_CODE_NO_FILL:
      errorDescription = "ERROR_CODE_NO_FILL";
    }

    BannerAdException e = ExceptionManager.newException(BannerAdException.class, "Admob ad failed to load : " + errorDescription);

    // The exception is recorded on the event before onFailBannerAd, so the callback can read it
    // from the event.
    this.bannerAdEvent.addException(e);
    this.bannerAdEvent.getCallback().onFailBannerAd(this.bannerAdEvent, e);
  }

  public void onAdOpened()
  {
    super.onAdOpened();
  }

  public void onAdLoaded() {
    // The AdView is handed over only once it has loaded. The callback receives the response that
    // carries the view.
    this.bannerAdResponse.setBannerAdView(this.adView);
    this.bannerAdEvent.getCallback().onLoadBannerAd(this.bannerAdEvent, this.bannerAdResponse);
  }
}
