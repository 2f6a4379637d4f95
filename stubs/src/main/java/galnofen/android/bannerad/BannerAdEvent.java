// Stand-in for the bundled SDK's public API: one banner request, offered to the configured banner plugins in turn.
package galnofen.android.bannerad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ui.Dimension;

public class BannerAdEvent {

    private final String event;
    private final BannerAdCallback callback;
    private final BannerAdSettings settings;
    private final BannerAdResponse response = new BannerAdResponse();
    private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
    private Activity activity;
    private Dimension size = new Dimension(BannerAdSize.Size320x50.toString());
    private String feature;
    private String param;

    public BannerAdEvent(String event, BannerAdCallback callback, BannerAdSettings settings, Activity activity) {
        this.event = event;
        this.callback = callback;
        this.settings = settings;
        this.activity = activity;
    }

    /** The banner plugin about to be asked: its feature and ad-unit/ad-space id. */
    public void setTarget(String feature, String param) {
        this.feature = feature;
        this.param = param;
    }

    public String getEvent() {
        return event;
    }

    public String getFeature() {
        return feature;
    }

    public String getParam() {
        return param;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public BannerAdCallback getCallback() {
        return callback;
    }

    public BannerAdResponse getBannerAdResponse() {
        return response;
    }

    public BannerAdSettings getBannerAdSettings() {
        return settings;
    }

    public void addException(GalnofenException e) {
        exceptions.add(e);
    }

    public Dimension getBannerSizeDimension() {
        return size;
    }

    /** The standard size set by the game, or null for another size. */
    public BannerAdSize getBannerAdSize() {
        for (BannerAdSize s : BannerAdSize.values()) {
            if (s.name().equals("Size" + size.getWidth() + "x" + size.getHeight())) {
                return s;
            }
        }
        return null;
    }

    public void setBannerSize(Dimension size) {
        this.size = size;
    }
}
