// Stand-in for the Flurry ads SDK: a full-screen ad that fetches at once and closes when displayed.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAdInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private boolean ready;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    /**
     * Ignored here; Flurry sends the targeting with the request.
     */
    public void setTargeting(FlurryAdTargeting targeting) {
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void fetchAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (adSpace == null || adSpace.isEmpty()) {
                listener.onError(this, FlurryAdErrorType.FETCH, 1);
                return;
            }
            ready = true;
            listener.onFetched(this);
        });
    }

    public void displayAd() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onRendered(this);
                listener.onClose(this);
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
