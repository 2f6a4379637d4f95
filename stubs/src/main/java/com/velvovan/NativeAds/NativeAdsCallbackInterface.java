// Stand-in for the native ads (Facebook, InMobi) SDK: what a view showing a native ad box is told.
package com.velvovan.NativeAds;

public interface NativeAdsCallbackInterface {
    void onPlacementLoaded(String placementId, NativeAdsInfo info);
    void onPlacementLoadFailed(String placementId, String error);
    void onPlacementClicked(String placementId);
}
