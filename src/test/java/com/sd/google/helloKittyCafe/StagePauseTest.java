package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.stage.CCStagePauseView;
import com.velvovan.dcgt.stage.CCStageReportView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 12: pause, resume, quit to the menu and back into the running day; the back key (closes the top
 * overlay, quits during prepare, pauses a running day), pausing on focus loss and when the app leaves,
 * and the report opened during the day (it only pauses; its OK resumes, no day passes). Job 18: the
 * pause view and the report show the bottom banner ad, closing them hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class StagePauseTest extends StageSession
{
    private void paused(boolean yes) throws InterruptedException
    {
        assertEquals(yes, s.isPausingGame());
        float t = s.stageTime;
        host.run(1000);
        assertEquals(yes, s.stageTime == t);
    }

    @Test
    public void pauseResumeQuitAndTheBackKey() throws Exception
    {
        enter();
        root().onWindowFocusChanged(false);
        root().onWindowFocusChanged(true);
        assertNull("no pause during prepare", top());
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue("back quits the prepare phase", until(5000, () -> root().getState() == PROGRAM_STATE.PROGRAM_MAINMENU_STATE));
        tap("PLAY");
        loaded();
        tap("Btn_ready.png");
        paused(false);

        for (int round = 0; round < 2; round++) {
            tap("Btn_pause.png");
            assertTrue(top() instanceof CCStagePauseView);
            assertTrue("the pause view shows the banner: " + round, until(3000, this::bannerShown));
            paused(true);
            tap("RESUME");
            assertNull(top());
            assertTrue("resume hides it", until(1000, () -> !bannerShown()));
            paused(false);
        }

        root().onWindowFocusChanged(false);
        root().onWindowFocusChanged(true);
        assertTrue("focus lost: paused", top() instanceof CCStagePauseView);
        paused(true);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(300);
        assertNull("back closes the pause view", top());
        paused(false);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(300);
        assertTrue("back pauses a running day", top() instanceof CCStagePauseView);
        tap("RESUME");

        host.home(2000);
        assertTrue("the app left: paused", top() instanceof CCStagePauseView);
        paused(true);
        tap("RESUME");

        host.click("stage_report_button");
        host.run(500);
        assertTrue(top() instanceof CCStageReportView);
        assertTrue("the report shows the banner", until(3000, this::bannerShown));
        paused(true);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        assertNull("back closes the report", top());
        assertFalse(bannerShown());
        assertEquals(STAGE_STATE.STAGE_PLAYING, s.stageState);
        assertEquals("no day passed", 1, s.mDay);
        paused(false);

        tap("Btn_pause.png");
        float t = s.stageTime;
        tap("QUIT");
        assertTrue(until(5000, () -> root().getState() == PROGRAM_STATE.PROGRAM_MAINMENU_STATE));
        tap("PLAY");
        loaded();
        assertEquals("the day goes on where it was left", STAGE_STATE.STAGE_PLAYING, s.stageState);
        assertTrue(s.stageTime >= t);
        assertEquals(1, s.mDay);
    }
}
