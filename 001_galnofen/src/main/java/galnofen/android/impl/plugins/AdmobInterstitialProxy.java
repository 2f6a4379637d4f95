/*
 * Loads one AdMob interstitial for a TakeoverRequest and reports the result to that request's
 * callback. The constructor uses the request's param as the ad unit id, registers this proxy as
 * the listener, configures the request through AdmobPlugin and starts loading. When the ad loads,
 * the callback is notified first. The ad is then shown only if the takeover response asks for the
 * built-in view, and otherwise a failure is reported. Closing the ad reports a dismissal, and a
 * load error records a TakeoverException.
 */
package galnofen.android.impl.plugins;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;

class AdmobInterstitialProxy extends AdListener {
  private InterstitialAd interstitialAd;
  private TakeoverRequest takeoverRequest;
  // owning plugin, used to configure each ad request
  private final AdmobPlugin admobPlugin;

  AdmobInterstitialProxy(AdmobPlugin admobPlugin, TakeoverRequest takeoverRequest)
  {
    this.admobPlugin = admobPlugin;
    String adUnitId = takeoverRequest.getParam();

    this.takeoverRequest = takeoverRequest;
    // The interstitial is created for the activity of the request's takeover event.
    this.interstitialAd = new InterstitialAd(takeoverRequest.getTakeoverEvent().getActivity());
    this.interstitialAd.setAdUnitId(adUnitId);
    this.interstitialAd.setAdListener(this);
    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    AdmobPlugin.configureRequest(this.admobPlugin, adRequestBuilder);
    this.interstitialAd.loadAd(adRequestBuilder.build());
  }

  public void onAdClosed()
  {
    this.takeoverRequest.getCallback().onDismissTakeover(this.takeoverRequest.getTakeoverEvent());
  }

  public void onAdFailedToLoad(int errorCode)
  {
    String errorDescription = "";
    // Error codes outside these four cases leave the description empty, so the message ends with
    // "Admob takeover failed to load : ".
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

    TakeoverException e = ExceptionManager.newException(TakeoverException.class, "Admob takeover failed to load : " + errorDescription);

    // The exception is added to the event before onFailTakeover, so the callback finds it in the
    // event.
    this.takeoverRequest.getTakeoverEvent().addException(e);
    this.takeoverRequest.getCallback().onFailTakeover(this.takeoverRequest.getTakeoverEvent(), e);
  }

  public void onAdLoaded()
  {
    // onLoadTakeover runs before isShowBuiltInView is read, so whatever the callback leaves in the
    // response decides whether the ad is shown.
    this.takeoverRequest.getCallback().onLoadTakeover(this.takeoverRequest.getTakeoverEvent(), this.takeoverRequest.getTakeoverResponse());

    if (this.takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
      this.interstitialAd.show();
    }
    else {
      // If the response does not request the built-in view, the load is reported as a failure with
      // a TakeoverShowNotCalledException, even though the ad has loaded.
      TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class, "AdMob");
      this.takeoverRequest.getTakeoverEvent().addException(e);
      this.takeoverRequest.getCallback().onFailTakeover(this.takeoverRequest.getTakeoverEvent(), e);
    }
  }
}
