package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.appstate.BackupAppStateCallback;
import galnofen.android.appstate.RestoreAppStateCallback;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugins.AppstatePlugin;
import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Community;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MembershipStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 22: app state kept on the device and backed up to / restored from the server; the current member. */
@RunWith(RobolectricTestRunner.class)
public class AppStateMembershipTest
{
    private final List<Object> seen = new ArrayList<Object>();

    @Test
    public void appStateIsRestoredOnlyWhenTheServerCopyChanged() throws Exception
    {
        SdkSession.menu();
        AppstatePlugin state = GalnofenCore.get().getPlugin("appstate", AppstatePlugin.class);
        state.setState("p1", "level", "5");
        state.saveChanges("p1");
        state.backup("p1", (BackupAppStateCallback) (owner, context, e) -> seen.add("backup " + owner + " " + e), null, false);
        assertTrue(SdkSession.await(() -> seen.contains("backup p1 null")));
        state.setState("p1", "level", "6");
        state.saveChanges("p1");
        RestoreAppStateCallback restored = (owner, states, context, e) -> seen.add("restore " + states + " " + e);
        state.restore("p1", restored, null, false);
        assertTrue(SdkSession.await(() -> seen.contains("restore {\"level\":\"5\"} null")));
        assertEquals("unchanged on the server: kept", "6", state.getState("p1", "level"));
        // Another device backs up: the server's copy changes.
        ReflectionHelpers.<SharedPreferences>getField(GalnofenCore.get().getApiManager(), "server").edit().putString("states.p1", "{\"level\":\"9\"}").commit();
        state.restore("p1", restored, null, false);
        assertTrue(SdkSession.await(() -> seen.contains("restore {\"level\":\"9\"} null")));
        assertEquals("9", state.getState("p1", "level"));
    }

    @Test
    public void theCurrentMemberIsKeptAndItsCommunitiesFetched() throws Exception
    {
        SdkSession.menu();
        GalnofenCore core = GalnofenCore.get();
        MembershipPlugin membership = core.getPlugin("membership", MembershipPlugin.class);
        new MembershipStore(core.getSerializerManager(), core.getStore()).putMemberCommunities("u1", List.of(new Community("c1")));
        membership.changeCurrentMember(new Member("u1"), (ChangeCurrentMemberCallback) (m, c, e) -> seen.add(m.getMemberId() + " " + e), null, false);
        assertEquals(new Member("u1"), membership.getCurrentMember());
        assertEquals("kept from the last fetch", List.of(new Community("c1")), new ArrayList<Object>(membership.getCurrentMemberCommunities()));
        assertTrue("the server has none now", SdkSession.await(() -> membership.getCurrentMemberCommunities().isEmpty()));
        MembershipPlugin nextLaunch = new MembershipPlugin();
        nextLaunch.init();
        assertEquals(new Member("u1"), nextLaunch.getCurrentMember());
        membership.changeCurrentMember(null, null, null, false);
        assertNull(membership.getCurrentMember());
        nextLaunch = new MembershipPlugin();
        nextLaunch.init();
        assertNull(nextLaunch.getCurrentMember());
        assertEquals(List.of("u1 null"), seen);
    }
}
