/*
 * Checks that game progress survives a restart. The test plays into a stage and changes money,
 * score, exp, points, level and day through the stage's own methods. It returns to the menu,
 * leaves, and clears the profile manager singleton so the next launch reads from storage. After
 * relaunch it compares each value with the expected one and looks for the points and money drawn
 * on screen.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.prettytemplate.PrettyStage;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: money, points, exp, level, day and score kept in the profile across a restart of the game. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest extends PlayerSession
{
    /**
     * Taps PLAY, waits for the stage, and returns the PrettyStage held by the StageViewController
     * among the root UI view's children.
     */
    private PrettyStage play() throws InterruptedException
    {
        tap(380, 175);
        assertTrue(until(30000, () -> find("Btn_ready.png") != null));
        ViewGroup ui = ((RootActivity) host.current()).getRootUIView();
        for (int i = 0; i < ui.getChildCount(); i++) {
            View v = ui.getChildAt(i);
            if (v instanceof StageViewController) return ((StageViewController) v).mStage;
        }
        throw new AssertionError("no stage");
    }

    @Test
    public void progressIsKeptAcrossARestart() throws Exception
    {
        menu();
        PrettyStage stage = play();
        // Expected values are worked out from the current ones before the changes; for example,
        // 100 money is expected to become 445.
        int money = stage.mMoney + 345, points = GamePointManager.sharedManager().gamePoint() + 7;
        int level = stage.mLevel + 1, day = stage.mDay + 1, exp = stage.mExp + 40;
        float score = stage.mScore + 50;
        stage.addMoney(345);
        stage.addScore(50);
        stage.setExp(exp);
        GamePointManager.sharedManager().addGamePoint(7);
        stage.stageLevelUp();
        stage.stageNextDay();
        host.click("MENU");
        assertTrue(until(10000, () -> find("PLAY") != null));
        // Ends the activities as at the end of a test, so the next menu() launches the game again
        // in the same process.
        leave();

        // Clearing the shared instance forces a new manager that loads the profiles from storage
        // instead of reusing the ones in memory.
        Field manager = DCProfileManager.class.getDeclaredField("sharedInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        menu();
        assertEquals(points, GamePointManager.sharedManager().gamePoint());
        assertNotNull(find("" + points));
        stage = play();
        assertEquals(money, stage.mMoney);
        assertEquals(level, stage.mLevel);
        assertEquals(day, stage.mDay);
        assertEquals(exp, stage.mExp);
        // Score is a float, so it is compared within 0.01.
        assertEquals(score, stage.mScore, 0.01f);
        assertNotNull(find("" + money));
    }
}
