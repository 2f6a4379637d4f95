// Stand-in for the Supersonic mediation SDK: offerwall, interstitial and rewarded video served locally on the main looper.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public class Supersonic {
    private OfferwallListener offerwallListener;
    private InterstitialListener interstitialListener;
    private RewardedVideoListener rewardedVideoListener;
    private boolean offerwallAvailable;
    private boolean interstitialInitialized;
    private boolean interstitialReady;
    private boolean videoAvailable;

    Supersonic() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The init error for these credentials, or null when they are accepted. */
    private static SupersonicError initError(String appKey, String userId) {
        if (appKey == null || appKey.isEmpty() || userId == null || userId.isEmpty()) {
            return new SupersonicError(1, "Init failed: missing appKey or userId");
        }
        return null;
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /**
     * The activity is ignored and no server is contacted here: any non-empty appKey and userId
     * succeed on the next main-looper turn, whereas the real SDK initializes against its network.
     */
    public void initOfferwall(Activity activity, String appKey, String userId) {
        final SupersonicError error = initError(appKey, userId);
        post(() -> {
            if (error != null) {
                offerwallListener.onOfferwallInitFail(error);
            } else {
                offerwallAvailable = true;
                offerwallListener.onOfferwallInitSuccess();
            }
        });
    }

    public boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public void showOfferwall() {
        // Nothing is displayed here: the listener hears opened and then closed in one main-looper
        // task, where the real SDK shows an offerwall screen that the user closes.
        post(() -> {
            if (!offerwallAvailable) {
                offerwallListener.onOfferwallShowFail(new SupersonicError(3, "Offerwall is not available"));
                return;
            }
            offerwallListener.onOfferwallOpened();
            offerwallListener.onOfferwallClosed();
        });
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        final SupersonicError error = initError(appKey, userId);
        post(() -> {
            if (error != null) {
                interstitialListener.onInterstitialInitFailed(error);
            } else {
                interstitialInitialized = true;
                interstitialListener.onInterstitialInitSuccess();
            }
        });
    }

    public void loadInterstitial() {
        post(() -> {
            if (!interstitialInitialized) {
                interstitialListener.onInterstitialLoadFailed(new SupersonicError(2, "Interstitial is not initialized"));
                return;
            }
            interstitialReady = true;
            interstitialListener.onInterstitialReady();
        });
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        post(() -> {
            if (!ready) {
                interstitialListener.onInterstitialShowFailed(new SupersonicError(3, "No interstitial is loaded"));
                return;
            }
            interstitialListener.onInterstitialOpen();
            interstitialListener.onInterstitialShowSuccess();
            interstitialListener.onInterstitialClose();
        });
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public void initRewardedVideo(Activity activity, String appKey, String userId) {
        final SupersonicError error = initError(appKey, userId);
        post(() -> {
            if (error != null) {
                rewardedVideoListener.onRewardedVideoInitFail(error);
                return;
            }
            rewardedVideoListener.onRewardedVideoInitSuccess();
            videoAvailable = true;
            rewardedVideoListener.onVideoAvailabilityChanged(true);
        });
    }

    public boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public void showRewardedVideo() {
        showRewardedVideo(null);
    }

    /** Every placement grants one credit. */
    public void showRewardedVideo(String placementName) {
        // No video plays here: opened, start, end, reward and closed arrive back to back in one
        // main-looper task, while the real SDK spreads them over actual playback.
        post(() -> {
            if (!videoAvailable) {
                rewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(3, "No rewarded video is available"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onVideoStart();
            rewardedVideoListener.onVideoEnd();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(1));
            rewardedVideoListener.onRewardedVideoAdClosed();
        });
    }

    /**
     * Both lifecycle hooks are empty here, whereas the real SDK uses them to pause and resume its
     * ad work with the activity.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
