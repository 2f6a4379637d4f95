/*
 * Exercises the SDK's push and messaging paths inside the game. push broadcasts a GCM receive
 * intent to the app with one payload extra plus campaign c7. SDK callbacks added in each test
 * record what arrives in seen. Methods run in name order, so the notification test runs first and
 * starts the game from the notification; the others launch through SdkSession.menu(). Checks cover
 * registration ids, opening a notification, custom and virtual-item messages shown or credited in
 * game, and round trips of message addresses through the SDK's serializer manager.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvovan.gamepointmanager.GamePointManager;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.App;
import galnofen.android.Callbacks;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugins.GooglepushPlugin;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Community;
import galnofen.android.membership.Member;
import galnofen.android.messaging.CommunityTarget;
import galnofen.android.messaging.MemberSource;
import galnofen.android.messaging.MemberTarget;
import galnofen.android.messaging.ReceiveVirtualItemBundleAcknowledgmentCallback;
import galnofen.android.messaging.impl.MemberAddressFactory;
import galnofen.android.pushnotification.OpenPushNotificationCallback;
import galnofen.android.pushnotification.PushNotifications;
import galnofen.android.pushnotification.RegisterPushNotificationCallback;
import galnofen.android.pushnotification.UnregisterPushNotificationCallback;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 20 and 21: push registration and opening (GCM), and the messages the SDK delivers to the game. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushAndMessagesTest
{
    /**
     * Collects callback results (ids, errors, opened-push text, message ids) for the await checks;
     * JUnit makes a new instance, and so an empty list, for each test.
     */
    private final List<Object> seen = new ArrayList<Object>();

    private static void push(String key, String value)
    {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the app's own package limits the broadcast to its receivers.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra(key, value).putExtra("campaign", "c7"));
    }

    private static GooglepushPlugin gcm()
    {
        return GalnofenCore.get().getPlugin("googlepush", GooglepushPlugin.class);
    }

    /** Runs first: the game is started from the notification of a push that came while it was not running. */
    @Test
    public void deviceRegistersAndANotificationOpensTheGameWithItsData() throws Exception
    {
        // Stores the error if registration failed, else the id, so a failure shows up in seen
        // instead of being lost.
        Callbacks.add((RegisterPushNotificationCallback) (id, provider, e) -> seen.add(e != null ? e : id));
        Callbacks.add((OpenPushNotificationCallback) data -> seen.add(data.optString("campaign") + ": " + data.optString("text")));
        push("text", "Your cafe misses you");
        // Runs the main looper so the receiver has posted its notification before it is read.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Starts the game with the notification's saved content intent, as tapping it would, so
        // the open callback receives the push data.
        SdkSession.host = new GameHost().start(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        // Two entries are expected: the registration result and the opened push's campaign and
        // text.
        assertTrue(SdkSession.await(() -> seen.size() == 2));
        assertTrue(seen.contains("c7: Your cafe misses you"));
        // The id passed to the callback must equal the one the plugin keeps.
        assertTrue("registered, id kept", seen.contains(gcm().getRegistrationId()));
    }

    @Test
    public void messagesFromPushReachTheGame() throws Exception
    {
        SdkSession.menu();
        // Each virtual-item bundle is acknowledged with its message id.
        Callbacks.add((ReceiveVirtualItemBundleAcknowledgmentCallback) ack -> seen.add(ack.getMessageId()));
        push("message", "{\"type\":\"custom\",\"body\":\"Hello there\"}");
        // A custom message shows its body as an alert.
        assertTrue(SdkSession.await(() -> "Hello there".equals(shownAlert())));
        int points = GamePointManager.sharedManager().gamePoint();
        // Three bundles with channel, member and no source all credit their points: 7 + 5 + 3 =
        // 15.
        push("message", "{\"id\":\"m1\",\"type\":\"virtualItemBundle\",\"items\":{\"points\":7},\"source\":{\"type\":\"Channel\",\"channelId\":\"ch1\"}}");
        push("message", "{\"id\":\"m2\",\"type\":\"virtualItemBundle\",\"items\":{\"points\":5},\"source\":{\"type\":\"Member\",\"member\":{\"id\":\"u1\"}}}");
        push("message", "{\"id\":\"m3\",\"type\":\"virtualItemBundle\",\"items\":{\"points\":3},\"text\":\"A gift!\"}");
        assertTrue("acknowledged", SdkSession.await(() -> seen.size() == 3));
        assertTrue(seen.containsAll(List.of("m1", "m2", "m3")));
        assertEquals(points + 15, GamePointManager.sharedManager().gamePoint());
        // Only the third bundle has text, and it is the alert left showing.
        assertEquals("A gift!", shownAlert());
    }

    @Test
    public void messageAddressesSurviveTheirSerializers() throws Exception
    {
        SdkSession.menu();
        // Each check goes through trip, so it proves the ids and channel survive serializing and
        // reading back.
        MemberTarget member = trip(MemberTarget.class, new MemberTarget(new Member("u1"), "ch1", new App()));
        assertEquals("u1 ch1", member.getMember().getMemberId() + " " + member.getChannelId());
        CommunityTarget community = trip(CommunityTarget.class, new CommunityTarget(new Community("c1"), "ch2", new App()));
        assertEquals("c1 ch2", community.getCommunity().getCommunityId() + " " + community.getChannelId());
        MemberSource source = trip(MemberSource.class, new MemberAddressFactory.MemberSourceImpl(new Member("u2"), null, new App()));
        // A null channel comes back as null, which prints as "null".
        assertEquals("u2 null", source.getMember().getMemberId() + " " + source.getChannelId());
    }

    /**
     * Serializes address as type c to a JSONObject and reads it back as c with the same manager.
     */
    private static <T> T trip(Class<T> c, T address) throws Exception
    {
        SerializerManager s = GalnofenCore.get().getSerializerManager();
        return s.deserialize(c, (JSONObject) s.serialize(c, address));
    }

    @Test
    public void unregisterForgetsTheRegistrationUntilTheGameRegistersAgain() throws Exception
    {
        SdkSession.menu();
        // Registration happened at launch, so an id is already kept.
        String id = gcm().getRegistrationId();
        assertNotNull(id);
        Callbacks.add((UnregisterPushNotificationCallback) (regId, provider, e) -> seen.add(e != null ? e : regId));
        // The "again" prefix tells the re-registration apart from the unregister result, which
        // carries the same id.
        Callbacks.add((RegisterPushNotificationCallback) (regId, provider, e) -> seen.add(e != null ? e : "again " + regId));
        gcm().unregister();
        // Unregistering reports the old id and clears the stored one.
        assertTrue(SdkSession.await(() -> seen.contains(id)));
        assertNull(gcm().getRegistrationId());
        PushNotifications.registerDevice().execute();
        assertTrue(SdkSession.await(() -> seen.contains("again " + id)));
        // Registering again returns the same id.
        assertEquals(id, gcm().getRegistrationId());
    }

    /**
     * Returns the message of the latest alert only while it is showing, else null, so await loops
     * keep waiting until an alert is up.
     */
    private static String shownAlert()
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }
}
