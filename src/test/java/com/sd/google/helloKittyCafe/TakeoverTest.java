/*
 * Boots to the menu through the SDK session and subscribes to the game's takeover-dismiss
 * notification, so each test can wait until a given event's takeover has closed. The first test
 * reports app events one by one and compares the points balance before and after each. It expects
 * one point only for events with video in their name. It then opens customer service and closes it
 * with back. The second test calls the interstitial plugin directly with a recording callback, to
 * see a failed fetch followed by a load and a dismiss.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugins.FlurryPlugin;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 17: takeovers the SDK shows for the game's app events (job 18, its banners: StagePauseTest). */
@RunWith(RobolectricTestRunner.class)
public class TakeoverTest
{
    /**
     * Event names from dismiss notifications, in arrival order.
     */
    private final List<String> dismissed = new ArrayList<String>();

    /**
     * Called by name through the notification center, so it must stay public with this signature;
     * the userinfo carries the event name under event.
     */
    public void dismissed(NSNotification n)
    {
        dismissed.add((String) ((NSDictionary) n.userinfo()).getData("event"));
    }

    private RootActivity root() throws InterruptedException
    {
        // Registers before the menu boots, so no dismissal can arrive unobserved.
        NSNotificationCenter.defaultCenter().addObserver(this, RootActivity.takeoverDismissNotification, "dismissed", null);
        return (RootActivity) SdkSession.menu().current();
    }

    @Test
    public void configuredEventsShowTakeoversAndRewardedOnesCreditPoints() throws Exception
    {
        RootActivity root = root();
        assertTrue(GalnofenWrapper.hasTakeover("video_offers"));
        assertTrue(GalnofenWrapper.hasTakeover("other_offers"));
        assertFalse("only a banner is configured for it", GalnofenWrapper.hasTakeover("menu"));
        // AdColony video, AdMob rewarded video (both credited by the server), AdMob interstitial, Supersonic offerwall
        for (String event : new String[] {"video_offers", "daily_video_offers", "quitStage", "other_offers"}) {
            // The balance before the event; only video events are expected to raise it.
            int points = GamePointManager.sharedManager().gamePoint();
            GalnofenWrapper.reportAppEvent(event);
            assertTrue(event, SdkSession.await(() -> dismissed.contains(event)));
            // Extra run time for any reward to be credited after the dismissal.
            SdkSession.host.run(500);
            assertEquals(event, event.contains("video") ? points + 1 : points, GamePointManager.sharedManager().gamePoint());
            // The activity's takeover flag must be cleared once the takeover is gone.
            assertFalse(event, root.showingTakeOver.get());
        }
        // Customer service opens as a dialog; back dismisses it, and the same notification names
        // it customersupport.
        root.showCustomerServiceReport();
        assertTrue(SdkSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        SdkSession.host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(SdkSession.await(() -> dismissed.contains("customersupport")));
    }

    @Test
    public void aFlurryInterstitialThatFoundNoAdLetsTheNextOneLoad() throws Exception
    {
        RootActivity root = root();
        FlurryPlugin flurry = GalnofenCore.get().getPlugin("flurry", FlurryPlugin.class);
        List<String> seen = new ArrayList<String>();
        TakeoverCallback callback = new TakeoverCallback() {
            public void onStartTakeoverRequest(TakeoverEvent e) { }
            // Each load shows the built-in view at once, so a successful load is followed by a
            // dismiss.
            public void onLoadTakeover(TakeoverEvent e, TakeoverResponse r) { seen.add("load"); r.showBuiltInView(); }
            public void onDismissTakeover(TakeoverEvent e) { seen.add("dismiss"); }
            public void onFailTakeover(TakeoverEvent e, GalnofenException x) { seen.add("fail"); }
            public void onEndTakeoverRequest(TakeoverEvent e) { }
        };
        // This request fails because the ad space is emptied right after it is issued, before the
        // host runs.
        flurry.loadTakeover(new TakeoverRequest("takeover", "QUIT_STAGE_INTERSTITIAL", new TakeoverEvent("quitStage", root), new TakeoverResponse(), callback));
        // No ad fills the space this time: the fetch reports an error.
        ReflectionHelpers.setField(ReflectionHelpers.getField(flurry, "mFlurryAdInterstitial"), "adSpace", "");
        SdkSession.host.run(500);
        // The same request again must now load and be dismissed, so the failure must not have
        // blocked the plugin.
        flurry.loadTakeover(new TakeoverRequest("takeover", "QUIT_STAGE_INTERSTITIAL", new TakeoverEvent("quitStage", root), new TakeoverResponse(), callback));
        SdkSession.host.run(500);
        assertEquals(List.of("fail", "load", "dismiss"), seen);
    }
}
