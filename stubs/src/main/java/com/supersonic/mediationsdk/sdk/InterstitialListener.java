// Stand-in for the Supersonic mediation SDK: interstitial events.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialListener {
    void onInterstitialInitSuccess();
    void onInterstitialInitFailed(SupersonicError error);
    void onInterstitialReady();
    void onInterstitialLoadFailed(SupersonicError error);
    void onInterstitialShowSuccess();
    void onInterstitialShowFailed(SupersonicError error);
    void onInterstitialClick();
    void onInterstitialOpen();
    void onInterstitialClose();
}
