/*
 * Sends data messages through Screens.push, waits for the notification each one raises, and treats
 * the intent saved in its content PendingIntent as the tap. tap builds each message from fixed
 * fields plus the test's own key-value pairs, checks that the tap targets
 * NotificationRouterActivity and starts the router; the tests then read which screens the router
 * launches. Each test starts from freshProcess with the stub server running.
 */
package com.obnodex.android.activity;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.push;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;

import com.obnodex.android.FFBrowserActivity;
import com.obnodex.android.MainActivity;
import com.obnodex.android.SplashScreenActivity;
import com.obnodex.android.offers.view.OfferDetailsActivity;
import com.obnodex.android.offers.view.OffersActivity;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notification taps (job 39): a tapped push opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRouterActivityTest {

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void tappedOfferPushOpensTheOfferOverTheOffers() {
        Activity router = tap(41, "type", "offer", "offer_id", "1");
        // The router starts the offer details first and the offers list second;
        // getNextStartedActivity hands them out in launch order, so these two checks must stay in
        // this order.
        assertEquals(OfferDetailsActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OffersActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        // The router finishes itself once it has launched the screens.
        assertTrue(router.isFinishing());
    }

    @Test
    public void otherTapsOpenNomadTheWebPageOrTheStart() {
        // A nomad push goes to the main screen, with a target_screen extra naming the nomad tab.
        Intent nomad = shadowOf(tap(42, "type", "nomad")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), nomad.getComponent().getClassName());
        assertEquals("target_screen_nomad", nomad.getStringExtra("target_screen"));

        // The page is served by the stub server, so the url extra is compared with exactly the
        // address that was pushed.
        String page = StubServer.baseUrl() + "/pages/terms.html";
        Intent web = shadowOf(tap(43, "type", "url", "url", page, "browser_title", "Terms")).getNextStartedActivity();
        assertEquals(FFBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));

        // A default push is sent directly rather than through tap, because its tap opens the
        // splash instead of the router and the router assertion in tap would fail.
        push("custom", "true", "type", "default", "notification_id", "44", "content_title", "Hello");
        Intent plain = tapped(44);
        assertEquals(SplashScreenActivity.class.getName(), plain.getComponent().getClassName());
        // A default tap passes no notification_data extra on to the splash.
        assertFalse(plain.hasExtra("notification_data"));
    }

    /** Pushes a message of the given data, taps its notification and returns the screen that opened. */
    private static Activity tap(int id, String... data) {
        // The six fixed entries (custom, notification_id, content_title pairs) come first and the
        // caller's pairs follow; for id 41 with type offer and offer_id 1 the message is
        // custom=true, notification_id=41, content_title=Tap me, type=offer, offer_id=1.
        String[] message = new String[data.length + 6];
        System.arraycopy(new String[]{"custom", "true", "notification_id", String.valueOf(id), "content_title", "Tap me"}, 0, message, 0, 6);
        System.arraycopy(data, 0, message, 6, data.length);
        push(message);
        Intent opened = tapped(id);
        assertEquals(NotificationRouterActivity.class.getName(), opened.getComponent().getClassName());
        return start(opened);
    }

    private static Intent tapped(int id) {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Waits until a notification with this id is shown, since it may not be there yet when
        // push returns; the id is the notification_id field of the message.
        waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        // The content PendingIntent stands for the tap, and its saved intent is what a tap would
        // start.
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }
}
