// Stand-in for the native ads (Facebook) SDK: the shared manager of its placements.
package com.velvovan.NativeAds;

public class FacebookNativeAdsManager extends NativeAdsManager {
    private static final FacebookNativeAdsManager INSTANCE = new FacebookNativeAdsManager();

    private FacebookNativeAdsManager() {
        super(NativeAdsInfo.NativeAdType.Facebook);
    }

    public static FacebookNativeAdsManager sharedManager() {
        return INSTANCE;
    }
}
