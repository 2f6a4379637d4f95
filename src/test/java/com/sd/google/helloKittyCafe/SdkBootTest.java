/*
 * Checks, under Robolectric, that the analytics SDK starts with the game, logs app events to its
 * SQLite event store and forwards them to the analytics plugins, sets up an ad plugin in step with
 * the activity lifecycle, and clears a tracked email when opt-outs apply. All tests share one game
 * through SdkSession.menu(), which boots the game only on its first call in the JVM.
 * NAME_ASCENDING order therefore makes the test whose name starts with "app" the one that boots
 * it. What each plugin received is read back from static or instance fields of the library classes
 * with ReflectionHelpers.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.tapjoy.Tapjoy;
import com.tune.Tune;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import galnofen.android.AgeRating;
import galnofen.android.DeviceIdentifiers;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugins.AdcolonyPlugin;
import galnofen.android.impl.plugins.MobileapptrackingPlugin;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.impl.TakeoverRequest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: the SDK boots with the game, follows its lifecycle and passes its app events to the plugins. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkBootTest
{
    /** Runs first: it starts the game, so its main looper runs the SDK's recurring upload. */
    @Test
    public void appEventsReachEveryAnalyticsPluginAndClosedSessionsAreUploaded() throws Exception
    {
        // The first menu() call boots the game, so the sessions table must hold exactly one
        // session, keyed to the installation id as its appUserId.
        GameHost h = SdkSession.menu();
        List<String> sessions = SdkSession.events("SELECT id FROM sessions");
        assertEquals(1, sessions.size());
        String session = sessions.get(0);
        assertEquals(List.of(DeviceIdentifiers.getInstallationId().getId()), SdkSession.events("SELECT appUserId FROM sessions"));

        // Three events go through the wrapper, one with a Skin parameter, and one action goes
        // through RootActivity. Running the looper 500 ms lets the plugins receive them before
        // their fields are read.
        GalnofenWrapper.reportAppEvent("PurchaseSkin", Collections.singletonMap("Skin", "s1"));
        GalnofenWrapper.reportAppEvent("PurchasedFacility");
        GalnofenWrapper.reportAppEvent("GalnofenInApp");
        RootActivity.actionComplete("TJ_REACH_LV_2");
        h.run(500);
        // Flurry keeps the event name under "_event" beside its parameters. Facebook gets
        // PurchaseSkin as fb_mobile_add_to_cart and keeps the Skin parameter.
        List<Map<String, String>> flurry = ReflectionHelpers.getStaticField(FlurryAgent.class, "EVENTS");
        assertTrue(flurry.stream().anyMatch(e -> "PurchaseSkin".equals(e.get("_event")) && "s1".equals(e.get("Skin"))));
        List<Bundle> facebook = ReflectionHelpers.getStaticField(AppEventsLogger.class, "EVENTS");
        assertTrue(facebook.stream().anyMatch(e -> "fb_mobile_add_to_cart".equals(e.getString("_eventName")) && "s1".equals(e.getString("Skin"))));
        // Tapjoy records prefixed names: PurchasedFacility as event:facility_purchased and
        // TJ_REACH_LV_2 as action:ppa-reach-level-2. Tune gets level_2_reached for the same
        // action.
        List<String> tapjoy = ReflectionHelpers.getStaticField(Tapjoy.class, "EVENTS");
        assertTrue(tapjoy.containsAll(List.of("event:facility_purchased", "action:ppa-reach-level-2")));
        List<?> tune = ReflectionHelpers.getField(Tune.getInstance(), "events");
        assertTrue(tune.stream().anyMatch(e -> "level_2_reached".equals(ReflectionHelpers.getField(e, "name"))));
        // Each row is the event name joined to its JSON parameters, e.g.
        // PurchaseSkin{"Skin":"s1"}. The log also holds the session-begin event and
        // purchase_tracked, which none of the four calls names. await polls because the SDK writes
        // on its own threads.
        String log = "SELECT ev || params FROM events WHERE sid = ?";
        assertTrue(SdkSession.await(() -> SdkSession.events(log, session).containsAll(List.of("appEventSessionBeginEvent{}",
            "PurchaseSkin{\"Skin\":\"s1\"}", "PurchasedFacility{}", "GalnofenInApp{}", "purchase_tracked{}", "TJ_REACH_LV_2{}"))));

        // Going home for 20 s ends the session, and a further second lets the recurring upload
        // send the old session's rows and delete them. A new session with a different id then
        // holds only its begin event.
        h.home(20000);
        h.run(1000);
        assertTrue("uploaded and forgotten", SdkSession.events(log, session).isEmpty());
        sessions = SdkSession.events("SELECT id FROM sessions");
        assertEquals(1, sessions.size());
        assertNotEquals(session, sessions.get(0));
        assertEquals(List.of("appEventSessionBeginEvent{}"), SdkSession.events(log, sessions.get(0)));
    }

    /**
     * The handler is told false for root before init and true after, so init runs with no active
     * activity. The video request stays unavailable until onResume hands the plugin the activity.
     */
    @Test
    public void preloadedWithNoActivityAdColonyIsConfiguredWhenOneResumes() throws Exception
    {
        Activity root = SdkSession.menu().current();
        GalnofenCore core = GalnofenCore.get();
        core.getActivityLifecycleHandler().update(root, false);
        AdcolonyPlugin adcolony = new AdcolonyPlugin();
        adcolony.init();
        core.getActivityLifecycleHandler().update(root, true);
        TakeoverRequest video = new TakeoverRequest("video", "vz00000000000000000001", new TakeoverEvent("video_offers", root), new TakeoverResponse(), null);
        assertFalse(adcolony.isAvailable(video));
        adcolony.onResume(root);
        assertTrue(adcolony.isAvailable(video));
    }

    /**
     * The email is tracked only while trackEmail is true and a Google account is readable. A child
     * age rating, forced by reflection, makes onOptOutChange clear it.
     */
    @Test
    public void theOptOutOfPersonalIdentificationClearsTheTrackedEmail() throws Exception
    {
        SdkSession.menu();
        GalnofenCore core = GalnofenCore.get();
        MobileapptrackingPlugin tracker = core.getPlugin("mobileapptracking", MobileapptrackingPlugin.class);
        Application app = (Application) core.getContext();
        // The granted GET_ACCOUNTS permission and the added "com.google" account give the plugin
        // an email to find.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        core.getEnvars("mobileapptracking").put("trackEmail", true);
        tracker.onOptOutChange();
        Map<String, Object> profile = ReflectionHelpers.getField(Tune.getInstance(), "profile");
        // String.valueOf turns a missing entry into "null", so this length check also proves that
        // userEmail was set, to a 40-character value.
        assertEquals(40, String.valueOf(profile.get("userEmail")).length());
        AgeRating rating = core.getCurrentAgeRating();
        // The opt-outs are in force for a child.
        ReflectionHelpers.setField(core, "ageRating", AgeRating.Child);
        // The finally block restores the rating and trackEmail even if the call throws, because
        // GalnofenCore.get() returns the same core to the later test methods of this class.
        try {
            tracker.onOptOutChange();
        } finally {
            ReflectionHelpers.setField(core, "ageRating", rating);
            core.getEnvars("mobileapptracking").put("trackEmail", false);
        }
        assertNull(profile.get("userEmail"));
    }
}
