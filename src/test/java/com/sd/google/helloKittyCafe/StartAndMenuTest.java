/*
 * Starts the game, either from scratch or through the shared menu helper, and checks both the
 * screens and the system dictionary. The first test clears the crash flags and records created
 * activities with a proxy lifecycle listener before it boots a fresh host. That lets it see the
 * loading flag set by the title screen and the menu flag set only after the tap. The second test
 * plants stale values and expects the boot to overwrite them. The remaining tests reach the menu
 * first, then drive its buttons, the back key, the help pages and a forced switch into the map
 * state.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 1, 5, 7 and 15: the start up to the main menu, the crash flags, the Facebook button, the exit
 * dialog, the help pages, and the stage select once the program is put into its map state (nothing in
 * the program goes there itself).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest extends PlayerSession
{
    @Test
    public void splashBootsThenTitleThenMenuStoringCrashFlags() throws Exception
    {
        // Clearing both flags means any value seen later was written by this boot.
        NSMutableDictionary sys = system();
        sys.setObject(null, "enteredMenu");
        sys.setObject(null, "passedLoadingScreen");
        List<Activity> created = new ArrayList<>();
        // A dynamic proxy implements the whole lifecycle-callback interface with one handler and
        // records only onActivityCreated; returning null suits the other callbacks, since they all
        // return void.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class}, (p, m, a) -> {
                if (m.getName().equals("onActivityCreated")) created.add((Activity) a[0]);
                return null;
            }));
        // The host is created after the listener is registered, so both activities of the boot are
        // recorded.
        host = new GameHost().start();
        assertTrue(until(10000, () -> find("taptostart.png") != null));
        // Two activities: the first shows the loading string, and the second is the game activity.
        assertEquals(2, created.size());
        TextView loading = created.get(0).findViewById(R.id.loadingString);
        assertEquals(created.get(0).getString(R.string.Loading), loading.getText().toString());
        assertTrue(created.get(1) instanceof PrettyPetTycoonActivity);
        assertNotNull(find("UI_titleScreen_bg.jpg"));
        // The loading flag is set by the time the title shows, while the menu flag stays clear
        // until the title is left.
        assertEquals(Boolean.TRUE, sys.objectForKey("passedLoadingScreen"));
        assertNull(sys.objectForKey("enteredMenu"));

        // A tap on the title screen moves on to the menu.
        tap(240, 266);
        assertTrue(until(3000, () -> find("UI_titleScreen_bg.jpg") == null));
        assertNotNull(find("PLAY"));
        assertEquals(Boolean.TRUE, sys.objectForKey("enteredMenu"));
    }

    @Test
    public void flagsLeftByACrashAreReadAndReset() throws Exception
    {
        NSMutableDictionary sys = system();
        // Values as an interrupted earlier run would leave them; the boot must replace both.
        sys.setObject(false, "passedLoadingScreen");
        sys.setObject("SD", "RESOLUTION_KEY");
        menu();
        assertEquals("HD", sys.objectForKey("RESOLUTION_KEY"));
        assertEquals(Boolean.TRUE, sys.objectForKey("passedLoadingScreen"));
        assertEquals(Boolean.TRUE, sys.objectForKey("enteredMenu"));
    }

    @Test
    public void facebookButtonFollowsLoginAndLogout() throws Exception
    {
        menu();
        RootActivity root = (RootActivity) host.current();
        CCNode cake = find("Btn_facebook_cake-1.png");
        // While logged out the cake button animates; login stops its actions and logout starts
        // them again.
        assertTrue(cake.numberOfRunningActions() > 0);
        tap("Btn_facebook_off.png");
        assertTrue(root.isFbLoggedIn());
        // The button image is swapped after the tap, not during it, hence the wait.
        assertTrue(until(1000, () -> find("Btn_facebook_on.png") != null));
        assertEquals(0, cake.numberOfRunningActions());
        tap("Btn_facebook_on.png");
        assertFalse(root.isFbLoggedIn());
        assertTrue(until(1000, () -> find("Btn_facebook_off.png") != null));
        assertTrue(cake.numberOfRunningActions() > 0);
    }

    @Test
    public void exitDialogCancelsOrQuits() throws Exception
    {
        menu();
        Activity root = host.current();
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to quit the game?", ((TextView) ask.findViewById(R.id.ui_content_label)).getText().toString());
        // The lower button dismisses the dialog and leaves the activity running.
        assertTrue(host.click("ui_lower_button"));
        assertFalse(ask.isShowing());
        assertFalse(root.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(100);
        // The upper button quits: the activity is finishing first and is destroyed only after the
        // host has run on.
        assertTrue(host.click("ui_upper_button"));
        holdExit();
        assertTrue(root.isFinishing());
        host.run(300);
        assertTrue(root.isDestroyed());
    }

    @Test
    public void helpPagesTurnBothWaysWithinThirteenAndClose() throws Exception
    {
        menu();
        // This point on the menu opens the help pages at page 1, where no left arrow is shown.
        tap(186, 294);
        assertNotNull(find("Help_01.png"));
        assertNull(find("Btn_Left.png"));
        // Pages 2 to 13 each have their own image, page 9 under a different name; page 13 shows no
        // right arrow.
        for (int page = 2; page <= 13; page++) {
            tap("Btn_Right.png");
            assertNotNull(find(page == 9 ? "Help_09_us.png" : String.format("Help_%02d.png", page)));
        }
        assertNull(find("Btn_Right.png"));
        // Going left from 13 lands on 12 and brings the right arrow back.
        tap("Btn_Left.png");
        assertNotNull(find("Help_12.png"));
        assertNotNull(find("Btn_Right.png"));
        // Closing help returns to the menu and its help button.
        tap("Btn_X.png");
        assertNull(find("Help_12.png"));
        assertNotNull(find("Btn_help.png"));
    }

    @Test
    public void mapListsTheStagesAndLoadsTheChosenOne() throws Exception
    {
        menu();
        RootActivity root = (RootActivity) host.current();
        // The switch to the map state is forced here, because the program never makes it itself.
        root.setNextProgramState(PROGRAM_STATE.PROGRAM_MAP_STATE);
        assertTrue(until(3000, () -> root.getState() == PROGRAM_STATE.PROGRAM_MAP_STATE));
        host.run(300);
        // Choosing this entry stores stage 4 as the current stage before the stage loads.
        assertTrue(host.click("Juice Cafe"));
        assertEquals(4, DCProfileManager.sharedManager().getCurrentProfile().dict().getNSNumber("currentStageDNAID").intValue());
        // Loading a stage can take long, hence the 30 s limit.
        assertTrue(until(30000, () -> root.getState() == PROGRAM_STATE.PROGRAM_STAGE_STATE && find("Btn_ready.png") != null));
        assertNotNull(find("stage4_bg.png"));
    }

    @Test
    public void buttonAnimationThatNamesNoPublicMethodIsRefused() throws Exception
    {
        menu();
        // A button created directly; setAnimation must reject a name that is not a public method
        // of the target.
        CCButton b = new CCButton("Btn_X.png");
        assertThrows(IllegalArgumentException.class, () -> b.setAnimation(b, "btnEffectBlink", null));
    }
}
