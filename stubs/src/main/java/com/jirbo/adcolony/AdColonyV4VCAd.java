// Stand-in for the AdColony SDK: a rewarded video of one zone; it starts, rewards and finishes on the main looper.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * This and withResultsDialog are ignored; AdColony shows those dialogs around the video.
     */
    public AdColonyV4VCAd withConfirmationDialog(boolean show) {
        return this;
    }

    public AdColonyV4VCAd withResultsDialog(boolean show) {
        return this;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getAvailableViews() {
        // Any configured zone reports one view, not AdColony's actual count of views left.
        return "active".equals(AdColony.statusForZone(zoneId)) ? 1 : 0;
    }

    public void show() {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (getAvailableViews() == 0 || AdColony.showing != null) {
            noFill = getAvailableViews() == 0;
            notShown = true;
            handler.post(this::finish);
            return;
        }
        AdColony.showing = this;
        handler.post(() -> {
            if (listener != null) {
                listener.onAdColonyAdStarted(this);
            }
            handler.post(this::finish);
        });
    }

    private void finish() {
        if (AdColony.showing == this) {
            AdColony.showing = null;
            List<AdColonyV4VCListener> listeners;
            synchronized (AdColony.class) {
                listeners = new ArrayList<AdColonyV4VCListener>(AdColony.V4VC_LISTENERS);
            }
            AdColonyV4VCReward reward = new AdColonyV4VCReward(!skipped, "credits", skipped ? 0 : 1);
            for (AdColonyV4VCListener l : listeners) {
                l.onAdColonyV4VCReward(reward);
            }
        }
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
