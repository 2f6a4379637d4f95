// Stand-in for the Tapjoy SDK: a placement whose content arrives at once and grants its reward when shown.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected() || name == null || name.isEmpty()) {
                listener.onRequestFailure(this, new TJError(0, "Tapjoy is not connected or the placement has no name"));
                return;
            }
            contentAvailable = true;
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    /**
     * Nothing is displayed here: show and dismiss arrive back to back and one credit is earned,
     * where Tapjoy puts the content on screen.
     */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentAvailable = false;
        contentReady = false;
        Tapjoy.post(() -> {
            listener.onContentShow(this);
            Tapjoy.earn(1);
            listener.onContentDismiss(this);
        });
    }
}
