// Stand-in for the Flurry ads SDK: banner events.
package com.flurry.android.ads;

public interface FlurryAdBannerListener {
    void onFetched(FlurryAdBanner banner);
    void onReceived(FlurryAdBanner banner);
    void onRendered(FlurryAdBanner banner);
    /**
     * The stub banner never calls this or the two after it.
     */
    void onExpanded(FlurryAdBanner banner);
    void onClose(FlurryAdBanner banner);
    void onAppExit(FlurryAdBanner banner);
    void onError(FlurryAdBanner banner, FlurryAdErrorType type, int errorCode);
}
