/*
 * Plays stage days through the host's touches, keys and clock, and checks the state, counts and
 * saved profile values of the stage object s. The main test enters from PLAY, watches the loading
 * bar, and plays day 1 with dropBack() and serve() on every 200 ms tick. It then stays below the
 * level threshold, hires the robot, plays day 2 seating only one customer, and levels up. serve,
 * dropBack and toTable share the fields seats, rubbish, staffWorked and dropped. The other tests
 * build loading views and dialogue subclasses directly, count move signals, and make a customer
 * who is not yet at a facility.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Loading.CCLoadingView;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.stage.CCStageDialogueView.DIALOGUE_ANIMATION;
import com.velvovan.dcgt.stage.CCStageDialogueView.DIALOGUE_DIR;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.STAFF_STATE;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 8 and 9: the loading screen, then days of the cafe played by touch: customers walk in, are
 * seated (one dropped on the floor goes back to its place in the queue), served by staff and the
 * robot, eat, pay, leave rubbish; the music box; patience; the report after the day's end (with the
 * banner ad), the level-up threshold, the new-day banner, the level's dialogue; the stage saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StageDayTest extends StageSession
{
    /**
     * seats is how many more carpet customers serve() may seat today: 99 puts no real limit on day
     * 1, and 1 on day 2 leaves the rest to lose patience.
     */
    private int seats;
    /**
     * These flags are set during a day and checked after it: rubbish when a table holds a DNA 400
     * user, staffWorked when staff 11 is seen busy, and dropped once dropBack has run in full.
     */
    private boolean rubbish, staffWorked, dropped;

    @Test
    public void loadingThenDaysServedReportedAndLevelledUp() throws Exception
    {
        menu();
        CCNode play = find("PLAY");
        // Host touches take y from the top while world space grows upward, so y is flipped against
        // 320, the screen height the tests use.
        CGPoint p = play.convertToWorldSpace(CGPoint.make(play.getContentSize().width / 2, play.getContentSize().height / 2));
        host.touch(p.x, 320 - p.y, p.x, 320 - p.y);
        RootActivity root = root();
        // Waits up to 200 frames of 16 ms for the loading state to begin.
        for (int i = 0; i < 200 && root.getState() != PROGRAM_STATE.PROGRAM_LOADING_STATE; i++) host.run(16);
        assertEquals(PROGRAM_STATE.PROGRAM_LOADING_STATE, root.getState());
        DCSprite bar = null;
        // The bar is picked out by its image name, and every child is cast to DCSprite.
        for (CCNode n : root.ccloadingview.getChildren()) if ("LoadingUp.png".equals(((DCSprite) n).imageName())) bar = (DCSprite) n;
        // Back is pressed while loading; the single root checked after loading shows it was
        // ignored.
        host.key(KeyEvent.KEYCODE_BACK);
        float shown = 0;
        // Steps 16 ms frames, up to 4000. The bar's scaleX is sampled only while visible, must
        // never shrink, and must reach 1 before the stage begins.
        for (int i = 0; i < 4000 && root.getState() == PROGRAM_STATE.PROGRAM_LOADING_STATE; i++) {
            if (bar.getVisible()) {
                assertTrue("the bar only grows", bar.getScaleX() >= shown);
                shown = bar.getScaleX();
            }
            host.run(16);
        }
        assertEquals("preloaded in full before the stage", 1f, shown, 0.001f);
        loaded();
        assertEquals("back was ignored while loading", 1, host.roots().size());
        assertNull(root.ccloadingview.getParent());
        assertEquals(Boolean.TRUE, system().objectForKey(RootActivity.passedLoadingScreen));

        // The stage opens in prepare with the map button shown; Ready starts play and hides the
        // button.
        assertEquals(STAGE_STATE.STAGE_PREPARE, s.stageState);
        View map = controller().findViewById(R.id.stage_map_button);
        assertEquals(View.VISIBLE, map.getVisibility());
        tap("Btn_ready.png");
        assertEquals(STAGE_STATE.STAGE_PLAYING, s.stageState);
        assertEquals(View.GONE, map.getVisibility());
        PrettyFacility box = s.findFacilityByID(1801);
        float walkedFrom = -1;
        int paid = 0;
        seats = 99;
        // Day 1 runs for at most 1500 ticks of 200 ms until the result. The x of the first
        // customer seen is kept to check later that it starts left of the carpet (4001).
        for (int i = 0; i < 1500 && s.stageState != STAGE_STATE.STAGE_RESULT; i++) {
            if (walkedFrom < 0 && !matching("customer_.*").isEmpty()) walkedFrom = matching("customer_.*").get(0).getPosition().x;
            // After 20 s of stage time, with a song left, a tap starts the music box. This uses up
            // level 1's single song, so the branch runs only once.
            if (s.stageTime > 20 && box.getMaxUserCount() > 0) {
                tap(box.sprite());
                assertEquals(FACILITY_STATE.FACILITY_SERVICE_STARTED, box.getFacilityState());
                assertEquals("one song a day at level 1", 0, box.getMaxUserCount());
                assertTrue("notes fly", until(1000, () -> !matching("music_dot.*").isEmpty()));
            }
            // paid is sampled before the result adds its bonus. For example, paid 100 must end as
            // 100 + round(30) = 130.
            paid = s.todayMoney;
            // dropBack is retried on each tick until it has run. serve starts seating only after
            // that, so the queue still has two waiting customers when dropBack needs them.
            if (!dropped) dropBack();
            if (dropped) serve(true);
            host.run(200);
        }
        host.run(500);
        assertTrue("a customer dropped on the floor was checked", dropped);
        assertEquals(STAGE_STATE.STAGE_RESULT, s.stageState);
        assertTrue("walked in towards the carpet", walkedFrom >= 0 && walkedFrom < s.findFacilityByID(4001).sprite().getPosition().x);
        assertTrue(rubbish);
        assertTrue(staffWorked);
        assertEquals(FACILITY_STATE.FACILITY_AVAILABLE, box.getFacilityState());
        assertTrue(s.todayPerfectFacilityUser >= 4);
        assertEquals("day 1 has no patience to lose", 0, s.todayNormalFacilityUser + s.todayWastedFacilityUser);
        assertEquals("perfect day: 30% more", paid + Math.round(paid * 0.3f), s.todayMoney);
        assertEquals(s.todayMoney, s.mMoney);
        assertTrue(top() instanceof CCStageReportView);
        assertTrue("the report shows the banner", until(3000, this::bannerShown));
        assertTrue(s.isPausingGame());

        // Exp is set one below the threshold, so tapping the report starts day 2 at level 1. The
        // new-day banner must go within 3 s, and day and money are saved under stage/4/.
        s.applyChangesToStage(5);
        s.setExp((int) s.getLevelUpExp() - 1);
        tap(240, 160);
        assertEquals("below the threshold", 1, s.mLevel);
        assertEquals(2, s.mDay);
        assertEquals(STAGE_STATE.STAGE_PREPARE, s.stageState);
        assertFalse(s.isPausingGame());
        assertFalse(bannerShown());
        assertNotNull(find("newday.png"));
        assertTrue(until(3000, () -> find("newday.png") == null));
        assertEquals(2, saved("day"));
        assertEquals(s.mMoney, saved("money"));

        // 20 game points pay exactly for hiring the robot (staff DNA 6) and leave 0.
        GamePointManager.sharedManager().addGamePoint(20);
        tap(s.findStaffByDNAID(6).sprite());
        assertTrue(top() instanceof CCStagePurchaseView);
        tap("btn_hire.png");
        assertEquals("robot hired", 1, s.findStaffByDNAID(6).getLevel());
        assertEquals(0, GamePointManager.sharedManager().gamePoint());
        tap("Btn_ready.png");
        // Day 2 seats only one customer and never taps the cashier (5001), so only the robot can
        // take that payment. The others lose patience, so no perfect-day bonus is added.
        seats = 1;
        paid = 0;
        for (int i = 0; i < 2000 && s.stageState != STAGE_STATE.STAGE_RESULT; i++) {
            paid = s.todayMoney;
            serve(false);
            host.run(200);
        }
        host.run(500);
        assertEquals(STAGE_STATE.STAGE_RESULT, s.stageState);
        assertEquals("the robot took the one seated customer's payment", 1, s.todayPerfectFacilityUser + s.todayNormalFacilityUser);
        assertTrue(paid > 0);
        assertTrue("the others ran out of patience", s.todayWastedFacilityUser > 0);
        assertEquals("no perfect-day bonus", paid, s.todayMoney);

        // Exp exactly at the threshold is enough to level up. Level 2 adds facility 40301, is
        // saved, and opens the level's dialogue, which up to six taps must close.
        s.setExp((int) s.getLevelUpExp());
        tap(240, 160);
        assertEquals("at the threshold", 2, s.mLevel);
        assertEquals(3, s.mDay);
        assertNotNull("level 2 adds a food station", s.findFacilityByID(40301));
        assertEquals(2, saved("level"));
        assertTrue(until(1000, () -> top() instanceof CCStageDialogueView));
        for (int i = 0; i < 6 && top() instanceof CCStageDialogueView; i++) tap(240, 160);
        assertFalse(top() instanceof CCStageDialogueView);
        assertNotNull(DCProfileManager.sharedManager().getCurrentProfile().dict().getData("dialogue/4.2"));
    }

    /**
     * A loading screen of a subclass that sets only the images given ("" for none), may make a
     * label, and preloads nothing (so it does not move the program on).
     */
    private CCLoadingView loadingView(String bg, String barBg, String bar, String icon, boolean label)
    {
        return new CCLoadingView(host.current()) {
            @Override
            protected void onConfigureImagePaths()
            {
                // super sets the default paths first; these assignments then replace all four, and
                // "" leaves that image out.
                super.onConfigureImagePaths();
                bgPath = bg;
                loadingBarBgPath = barBg;
                loadingBarPath = bar;
                loadingIconPath = icon;
            }

            @Override
            public void setupTextLabels()
            {
                if (label) iLoadingLabel = CCLabel_iPhone.makeLabel("Loading", loadingTextFormat);
            }

            @Override
            public void preloadPlist()
            {
            }
        };
    }

    @Test
    public void loadingScreensLackingABarOrBackgroundAreBuilt() throws Exception
    {
        menu();
        // Each case leaves out at least one image, and the view must still build, with two
        // children every time.
        assertEquals("no background", 2, loadingView("", "LoadingBase.png", "LoadingUp.png", "", false).getChildren().size());
        assertEquals("no bar", 2, loadingView("UI_titleScreen_bg.jpg", "LoadingBase.png", "", "", false).getChildren().size());
        assertEquals("an icon, no bar", 2, loadingView("UI_titleScreen_bg.jpg", "", "", "LoadingBase_icon.png", false).getChildren().size());
        assertEquals("a label, no bar background", 2, loadingView("UI_titleScreen_bg.jpg", "", "LoadingUp.png", "", true).getChildren().size());
    }

    /** Two entries: the first ends walking out, the second comes up as it is. */
    static class WalkOutDialogue extends CCStageDialogueView
    {
        WalkOutDialogue()
        {
            super("begin");
            // The first entry leaves with the walk-out animation, and the second stays static, so
            // the picture has to be made tappable again after the walk-out.
            addDialogueByText("One", "dialogue_char.png", "empty.png", DIALOGUE_DIR.DIALOGUE_LEFT, DIALOGUE_ANIMATION.DIALOGUE_STATIC, DIALOGUE_ANIMATION.DIALOGUE_WALKOUT, null);
            addDialogueByText("Two", "dialogue_char.png", "empty.png", DIALOGUE_DIR.DIALOGUE_RIGHT, DIALOGUE_ANIMATION.DIALOGUE_STATIC, DIALOGUE_ANIMATION.DIALOGUE_STATIC, null);
        }

        boolean pictureTakesTaps()
        {
            // Reads whether the dialogue picture currently accepts touches.
            return iDialoguePicImg.userInteractionEnabled();
        }
    }

    /** One entry, and no skip button (its path null). */
    static class NoSkipDialogue extends CCStageDialogueView
    {
        boolean ended;

        NoSkipDialogue()
        {
            super("begin");
            addDialogueByText("One", "dialogue_char.png", "empty.png", DIALOGUE_DIR.DIALOGUE_LEFT, DIALOGUE_ANIMATION.DIALOGUE_STATIC, DIALOGUE_ANIMATION.DIALOGUE_STATIC, null);
        }

        @Override
        protected void onConfigureImagePaths()
        {
            super.onConfigureImagePaths();
            // A null skip path means the view is built with no skip button.
            iDialogueSkipButtonPath = null;
        }

        @Override
        public void dialogueDidEnd()
        {
            // Records the end before super runs, so the test can see that the one entry closed the
            // dialogue.
            ended = true;
            super.dialogueDidEnd();
        }
    }

    @Test
    public void dialogueWalkingOutTakesTapsAgainAndOneWithoutSkipButtonEnds() throws Exception
    {
        enter();
        WalkOutDialogue two = new WalkOutDialogue();
        two.showView();
        host.run(500);
        // A tap on the picture ends the first entry, and one second covers the walk-out before the
        // second entry's picture is checked.
        tap(120, 100);
        host.run(1000);
        assertTrue("the second entry takes taps", two.pictureTakesTaps());
        two.hideView();
        host.run(500);

        NoSkipDialogue one = new NoSkipDialogue();
        one.showView();
        host.run(500);
        // With no skip button, a single tap on the only entry must end the dialogue.
        tap(120, 100);
        assertTrue(one.ended);
    }

    /** Counts the move signals of what it listens to. */
    public static class Moves
    {
        public int touch, drag;

        public void touchMoved()
        {
            touch++;
        }

        public void dragMoved()
        {
            drag++;
        }
    }

    @Test
    public void aFingerMovingOverAnObjectSignalsTouchMovedAndDragMoveOnlyWhileDragged() throws Exception
    {
        enter();
        tap("Btn_ready.png");
        PrettyFacility table = s.findFacilityByID(4201);
        Moves moves = new Moves();
        // Listeners are registered as reflected Method objects, which is why Moves and its methods
        // are public.
        table.touchMovedSignal().addListener(moves, Moves.class.getMethod("touchMoved"));
        table.dragMoveSignal().addListener(moves, Moves.class.getMethod("dragMoved"));
        CGPoint p = table.sprite().convertToWorldSpace(CGPoint.make(table.sprite().getContentSize().width / 2, table.sprite().getContentSize().height / 2));
        // A 5-point horizontal move over table 4201 fires touchMoved each time, but dragMoved only
        // after dragEnable(true).
        host.touch(p.x, 320 - p.y, p.x + 5, 320 - p.y);
        host.run(100);
        assertEquals(1, moves.touch);
        assertEquals("not dragged", 0, moves.drag);
        table.dragEnable(true);
        host.touch(p.x, 320 - p.y, p.x + 5, 320 - p.y);
        host.run(100);
        assertEquals(2, moves.touch);
        assertEquals(1, moves.drag);
    }

    private static int saved(String key)
    {
        // Reads an NSNumber from the current profile, e.g. saved("day") reads stage/4/day.
        return ((NSNumber) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("stage/4/" + key)).intValue();
    }

    /** A player's turn: seats waiting customers (up to seats), brings the juices, taps the WC and the cashier. */
    private void serve(boolean cashier) throws InterruptedException
    {
        // The user arrays are copied before the loop, because a drag can move a user out of its
        // facility during the loop. seats drops only when a table takes the customer.
        for (PrettyFacilityUser u : new ArrayList<>(s.findFacilityByID(4001).getFacilityUserArray())) {
            if (seats > 0 && u.isWaitingForNextFacility() && toTable(u)) seats--;
        }
        // Customers waiting at 40101 and 40201 are dragged back to a table, and seats does not
        // limit them.
        for (int id : new int[] {40101, 40201}) {
            for (PrettyFacilityUser u : new ArrayList<>(s.findFacilityByID(id).getFacilityUserArray())) {
                if (u.isWaitingForNextFacility()) toTable(u);
            }
        }
        for (int id : new int[] {4201, 4202}) {
            // Users at either table are checked each turn, so rubbish becomes true if a DNA 400
            // user is seen there at any time.
            for (PrettyFacilityUser u : s.findFacilityByID(id).getFacilityUserArray()) rubbish |= u.getDnaID() == 400;
        }
        staffWorked |= s.findStaffByDNAID(11).getStaffState() != STAFF_STATE.STAFF_AVAILABLE;
        // 5001 is tapped only when cashier is true. A facility is tapped only when its first user
        // is waiting for service.
        for (int id : cashier ? new int[] {4301, 5001} : new int[] {4301}) {
            PrettyFacility f = s.findFacilityByID(id);
            if (!f.getFacilityUserArray().isEmpty() && f.getFacilityUserArray().get(0).isWaitingForService()) tap(f.sprite());
        }
    }

    /** Two customers wait in the carpet's queue: the first is seated, the second dropped on the floor goes back to the queue's new front. */
    private void dropBack() throws InterruptedException
    {
        PrettyFacility carpet = s.findFacilityByID(4001);
        ArrayList<PrettyFacilityUser> queue = new ArrayList<>(carpet.getFacilityUserArray());
        // Needs the first two customers in the queue to be waiting; otherwise it returns and is
        // tried again on the next tick.
        if (queue.size() < 2 || !queue.get(0).isWaitingForNextFacility() || !queue.get(1).isWaitingForNextFacility()) return;
        PrettyFacilityUser second = queue.get(1);
        // The second customer's position is taken before the first is seated, so a y shift of more
        // than 1 point shows the queue moved forward.
        CGPoint waited = CGPoint.make(second.sprite().getPosition().x, second.sprite().getPosition().y);
        if (!toTable(queue.get(0))) return;
        CGPoint front = CGPoint.make(second.sprite().getPosition().x, second.sprite().getPosition().y);
        assertNotEquals("the queue moved on", waited.y, front.y, 1);
        // The customer is dropped at y 300, away from any table, and must go back to the front
        // spot within 1 point, still waiting.
        drag(second.sprite(), CGPoint.make(front.x, 300));
        assertTrue(second.isWaitingForNextFacility());
        assertEquals(front.x, second.sprite().getPosition().x, 1);
        assertEquals(front.y, second.sprite().getPosition().y, 1);
        dropped = true;
    }

    private boolean toTable(PrettyFacilityUser u) throws InterruptedException
    {
        // Tries table 4201, then 4202, and drags to the first one that accepts, at its position
        // plus the user offset. It returns false when neither table accepts.
        for (int id : new int[] {4201, 4202}) {
            PrettyFacility t = s.findFacilityByID(id);
            if (t.canFacilityUserEnter(u)) {
                drag(u.sprite(), CGPoint.ccpAdd(t.sprite().getPosition(), t.getFacilityUserPosOffset()));
                return true;
            }
        }
        return false;
    }

    /** A customer made before it is at any facility waits for its first one (the hint bubble path). */
    @Test
    public void aCustomerNotYetAtAFacilityWaitsForItsFirst() throws Exception
    {
        enter();
        // A customer with DNA 40 added at (1, 1) has no facility, yet startWaitingForNextFacility
        // must still succeed.
        PrettyFacilityUser u = s.addFacilityUser(40, CGPoint.make(1, 1));
        assertNull(u.getFacility());
        assertTrue(u.startWaitingForNextFacility(s.stageTime));
        assertTrue(u.isWaitingForNextFacility());
    }
}
