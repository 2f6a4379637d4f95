// Stand-in for the native ads (Facebook, InMobi) SDK: serves one local ad per placement and counts impressions and clicks.
package com.velvovan.NativeAds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class NativeAdsManager {
    private static final int ICON_SIZE = 64;
    private final NativeAdsInfo.NativeAdType type;
    private final List<NativeAdsCallbackInterface> callbacks = new ArrayList<NativeAdsCallbackInterface>();
    final Map<String, Integer> impressions = new HashMap<String, Integer>();
    final Map<String, Integer> clicks = new HashMap<String, Integer>();

    NativeAdsManager(NativeAdsInfo.NativeAdType type) {
        this.type = type;
    }

    public synchronized void addCallback(NativeAdsCallbackInterface callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(NativeAdsCallbackInterface callback) {
        callbacks.remove(callback);
    }

    public void loadNativeAdsWithPlacementId(final String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<NativeAdsCallbackInterface> targets;
            synchronized (this) {
                targets = new ArrayList<NativeAdsCallbackInterface>(callbacks);
            }
            if (placementId == null || placementId.isEmpty()) {
                for (NativeAdsCallbackInterface callback : targets) {
                    callback.onPlacementLoadFailed(placementId, "No placement id");
                }
                return;
            }
            Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.rgb(66, 133, 244));
            NativeAdsInfo info = new NativeAdsInfo(type, placementId, "Sample App",
                    "A local ad shown in place of the " + type + " network.", "Sponsored", "Install", icon);
            for (NativeAdsCallbackInterface callback : targets) {
                callback.onPlacementLoaded(placementId, info);
            }
        });
    }

    public synchronized void logImpressionWithPlacementId(String placementId) {
        impressions.merge(placementId, 1, Integer::sum);
    }

    public synchronized void logClickWithPlacementIds(String placementId) {
        clicks.merge(placementId, 1, Integer::sum);
    }
}
