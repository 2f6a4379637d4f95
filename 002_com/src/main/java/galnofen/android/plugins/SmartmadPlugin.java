/*
 * Loads a Madhouse banner. loadAd reads the appId, adPosition, refresh interval, animation and
 * debug settings, and it builds a SmartmadAdProxy only when appId and adPosition are both present.
 * The proxy registers the app id, creates the AdView, listens to it and hands the view to the
 * caller's listener at once. Later, ad events 2 and 3 become failure callbacks posted on the
 * framework's callback handler.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.madhouse.android.ads.AdManager;
import com.madhouse.android.ads.AdView;

import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.AdPlugin;

/**
 * Smartmad Plugin
 * 
 */
@Plugin(ensureExist = "com.madhouse.android.ads.AdView", version = "1.0")
public class SmartmadPlugin extends BasePlugin implements AdPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    /**
     * Proxies listener
     */
    private class SmartmadAdProxy implements com.madhouse.android.ads.AdListener {
        /**
         * The caller's listener; the ad event callbacks reach it from posted Runnables.
         */
        private AdListener listener;

        @SuppressWarnings("deprecation")
        private SmartmadAdProxy(final AdListener listener, final Activity activity, final String appId,
                final String adPosition, final int adInterval, final BannerSize bannerSize,
                final int adBannerAnimation, final boolean debug) {
            // The requested width is 320 only for Size320x50; every other banner size asks for
            // 640.
            int reqW = 640;
            switch (bannerSize) {
                case Size320x50:
                    reqW = 320;
                    break;
                default:
                    reqW = 640;
                    break;
            }
            AdManager.setApplicationId(activity, appId);
            this.listener = listener;
            final AdView view = new AdView(activity, null, 0, adPosition, adInterval, reqW, adBannerAnimation, debug);
            view.setListener(this);
            // The view is reported as loaded right after it is built, before any ad event, so a
            // later event 2 or 3 can follow a success call on the same listener.
            listener.onBannerLoaded(view);
        }

        @Override
        public void onAdEvent(AdView adView, int event) {
            switch (event) {
                case 3: {
                    // Failures from ad events are posted to the callback handler, unlike the
                    // configuration failures in loadAd, which call the listener directly.
                    getGalnofenServices().getCallbackHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onBannerFailed("SmartMad failed. Incomplete permissions.");
                        }
                    });
                    break;

                }
                case 2: {
                    getGalnofenServices().getCallbackHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            listener.onBannerFailed("SmartMad failed. Invalid Ad.");
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onAdFullScreenStatus(boolean fullScreen) {
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void loadAd(final AdListener listener, final BannerSize bannerSize, final String bannerType,
            final Activity activity) {
        boolean isValid = true;
        // get info
        final String appId = getEnvars().optString("appId", null);
        final String adPosition = getEnvars().optString("adPosition", null);
        final int adInterval = getEnvars().optInt("adInterval", 60);
        int adBannerAnimation = getEnvars().optInt("adBannerAnimation", 0);
        // Animation values outside 0 to 8 fall back to 0; for example, 9 and -1 both become 0.
        if (adBannerAnimation < 0 || adBannerAnimation > 8) {
            adBannerAnimation = 0;
        }
        final boolean debug = getEnvars().optBoolean("debug", false);

        // Only the first missing setting is reported: with both appId and adPosition absent, the
        // listener gets only the appId message.
        if (appId == null) {
            listener.onBannerFailed("SmartMad failed. appId null.");
            isValid = false;
        } else if (adPosition == null) {
            listener.onBannerFailed("SmartMad failed. adPosition null.");
            isValid = false;
        }

        // create proxy
        if (isValid) {
            new SmartmadAdProxy(listener, activity, appId, adPosition, adInterval, bannerSize, adBannerAnimation, debug);
        }
    }
}
