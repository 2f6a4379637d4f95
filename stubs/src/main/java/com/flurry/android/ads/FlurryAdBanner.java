// Stand-in for the Flurry ads SDK: a banner that fetches a local ad at once and shows it in its container.
package com.flurry.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlurryAdBanner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ViewGroup container;
    private final String adSpace;
    private FlurryAdBannerListener listener;
    private TextView adView;

    public FlurryAdBanner(Context context, ViewGroup container, String adSpace) {
        this.context = context;
        this.container = container;
        this.adSpace = adSpace;
    }

    /**
     * Targeting is ignored here, while Flurry sends it with the ad request.
     */
    public void setTargeting(FlurryAdTargeting targeting) {
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAndDisplayAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (adSpace == null || adSpace.isEmpty()) {
                listener.onError(this, FlurryAdErrorType.FETCH, 1);
                return;
            }
            listener.onFetched(this);
            displayAd();
        });
    }

    public void displayAd() {
        if (adView != null || listener == null) {
            return;
        }
        adView = new TextView(context);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
        adView.setText("Ad");
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listener.onReceived(this);
        listener.onRendered(this);
    }

    public void destroy() {
        if (adView != null) {
            container.removeView(adView);
            adView = null;
        }
        listener = null;
    }
}
