/*
 * Tests the daily rewards through the game. boxes() rewrites each reward box's last collection
 * time before launch so that one chosen box is ready. Taps on sprites found by image name collect
 * it, and dialogs are read through Robolectric. Points come from GamePointManager and coins from
 * the current profile's stage 4 money. The streak test calls DailyRewardsManager directly and
 * moves last-reward times by whole days to check that the streak continues or restarts.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the five timed reward boxes and the day-streak rewards. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends PlayerSession
{
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Box `ready` has waited out its time, the others have just been collected. */
    private static void boxes(int ready)
    {
        // boxes() runs before menu(), so it prepares the settings and the profile manager itself.
        FruitGameSetting.init(RuntimeEnvironment.getApplication());
        system();
        FruitDailyRewardsManager m = (FruitDailyRewardsManager) DailyRewardsManager.sharedManager();
        for (int i = 0; i < m.getNumberOfRewardBoxType(); i++) {
            m.getLastRewardTime(i);
            // The ready box's time is pushed back past its interval by one extra second, and the
            // rest are set to now so they count as just collected. A ready of -1 matches no box,
            // so all of them wait.
            m.setLastRewardTime(m.getCurrentTime() - (i == ready ? m.getRewardsInterval(i) + 1000 : 0), i);
        }
    }

    private static int stageMoney()
    {
        // A missing entry counts as zero coins.
        NSNumber n = DCProfileManager.sharedManager().getCurrentProfile().dict().getNSNumber("stage/4/money");
        return n == null ? 0 : n.intValue();
    }

    private static int points()
    {
        return GamePointManager.sharedManager().gamePoint();
    }

    private static String shown(int id)
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void readyBoxOpensAtStartCollectsOnceAndWaitsAgain() throws Exception
    {
        boxes(2);
        menu();
        // Exactly one box shows the empty timer, which marks it ready.
        assertEquals(1, all("reward_timer_empty.png").size());
        assertNotNull(find("btn_yes.png"));
        assertNotNull(find("READY"));
        int points = points();
        // Box 2 pays 2 points, as the dialog text checked next confirms.
        tap("reward_timer_empty.png");
        assertEquals(points + 2, points());
        Dialog got = ShadowDialog.getLatestDialog();
        assertEquals("Daily Rewards Received", shown(R.id.title));
        assertEquals("You've just earned 2 Points!", shown(R.id.contentLabel));
        host.click("confirmButton");
        assertFalse(got.isShowing());
        assertTrue(all("reward_timer_empty.png").isEmpty());
        // After collecting, the box shows its countdown again.
        assertNotNull(find("01D 07H"));
        assertNotNull(find("Coming soon"));

        // Tapping waiting boxes pays nothing and opens no dialog: points are unchanged and the
        // latest dialog is still the first.
        tap(all("reward_timer.png").get(2));
        tap(all("reward_timer.png").get(0));
        assertEquals(points + 2, points());
        assertSame(got, ShadowDialog.getLatestDialog());
        tap("Btn_X.png");
        assertNull(find("reward_timer.png"));
        tap("Btn_base_00.png");
        // Reopening the rewards panel shows all five boxes waiting.
        assertEquals(5, all("reward_timer.png").size());
    }

    @Test
    public void coinBoxPaysTheStagePlayed() throws Exception
    {
        // Box 0 pays coins into the stage played, so a stage is entered before it is collected.
        boxes(0);
        menu();
        tap("Btn_X.png");
        // The PLAY point on the menu; the loop waits for the stage's ready button.
        tap(380, 175);
        assertTrue(until(30000, () -> find("Btn_ready.png") != null));
        host.click("MENU");
        assertTrue(until(10000, () -> find("Btn_base_00.png") != null));
        int money = stageMoney();
        tap("Btn_base_00.png");
        tap("reward_timer_empty.png");
        // 125 coins go to stage 4's money.
        assertEquals("You've just earned 125 Coins!", shown(R.id.contentLabel));
        assertEquals(money + 125, stageMoney());
    }

    @Test
    public void dayStreakCollectsOncePerDayGoesOnNextDayAndStartsOverAfterAMissedDay() throws Exception
    {
        // -1 marks every box as just collected, so none opens at start.
        boxes(-1);
        menu();
        DailyRewardsManager m = DailyRewardsManager.sharedManager();
        // Time 0 and no stored day make the streak start fresh at day 1.
        m.setLastRewardTime(0);
        system().setObject(null, "REWARDS_LASTREWARDDAY_KEY");
        int money = stageMoney(), points = points();
        ((CCStageView) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsViewController")).showView();
        host.run(1000);
        assertNotNull(find("READY"));
        assertTrue(all("rewards_ok_icon.png").isEmpty());
        tap("dr_btn.png");
        assertEquals(1, m.getLastRewardDay());
        assertEquals(money + 1000, stageMoney());
        assertEquals(1, all("rewards_ok_icon.png").size());
        // The countdown to the next day, just after collecting, reads like 23:59:58.
        assertEquals(1, matching("23:59:5\\d").size());
        tap("dr_btn.png");
        // A second tap on the same day pays nothing.
        assertEquals(money + 1000, stageMoney());

        system().setObject(NSNumber.numberWithInt(2), "REWARDS_LASTREWARDDAY_KEY");
        // With day 2 stored and the last reward a day and a minute ago, the next collection is day
        // 3 and pays 10 points.
        m.setLastRewardTime(m.getCurrentTime() - DAY - 60000);
        assertTrue(m.collectDailyRewardsWithPrettyStage(null));
        assertEquals(3, m.getLastRewardDay());
        assertEquals(points + 10, points());
        m.setLastRewardTime(m.getCurrentTime() - 2 * DAY - 60000);
        // More than two days since the last reward resets the streak day to 0, so the next
        // collection is day 1 again and pays 1000 coins like the first.
        assertEquals(0, m.getLastRewardDay());
        assertTrue(m.collectDailyRewardsWithPrettyStage(null));
        assertEquals(1, m.getLastRewardDay());
        assertEquals(money + 2000, stageMoney());
    }
}
