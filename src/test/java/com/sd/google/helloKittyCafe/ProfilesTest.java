/*
 * Drives the profile screen as a player would. menu() launches the game, and a tap near the top
 * right opens ProfileViewActivity. The test then clicks its list rows and buttons directly, and
 * the host runs the looper after each action. Assertions read the profile manager's list and
 * current profile, so they check stored state and not only the screen. The list shows one more row
 * than there are profiles, the last being the Create Profile entry.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovan.dcgt.profile.ProfileViewActivity;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: the profile activity (list, create, rename, delete, select). */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest extends PlayerSession
{
    /**
     * Set by openProfiles; each test calls it before anything else.
     */
    private ListView list;

    private void openProfiles() throws InterruptedException
    {
        menu();
        // The profile button on the title menu, in top-left-origin screen coordinates.
        tap(418, 28);
        assertTrue(host.current() instanceof ProfileViewActivity);
        list = host.current().findViewById(R.id.ui_profile_listview);
    }

    private static List<DCProfile> profiles()
    {
        return DCProfileManager.sharedManager().getProfiles();
    }

    private static DCProfile current()
    {
        return DCProfileManager.sharedManager().getCurrentProfile();
    }

    /**
     * populateItems makes Robolectric lay out the rows so getChildAt finds one. The index is
     * shifted by the first visible position because ListView children cover only the visible rows.
     */
    private void row(int position) throws InterruptedException
    {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        host.run(100);
    }

    /**
     * The 700 ms run lets the activity finish its view changes, such as showing the delete
     * confirmation, before the next check.
     */
    private void click(int id) throws InterruptedException
    {
        host.current().findViewById(id).performClick();
        host.run(700);
    }

    @Test
    public void createRenameAndSelect() throws Exception
    {
        openProfiles();
        int count = profiles().size();
        // Rows are the profiles plus the trailing create entry; with 2 profiles there are 3 rows,
        // and the create row is at position 2.
        assertEquals(count + 1, list.getCount());
        assertEquals("Create Profile", ((DCProfile) list.getItemAtPosition(count)).name);
        // The create row adds a profile named after the new count; with 2 profiles the new one is
        // "Player 3".
        row(count);
        assertEquals(count + 1, profiles().size());
        DCProfile made = profiles().get(count);
        assertEquals("Player " + (count + 1), made.name);

        click(R.id.ui_profile_rename_button);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("  Mimi  ");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("Mimi", made.name);
        click(R.id.ui_profile_select_button);
        // Extra wait for the return to the game scene, where the chosen name is drawn.
        host.run(1000);
        assertFalse(host.current() instanceof ProfileViewActivity);
        assertSame(made, current());
        assertNotNull(find("Mimi"));
    }

    @Test
    public void deletingTheCurrentProfileFallsBackToTheFirstAndTheLastToANewOne() throws Exception
    {
        openProfiles();
        // Creating a profile first ensures at least two exist, so deleting the current one leaves
        // one to fall back on.
        row(profiles().size());
        DCProfile was = current();
        int count = profiles().size();
        // Selects the current profile's row so delete targets it.
        row(profiles().indexOf(was));
        click(R.id.ui_profile_delete_button);
        View confirm = host.current().findViewById(R.id.ui_profile_deleteview);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("Delete the profile \"" + was.name + "\"?", ((TextView) host.current().findViewById(R.id.ui_profile_delete_label)).getText().toString());
        // Cancel hides the confirmation and deletes nothing, as the size check shows.
        click(R.id.ui_profile_cancel_button);
        assertNotEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(count, profiles().size());

        click(R.id.ui_profile_delete_button);
        click(R.id.ui_profile_erase_button);
        assertFalse(profiles().contains(was));
        assertSame(profiles().get(0), current());
        // Deletes row 0 once per remaining profile; after the last is deleted a fresh "Player 1"
        // takes its place, so one profile remains.
        for (int n = profiles().size(); n > 0; n--) {
            row(0);
            click(R.id.ui_profile_delete_button);
            click(R.id.ui_profile_erase_button);
        }
        assertEquals(1, profiles().size());
        assertEquals("Player 1", current().name);
        // The single new profile plus the create row.
        assertEquals(2, list.getCount());
        click(R.id.ui_profile_select_button);
        host.run(1000);
        assertNotNull(find("Player 1"));
    }
}
