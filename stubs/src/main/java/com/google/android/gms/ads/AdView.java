// Stand-in for the Google Mobile Ads SDK: a banner view that fills its ad size with a local ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The SDK's AdView is a ViewGroup; this one is a TextView that shows the ad text itself.
 */
public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int error = AdRequest.errorFor(adUnitId);
            if (error >= 0) {
                // With no listener set this throws; the SDK needs none.
                adListener.onAdFailedToLoad(error);
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            int w = adSize.getWidth() > 0 ? (int) (adSize.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
            int h = adSize.getHeight() > 0 ? (int) (adSize.getHeight() * density) : (int) (50 * density);
            setLayoutParams(new ViewGroup.LayoutParams(w, h));
            setGravity(Gravity.CENTER);
            setBackgroundColor(Color.LTGRAY);
            setText("Ad");
            adListener.onAdLoaded();
        });
    }
}
