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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: takeovers the SDK shows for the game's app events (job 18, its banners: StagePauseTest). */
@RunWith(RobolectricTestRunner.class)
public class TakeoverTest
{
    private final List<String> dismissed = new ArrayList<String>();

    public void dismissed(NSNotification n)
    {
        dismissed.add((String) ((NSDictionary) n.userinfo()).getData("event"));
    }

    private RootActivity root() throws InterruptedException
    {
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
            int points = GamePointManager.sharedManager().gamePoint();
            GalnofenWrapper.reportAppEvent(event);
            assertTrue(event, SdkSession.await(() -> dismissed.contains(event)));
            SdkSession.host.run(500);
            assertEquals(event, event.contains("video") ? points + 1 : points, GamePointManager.sharedManager().gamePoint());
            assertFalse(event, root.showingTakeOver.get());
        }
        root.showCustomerServiceReport();
        assertTrue(SdkSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        SdkSession.host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(SdkSession.await(() -> dismissed.contains("customersupport")));
    }
}
