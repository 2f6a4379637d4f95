// Stand-in for the native ads (InMobi) SDK: the shared manager of its placements.
package com.velvovan.NativeAds;

public class InMobiNativeAdsManager extends NativeAdsManager {
    private static final InMobiNativeAdsManager INSTANCE = new InMobiNativeAdsManager();

    private InMobiNativeAdsManager() {
        super(NativeAdsInfo.NativeAdType.InMobi);
    }

    public static InMobiNativeAdsManager sharedManager() {
        return INSTANCE;
    }
}
