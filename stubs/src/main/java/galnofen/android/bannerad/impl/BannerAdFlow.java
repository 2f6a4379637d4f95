// Stand-in for the bundled SDK's core: the banner engine; offers a banner request to the configured plugins until one loads.
package galnofen.android.bannerad.impl;

import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdException;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerAdSettings;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenCore;

import org.json.JSONObject;

public class BannerAdFlow implements BannerAdCallback {

    private final List<JSONObject> candidates;
    private final BannerAdEvent event;
    private final BannerAdCallback game;
    private int next;

    /** candidates: {plugin, feature, param} entries of a "showBannerAd" action. */
    public BannerAdFlow(String eventName, List<JSONObject> candidates, boolean delay) {
        GalnofenCore core = GalnofenCore.get();
        this.candidates = candidates;
        this.event = new BannerAdEvent(eventName, this, new BannerAdSettings(delay), core.getActivityLifecycleHandler().getCurrentActivity());
        this.game = core.getCallbackCenter().getCallback(BannerAdCallback.class);
    }

    public void start() {
        game.onInitBannerAd(event);
        tryNext();
    }

    private void tryNext() {
        while (next < candidates.size()) {
            JSONObject c = candidates.get(next++);
            AdPlugin plugin = GalnofenCore.get().getPlugin(c.optString("plugin"), AdPlugin.class);
            event.setTarget(c.optString("feature", "bannerAd"), c.optString("param", null));
            if (plugin != null && plugin.isAvailable(event)) {
                try {
                    plugin.loadAd(event);
                } catch (RuntimeException e) {
                    onFailBannerAd(event, ExceptionManager.wrapException(BannerAdException.class, e));
                }
                return;
            }
        }
    }

    @Override
    public void onInitBannerAd(BannerAdEvent bannerAdEvent) {
        game.onInitBannerAd(bannerAdEvent);
    }

    @Override
    public void onLoadBannerAd(BannerAdEvent bannerAdEvent, BannerAdResponse bannerAdResponse) {
        game.onLoadBannerAd(bannerAdEvent, bannerAdResponse);
    }

    @Override
    public void onDismissBannerAd(BannerAdEvent bannerAdEvent) {
        game.onDismissBannerAd(bannerAdEvent);
    }

    @Override
    public void onFailBannerAd(BannerAdEvent bannerAdEvent, GalnofenException galnofenException) {
        game.onFailBannerAd(bannerAdEvent, galnofenException);
        tryNext();
    }
}
