/*
 * The push helper builds a Bundle shaped like a delivered data message, hands it to a freshly
 * created SiaFirebaseMessagingService, and returns every notification the manager now holds. The
 * tap helper sends a notification's content intent, clears the manager and idles, so each later
 * push returns only its own notification. Every test first calls launchAndSubscribe, which returns
 * the device token. Server checks go through server.api() by org and token.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.HallPassFragment;
import com.pelnonix.schoolinfocore.fragment.NewsItemDetailsFragment;
import com.pelnonix.schoolinfocore.fragment.SupplyListsFragment;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/**
 * Push messages and the device's push subscription at the stand-in server.
 */
public class PushTest extends AppTest {

    /**
     * Read from prefs on every call because the token changes during a test.
     */
    private String token() {
        return prefs().getCurrentFirebaseToken();
    }

    /** Hands a data message to the app's messaging service, as the push service delivers it. */
    private List<Notification> push(String orgId, String newsId, String special, String deviceId) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("orgId", orgId);
        data.putString("newsId", newsId);
        data.putString("special", special);
        data.putString("contentTitle", "Pinecrest Academy");
        data.putString("message", "News for families");
        data.putString("deviceId", deviceId);
        // A new service instance per message, so no state carries from one push to the next.
        Robolectric.buildService(SiaFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Taps a notification; the tapped one goes away (auto-cancel). */
    private void tap(Notification notification) throws Exception {
        // Auto-cancel is asserted here. The list is then emptied by cancelAll, which keeps the
        // next push's result to its own notifications.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        notification.contentIntent.send();
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        idle();
    }

    @Test
    public void newsPushIsShownAndTappingItOpensTheItem() throws Exception {
        String token = launchAndSubscribe();
        List<Notification> shown = push("1", "103", null, token);
        assertEquals(1, shown.size());
        // News pushes are posted on the "newschannel" channel with the message as text.
        assertEquals("newschannel", shown.get(0).getChannelId());
        assertEquals("News for families", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        tap(shown.get(0));
        waitForFragment(NewsItemDetailsFragment.class);
        find("PTA meeting");
    }

    @Test
    public void specialPushesOpenHallPassAndSupplyLists() throws Exception {
        String token = launchAndSubscribe();
        // A push with no news id and special "100" opens the hall pass screen.
        tap(push("1", null, "100", token).get(0));
        waitForFragment(HallPassFragment.class);
        find("Issue Hall Pass");
        // a second later another message comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A news id of -1 opens the supply lists.
        List<Notification> shown = push("1", "-1", null, token);
        assertEquals(1, shown.size());
        tap(shown.get(0));
        waitForFragment(SupplyListsFragment.class);
    }

    @Test
    public void pushForAnotherSchoolOrAnotherDeviceOrWithAlertsOffPostsNothing() {
        String token = launchAndSubscribe();
        // Nothing is shown for org 2, for a deviceId that is not the current token, or for org 1
        // once its alerts are turned off.
        assertTrue(push("2", "2000", null, token).isEmpty());
        assertTrue(push("1", "103", null, "an-old-token").isEmpty());
        prefs().setMyAlertEnabled(1, false);
        assertTrue(push("1", "103", null, token).isEmpty());
    }

    @Test
    public void startRegistersTheTokenAndANewTokenReplacesItAtTheServer() throws Exception {
        String first = launchAndSubscribe();
        assertTrue(server.api().subscribed(1, first, 1));

        // the push service hands out a new token
        FirebaseInstanceId.getInstance().deleteInstanceId();
        FirebaseInstanceId.getInstance().getToken();
        idle();
        waitUntil("the new token at the server", () -> !token().equals(first) && server.api().subscribed(1, token(), null));
        assertNotEquals(first, token());
        // The first token is no longer subscribed, and it is kept in prefs as the old token.
        assertFalse(server.api().subscribed(1, first, null));
        assertEquals(first, prefs().getOldFirebaseToken());
    }

    @Test
    public void aTokenTheServerSawReplacedIsRenewedAtTheNextStart() throws Exception {
        String first = launchAndSubscribe();
        // another install, restored from this one's backup, took the token over at the server
        Subscription takeover = new Subscription();
        takeover.setSubscribe(true);
        takeover.setDeviceId("restored-install");
        takeover.setOldDeviceId(first);
        // Subscribing another device with oldDeviceId set to the first token moves the
        // subscription away from this install at the server.
        RestService_.getInstance_(app()).instance().subscribe(1, takeover);

        // The next start finds its token replaced and obtains a fresh one.
        launchTo(MainActivity_.class);
        waitUntil("a new token at the server", () -> !token().equals(first) && server.api().subscribed(1, token(), null));
    }

    @Test
    public void startResetsTheBadgeCounter() {
        String token = launchAndSubscribe();
        // Three badges are added at the server, and the next start must bring them to 0.
        server.api().addBadge(1, 3);
        assertEquals(3, server.api().badgeCount(1, token));
        launchTo(MainActivity_.class);
        waitUntil("the badge reset", () -> server.api().badgeCount(1, token) == 0);
    }
}
