// Stand-in for the bundled SDK's core: one takeover asked of one plugin.
package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

public class TakeoverRequest {

    private final String param;
    private final TakeoverEvent takeoverEvent;
    private final TakeoverResponse takeoverResponse;
    private final TakeoverCallback callback;
    private String feature;

    public TakeoverRequest(String feature, String param, TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse, TakeoverCallback callback) {
        this.feature = feature;
        this.param = param;
        this.takeoverEvent = takeoverEvent;
        this.takeoverResponse = takeoverResponse;
        this.callback = callback;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getParam() {
        return param;
    }

    public TakeoverEvent getTakeoverEvent() {
        return takeoverEvent;
    }

    public TakeoverResponse getTakeoverResponse() {
        return takeoverResponse;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }
}
