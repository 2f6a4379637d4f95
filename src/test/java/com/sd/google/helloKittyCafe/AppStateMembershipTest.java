/*
 * Robolectric tests of the SDK's app-state plugin and membership plugin. The app-state tests cover
 * values saved on the device, backed up, restored only when the server's copy changed, and lock
 * timeouts that keep unsaved edits. The membership tests cover the current member persisting
 * across plugin instances and its communities being fetched, with an older member's late answer
 * ignored. Each test starts from SdkSession.menu(). Callbacks append strings to seen, and
 * SdkSession.await results are asserted true, so a condition that never holds fails the test.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.appstate.BackupAppStateCallback;
import galnofen.android.appstate.RestoreAppStateCallback;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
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
    /**
     * Outcomes are compared as exact text, and a null error prints as "null".
     */
    private final List<Object> seen = new ArrayList<Object>();

    @Test
    public void appStateIsRestoredOnlyWhenTheServerCopyChanged() throws Exception
    {
        SdkSession.menu();
        AppstatePlugin state = GalnofenCore.get().getPlugin("appstate", AppstatePlugin.class);
        state.setState("p1", "level", "5");
        state.saveChanges("p1");
        // The backup holds the saved value level 5.
        state.backup("p1", (BackupAppStateCallback) (owner, context, e) -> seen.add("backup " + owner + " " + e), null, false);
        assertTrue(SdkSession.await(() -> seen.contains("backup p1 null")));
        // This local change is made after the backup.
        state.setState("p1", "level", "6");
        state.saveChanges("p1");
        RestoreAppStateCallback restored = (owner, states, context, e) -> seen.add("restore " + states + " " + e);
        // The server still has this device's own backup, so the callback receives level 5.
        state.restore("p1", restored, null, false);
        assertTrue(SdkSession.await(() -> seen.contains("restore {\"level\":\"5\"} null")));
        // The server copy is unchanged since this device backed up, so the local 6 is not
        // overwritten.
        assertEquals("unchanged on the server: kept", "6", state.getState("p1", "level"));
        // Another device backs up: the server's copy changes.
        ReflectionHelpers.<SharedPreferences>getField(GalnofenCore.get().getApiManager(), "server").edit().putString("states.p1", "{\"level\":\"9\"}").commit();
        // The server's copy now differs from this device's last backup, so this restore replaces
        // the local 6 with 9.
        state.restore("p1", restored, null, false);
        assertTrue(SdkSession.await(() -> seen.contains("restore {\"level\":\"9\"} null")));
        assertEquals("9", state.getState("p1", "level"));
    }

    @Test
    public void lockTimeoutsAreReportedAndTheEditsKept() throws Exception
    {
        SdkSession.menu();
        AppstatePlugin state = GalnofenCore.get().getPlugin("appstate", AppstatePlugin.class);
        // The edit is cached but not saved yet.
        state.setState("p2", "level", "1");
        // Another thread reads the cache for longer than the 3 s the plugin waits for writing.
        ReentrantReadWriteLock lock = ReflectionHelpers.getField(state, "rwlock");
        // held signals that the reader holds the read lock, and done tells it to release the lock.
        CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            lock.readLock().lock();
            held.countDown();
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                lock.readLock().unlock();
            }
        });
        reader.start();
        // Waiting here ensures the plugin's write-lock attempts below must wait longer than the
        // plugin allows.
        held.await();
        try {
            // Reading a name that is not yet cached needs the write lock, so it times out.
            assertThrows("a name not cached yet", AppStateTimeoutException.class, () -> state.getState("p2", "coins"));
            assertThrows(AppStateTimeoutException.class, () -> state.saveChanges("p2"));
        } finally {
            // The finally block releases the reader even if an assertion fails, so join does not
            // hang.
            done.countDown();
            reader.join();
        }
        // Once the lock is free, saving succeeds and the edit made before the timeouts is still
        // there.
        state.saveChanges("p2");
        // Only "level" is stored, so the failed read of "coins" added nothing.
        assertEquals(Set.of("level"), ReflectionHelpers.<AppStateSQLiteOpenHelper>getField(state, "openHelper").getAppStateNames("p2"));
    }

    @Test
    public void aLateCommunityFetchOfTheMemberBeforeIsDropped() throws Exception
    {
        SdkSession.menu();
        GalnofenCore core = GalnofenCore.get();
        MembershipPlugin membership = core.getPlugin("membership", MembershipPlugin.class);
        // A second store over the core's serializer and store is used to seed the cached
        // communities.
        MembershipStore store = new MembershipStore(core.getSerializerManager(), core.getStore());
        Community c4 = new Community("c4");
        store.putMemberCommunities("u3", List.of(new Community("c3")));
        store.putMemberCommunities("u4", List.of(c4));
        membership.changeCurrentMember(new Member("u3"), null, null, false);
        // The two changes are made back to back, and each starts a fetch.
        membership.changeCurrentMember(new Member("u4"), null, null, false);
        // The server answers in order, u3's fetch first; u4's answer replaces u4's stored communities.
        for (int i = 0; i < 100 && store.getMemberCommunities("u4").contains(c4); i++) {
            // While u4's stored list still holds c4, its fetch has not been answered, so u3's
            // earlier answer must not change the current communities.
            assertEquals(List.of(c4), new ArrayList<Object>(membership.getCurrentMemberCommunities()));
            // Running one main-looper task at a time lets each answer be checked; the loop stops
            // after 100 tasks.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("u4's fetch answered: the server has none", SdkSession.await(() -> membership.getCurrentMemberCommunities().isEmpty()));
    }

    @Test
    public void theCurrentMemberIsKeptAndItsCommunitiesFetched() throws Exception
    {
        SdkSession.menu();
        GalnofenCore core = GalnofenCore.get();
        MembershipPlugin membership = core.getPlugin("membership", MembershipPlugin.class);
        new MembershipStore(core.getSerializerManager(), core.getStore()).putMemberCommunities("u1", List.of(new Community("c1")));
        // The callback records the member id and the error.
        membership.changeCurrentMember(new Member("u1"), (ChangeCurrentMemberCallback) (m, c, e) -> seen.add(m.getMemberId() + " " + e), null, false);
        assertEquals(new Member("u1"), membership.getCurrentMember());
        // The stored communities are available at once, before the fetch answers.
        assertEquals("kept from the last fetch", List.of(new Community("c1")), new ArrayList<Object>(membership.getCurrentMemberCommunities()));
        assertTrue("the server has none now", SdkSession.await(() -> membership.getCurrentMemberCommunities().isEmpty()));
        MembershipPlugin nextLaunch = new MembershipPlugin();
        // A new plugin's init reads back the persisted current member.
        nextLaunch.init();
        assertEquals(new Member("u1"), nextLaunch.getCurrentMember());
        // Setting null clears the member, and the next instance also finds none.
        membership.changeCurrentMember(null, null, null, false);
        assertNull(membership.getCurrentMember());
        nextLaunch = new MembershipPlugin();
        nextLaunch.init();
        assertNull(nextLaunch.getCurrentMember());
        // Only the first change passed a callback, so exactly one entry is recorded.
        assertEquals(List.of("u1 null"), seen);
    }
}
