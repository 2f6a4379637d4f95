// Stand-in for the Flurry ads SDK: interstitial events.
package com.flurry.android.ads;

public interface FlurryAdInterstitialListener {
    void onFetched(FlurryAdInterstitial interstitial);
    void onRendered(FlurryAdInterstitial interstitial);
    /**
     * The stub never calls this, onVideoCompleted or onAppExit.
     */
    void onClicked(FlurryAdInterstitial interstitial);
    void onVideoCompleted(FlurryAdInterstitial interstitial);
    void onClose(FlurryAdInterstitial interstitial);
    void onAppExit(FlurryAdInterstitial interstitial);
    void onError(FlurryAdInterstitial interstitial, FlurryAdErrorType type, int errorCode);
}
