/*
 * Sends push payloads through the Screens push helper as pairs of keys and values, and checks
 * under Robolectric what the app does with them: notifications posted, alarms scheduled, rows
 * stored in the Room database, and the remote-config flag. A scheduled push is expected to be
 * stored with an alarm, then shown, and its row removed when the alarm fires. setUp resets the
 * process and starts the stub server, and tearDown signs out and stops it. Times in payloads come
 * from at(), which formats an offset from the current clock.
 */
package com.obnodex.android.notification;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.push;
import static com.obnodex.android.testing.Screens.runJobs;
import static com.obnodex.android.testing.Screens.signIn;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obnodex.android.R;
import com.obnodex.android.roomdatabase.AppDatabase;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Pushes (job 38): instant, scheduled, with an image, one-time, rating reminders and config updates. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationHandlerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;
    /**
     * Robolectric's shadow of the alarm service, used to look at pending alarms and fire them by
     * hand in place of waiting for real time.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        notifications = app.getSystemService(NotificationManager.class);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        signIn(null, null, false, false);
        StubServer.stop();
    }

    @Test
    public void pushOfEachKindIsShown() throws Exception {
        push("custom", "true", "type", "url", "notification_id", "11", "content_title", "Paris for less", "content_text", "Fares from $99",
                "url", StubServer.baseUrl() + "/pages/terms.html");
        assertEquals("Paris for less", title(11));

        push("custom_version", "v2", "type", "default", "notification_id", "12", "content_title", "Later",
                "schedule_at", at(TimeUnit.HOURS.toMillis(1)), "expiry_at", at(TimeUnit.DAYS.toMillis(1)));
        // A push with schedule_at in the future is expected to be stored and to get an alarm, but
        // nothing is posted until that alarm fires.
        waitFor(() -> stored() == 1 && alarms.peekNextScheduledAlarm() != null);
        assertNull(shadowOf(notifications).getNotification(12));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor(() -> shadowOf(notifications).getNotification(12) != null && stored() == 0);

        push("custom_version", "v2", "type", "default", "content_title", "Later, without an id",
                "schedule_at", at(TimeUnit.HOURS.toMillis(1)), "expiry_at", at(TimeUnit.DAYS.toMillis(1)));
        waitFor(() -> stored() == 1 && alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Without a notification_id the scheduled push is expected to be posted under id 1.
        assertEquals("Later, without an id", title(1));
        waitFor(() -> stored() == 0);

        push("custom", "true", "type", "offers", "notification_id", "13", "content_title", "Deals",
                "image_url", StubServer.baseUrl() + "/images/offers/banner/720/1.png");
        // An image push is posted only after queued jobs run, and the downloaded image is expected
        // in the big-picture extra on the offers channel.
        runJobs();
        waitFor(() -> shadowOf(notifications).getNotification(13) != null);
        assertNotNull(shadowOf(notifications).getNotification(13).extras.get(Notification.EXTRA_PICTURE));
        assertEquals(app.getString(R.string.offers_notification_channel_id), shadowOf(notifications).getNotification(13).getChannelId());

        push("custom", "true", "type", "nomad", "notification_id", "14", "content_title", "Once", "is_one_time", "true");
        runJobs();
        waitFor(() -> shadowOf(notifications).getNotification(14) != null);
        notifications.cancel(14);
        push("custom", "true", "type", "nomad", "notification_id", "14", "content_title", "Once", "is_one_time", "true");
        runJobs();
        // There is nothing to wait for when a one-time push is suppressed, so a short sleep and an
        // idle give any late posting time to appear before the check.
        Thread.sleep(200);
        com.obnodex.android.testing.Screens.idle();
        assertNull(shadowOf(notifications).getNotification(14));

        push("custom", "true", "type", "config_update");
        waitFor(AppPreferences::isForceUpdateRemoteConfig);
    }

    @Test
    public void expiredPushIsDropped() {
        push("custom", "true", "type", "default", "notification_id", "21", "content_title", "Too late",
                "schedule_at", at(-TimeUnit.DAYS.toMillis(2)), "expiry_at", at(-TimeUnit.DAYS.toMillis(1)));
        // With both times in the past, the push must leave nothing stored. The sleep and idle
        // below then give any late alarm or notification time to turn up before the checks.
        waitFor(() -> !AppPreferences.isForceUpdateRemoteConfig() && stored() == 0);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // The InterruptedException is wrapped because this test method declares no checked
            // exceptions.
            throw new AssertionError(e);
        }
        com.obnodex.android.testing.Screens.idle();
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(21));
    }

    @Test
    public void pushIsShownOnlyToItsUserAndOnAKnownChannel() {
        signIn("u1", "Ann Lee", true, false, "firebase", "google.com");
        // Pushes 31 and 32 are sent before 33, and the test waits only for 33 before it asserts
        // that the other two are absent.
        push("custom", "true", "type", "default", "notification_id", "31", "content_title", "For u2", "uid", "u2");
        push("custom", "true", "type", "default", "notification_id", "32", "content_title", "Nowhere", "channel_id", "no_such_channel");
        push("custom", "true", "type", "default", "notification_id", "33", "content_title", "For u1", "uid", "u1");
        assertEquals("For u1", title(33));
        assertNull(shadowOf(notifications).getNotification(31));
        assertNull(shadowOf(notifications).getNotification(32));
        // A payload whose custom flag is "false" is expected to be ignored.
        push("custom", "false", "type", "default", "notification_id", "34", "content_title", "Not ours");
        com.obnodex.android.testing.Screens.idle();
        assertNull(shadowOf(notifications).getNotification(34));
    }

    @Test
    public void ratingReminderIsShownAfterItsAlarmWhenRatingIsDue() {
        AppPreferences.setSearched(true);
        // Marking a search done and a rating eight days old sets up the case where the reminder is
        // due.
        AppPreferences.setRatedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        PushNotificationHandler.scheduleRatingReminder();
        ScheduledAlarm reminder = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, reminder.type);
        alarms.fireAlarm(reminder);
        waitFor(() -> shadowOf(notifications).getNotification(10000) != null);
        assertEquals(app.getString(R.string.tell_us_what_you_think_about_our_app),
                shadowOf(notifications).getNotification(10000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notifications.cancel(10000);
        // The reminder alarm fires again, but with this flag set no notification is expected.
        AppPreferences.setRatingNotificationShown(true); // the rating dialog was shown meanwhile
        PushNotificationHandler.scheduleRatingReminder();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        com.obnodex.android.testing.Screens.idle();
        assertNull(shadowOf(notifications).getNotification(10000));
    }

    // ------------------------------------------------------------------------------------------

    private String title(int id) {
        waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        // getString returns null when the title extra is missing or is not a String.
        return shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private int stored() {
        int[] count = {-1};
        // The count is read on a separate thread and joined, since Room refuses queries on the
        // main thread by default. If the query throws on that thread, the result stays -1, which
        // no wait condition here accepts.
        Thread reader = new Thread(() -> count[0] = AppDatabase.Companion.getDatabase(app).notificationItemDao().getAll().size());
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return count[0];
    }

    private static String at(long fromNow) {
        // English date text with a month number that is not zero-padded, for example 05-3-2025
        // 14:00:00. A negative offset gives a time in the past.
        return new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + fromNow));
    }
}
