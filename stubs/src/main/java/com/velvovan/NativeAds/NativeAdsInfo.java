// Stand-in for the native ads (Facebook, InMobi) SDK: the content of one native ad.
package com.velvovan.NativeAds;

import android.graphics.Bitmap;

public class NativeAdsInfo {
    public enum NativeAdType { Facebook, InMobi }

    private final NativeAdType type;
    private final String placementId;
    private final String title;
    private final String bodyText;
    private final String socialContext;
    private final String callToAction;
    private final Bitmap iconImage;

    NativeAdsInfo(NativeAdType type, String placementId, String title, String bodyText, String socialContext,
            String callToAction, Bitmap iconImage) {
        this.type = type;
        this.placementId = placementId;
        this.title = title;
        this.bodyText = bodyText;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
        this.iconImage = iconImage;
    }

    public NativeAdType getType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getSocialContext() {
        return socialContext;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Bitmap getIconImage() {
        return iconImage;
    }
}
