/*
 * Checks how the SDK loads plugins and falls back on takeovers when its configuration rules some
 * plugins out. The test names ChildConfig in the app's metadata, so the game boots with a child
 * age rating, API level 9 while plugins load, a tracker with no advertiser id and an emptied
 * quit-stage takeover param. It then checks which plugins were dropped and sends two app events
 * through the game. An observer that counts takeover-dismiss notifications confirms each takeover
 * was served and closed.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.velvovan.dcgt.GalnofenConfig;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import galnofen.android.AgeRating;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugin.BasePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Plugins left out and takeovers falling back: a child-directed app on API 9, a tracker without id, AdMob without ad. */
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest
{
    /**
     * Counts takeover-dismiss notifications; the test waits for 1 after the video offer and 2
     * after the back key.
     */
    private int dismissed;

    /**
     * The observer is registered under the name "dismissed", so renaming this method breaks the
     * notification lookup.
     */
    public void dismissed()
    {
        dismissed++;
    }

    /**
     * The test stores this class's name in the app metadata under the SDK's configuration key, so
     * the SDK boots with it.
     */
    public static class ChildConfig extends GalnofenConfig
    {
        @Override
        public String getBundleConfiguration()
        {
            // The plugins load right after this, on API level 9; the level is back after this boot step.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
            // Posted to the main looper so it runs after the current boot step returns, once the
            // plugins have read level 9; without it the test's check for 35 fails.
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35));
            try {
                // Starts from the bundle's own JSON, so only the two edits below differ from the
                // default configuration.
                JSONObject plugins = new JSONObject(super.getBundleConfiguration());
                // Without advertiserId the tracker's init() throws, so mobileapptracking is left
                // out.
                plugins.getJSONObject("plugins").getJSONObject("mobileapptracking").getJSONObject("envars").remove("advertiserId");
                // Blanks the param of quitStage's first takeover, which is why the featured page
                // shows after AdMob has no ad.
                plugins.getJSONObject("plugins").getJSONObject("appevent").getJSONObject("envars").getJSONObject("events").getJSONArray("quitStage")
                    .getJSONObject(0).getJSONObject("params").getJSONArray("takeovers").getJSONObject(0).put("param", "");
                return plugins.toString();
            } catch (Exception e) {
                // A JSON path missing from the bundle stops the boot instead of loading an
                // unedited configuration.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AgeRating getAgeRating()
        {
            // The child rating is what excludes AdColony and Supersonic.
            return AgeRating.Child;
        }
    }

    @Test
    public void leftOutPluginsAreSkippedAndTakeoversFallBack() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before the game launches, because the configuration class is read at boot.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
            .putString(GalnofenCore.CONFIGURATION_KEY, ChildConfig.class.getName());
        GameHost h = SdkSession.menu();
        // Confirms the posted reset has run, so the rest of the test sees the normal API level.
        assertEquals(35, Build.VERSION.SDK_INT);
        // Flurry needs API 10, AdColony and Supersonic are not child-safe, the tracker's init() throws.
        for (String out : new String[] {"flurry", "adcolony", "supersonic", "mobileapptracking"}) {
            assertNull(out, GalnofenCore.get().getPlugin(out, BasePlugin.class));
        }
        // AdMob stays loaded and is the fallback for both takeovers below.
        assertNotNull(GalnofenCore.get().getPlugin("admob", BasePlugin.class));

        NSNotificationCenter.defaultCenter().addObserver(this, RootActivity.takeoverDismissNotification, "dismissed", null);
        // Read before the event so the single point from the rewarded video can be checked
        // exactly.
        int points = GamePointManager.sharedManager().gamePoint();
        GalnofenWrapper.reportAppEvent("video_offers");
        assertTrue("AdMob's rewarded video in place of AdColony", SdkSession.await(() -> dismissed == 1));
        // Gives the game time to credit the point after the dismiss notification.
        h.run(500);
        assertEquals(points + 1, GamePointManager.sharedManager().gamePoint());
        GalnofenWrapper.reportAppEvent("quitStage");
        assertTrue("the featured page after AdMob had no ad", SdkSession.await(() -> ShadowDialog.getLatestDialog() != null));
        // Back closes the featured-page dialog, which counts as the second dismissal.
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(SdkSession.await(() -> dismissed == 2));
    }
}
