/*
 * Drives the app's launch in Robolectric: each launch test builds the splash activity, points its
 * remote config fetch at the stub server or at a local socket through the remote_config_url system
 * property, and polls the main looper until the splash starts its next screen. listen makes the
 * fetch endpoint, next waits for the started intent, and follow checks that it targets the main
 * screen and builds that screen from it. The later tests build the main activity directly and
 * click its tabs and drawer. tearDown resets the process-wide state each test may change: the stub
 * server, the signed-in user and the URL property.
 */
package com.obnodex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnodex.android.auth.VerifyEmailActivity;
import com.obnodex.android.fragments.SettingsFragment;
import com.obnodex.android.hotelbooking.view.HotelBookingSearchFragment;
import com.obnodex.android.nomad.view.NomadSearchFormFragment;
import com.obnodex.android.ui.editsearch.CyvatixFragment;
import com.obnodex.android.ui.editsearch.SearchFormFragment;
import com.obnodex.android.ui.view.HomeTabView;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;

/** The start of the app: the launcher, its remote config fetch, and the main screen's tabs and drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // FirebaseAuth and system properties are shared by the whole process, so clearing the
        // server, the user and the property here keeps one test's setup out of the next.
        StubServer.stop();
        FirebaseAuth.getInstance().setCurrentUser(null);
        System.clearProperty("remote_config_url");
    }

    @Test
    public void launcherAppliesFetchedConfigAndOpensHotelsTab() throws Exception {
        StubServer.start();
        // The stub server answers the fetch with nomad_enabled set to false, and the last
        // assertion reads that value back through the hidden badge.
        StubServer.setRemoteConfigValue("nomad_enabled", "false");
        // follow polls until the splash starts an activity, asserts that it is the main screen,
        // and builds the main screen from that same intent so its extras reach it.
        MainActivity main = follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());

        // logged searches the FirebaseAnalytics log lines for
        // item_id=remote_config_fetch_succeeded, so the fetch outcome must have been reported
        // there.
        assertTrue(logged("remote_config_fetch_succeeded"));
        assertEquals(5, main.getSystemService(NotificationManager.class).getNotificationChannels().size()); // App's channels
        assertTrue(content(main) instanceof HotelBookingSearchFragment);
        // Tab index 2 is the one whose content, the hotel search form, is asserted just above.
        assertEquals(2, ((HomeTabView) main.findViewById(R.id.tabs)).getSelectedTab());
        // The shipped default is on; the "new" badge stays hidden only if the fetched value was applied.
        assertEquals(View.GONE, main.findViewById(R.id.ivNomadNewIndicator).getVisibility());
    }

    @Test
    public void failedFetchStillOpensMainScreen() throws Exception {
        // Binding and at once closing the socket leaves the property pointing at a port with no
        // listener, so the fetch fails on connect instead of waiting.
        listen().close(); // nothing listens on the port now
        // follow still asserts that the main screen is started, so a failed fetch must not stop
        // the launch.
        follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertTrue(logged("remote_config_fetch_failed"));
    }

    @Test
    public void unverifiedPasswordUserIsSentToVerifyEmail() throws Exception {
        // A signed-in user with the password provider who is not yet verified; the splash must
        // send such a user to e-mail verification.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann", "ann@example.com", null, false, false, "token", "firebase", "password"));
        // Points the fetch at a closed port, as in the failed-fetch test, so no stub server is
        // needed.
        listen().close();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(VerifyEmailActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(13, shadowOf(splash).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void timedOutFetchOpensMainScreenOnce() throws Exception {
        // The socket takes the fetch's connection into its backlog but writes nothing back, so the
        // fetch hangs until the splash's own timeout.
        try (ServerSocket silent = listen()) {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Advancing the main looper clock by three seconds lets the fetch timeout fire; with
            // nothing answering, only the timeout path can start the main screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(logged("remote_config_fetch_timed_out"));
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            // Accepting now picks up the request still pending from the fetch, so its response
            // arrives after the main screen was already started.
            try (Socket late = silent.accept()) { // the server answers now, after the timeout
                BufferedReader request = new BufferedReader(new InputStreamReader(late.getInputStream()));
                // Reads the request headers up to the blank line that ends them, so the response
                // is written only after a complete request.
                while (!request.readLine().isEmpty()) { }
                // A bare HTTP/1.0 response whose body sets app_name to late; closing the socket at
                // the end of the try block marks the end of the body.
                late.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"app_name\":\"late\"}".getBytes());
            }
            // Polls up to 200 times, 50 ms apart (about ten seconds), until the late value is
            // applied; idling the looper each round runs the callbacks the fetch thread has
            // posted.
            for (int i = 0; i < 200 && !"late".equals(FirebaseRemoteConfig.getInstance().getString("app_name")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more second of looper time lets any late callback that could start a screen run
            // before the check below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("late", FirebaseRemoteConfig.getInstance().getString("app_name")); // applied,
            assertNull(shadowOf(splash).getNextStartedActivity()); // but the main screen is not started twice
        }
    }

    @Test
    public void tabsOpenFlightsAndNomadForms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTabView tabs = main.findViewById(R.id.tabs);

        // The click goes to the radio button inside the tab view; idling afterwards runs the
        // fragment transaction that the tab change commits.
        tabs.findViewById(R.id.rb_flights).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flights tab's content is a container fragment, and the search form sits in its child
        // fragment manager, so the lookup goes one level down.
        assertTrue(((CyvatixFragment) content(main)).getChildFragmentManager().findFragmentById(R.id.cyvatix_container) instanceof SearchFormFragment);

        tabs.findViewById(R.id.rb_nomad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof NomadSearchFormFragment);
    }

    @Test
    public void drawerItemOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        NavigationView navigation = main.findViewById(R.id.navigationView);
        // Screens.collect gathers the toolbar's ImageButtons, and the first one is clicked as the
        // drawer toggle.
        com.obnodex.android.testing.Screens.collect(main.findViewById(R.id.toolbar), ImageButton.class).get(0).performClick(); // the menu button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the end of the open animation, which Robolectric does not draw
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText finds the settings label; the click is sent to its parent, the menu
        // item view, since the item handles the click.
        navigation.findViewsWithText(found, main.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        drawer.closeDrawer(Gravity.START, false); // the end of the close animation, which Robolectric does not draw

        // The settings item starts a SubActivity; building it from that same intent lets its
        // extras choose the settings fragment.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
        SubActivity settings = Robolectric.buildActivity(SubActivity.class, started).setup().get();
        assertTrue(content(settings) instanceof SettingsFragment);
    }

    /** A socket that takes connections and does not answer; the remote config is fetched from it. */
    private static ServerSocket listen() throws Exception {
        // Port 0 lets the system pick a free port, the backlog of one holds the single fetch
        // connection, and binding to loopback keeps the socket local.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // tearDown clears this property after each test, so a later test without listen does not
        // reach a closed socket.
        System.setProperty("remote_config_url", "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/");
        return socket;
    }

    /** Lets the splash run (its fetch runs on a thread of its own) until it starts the next screen. */
    private static Intent next(Activity splash) throws InterruptedException {
        Intent next = null;
        // Up to 500 rounds of 20 ms sleep (about ten seconds) give the fetch thread real time, and
        // each round idles the looper 5 ms so posted callbacks run; returns null if nothing was
        // started by then.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    private static MainActivity follow(Activity splash) throws InterruptedException {
        Intent next = next(splash);
        // Asserting the target first makes a test that expects the main screen fail here with the
        // class name, not later on a null or wrong activity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static Fragment content(androidx.fragment.app.FragmentActivity activity) {
        // content_main holds the screen's main fragment in both the main activity and the sub
        // activity.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private static boolean logged(String failureReason) {
        // Matches item_id= followed by the reason anywhere in a FirebaseAnalytics log message;
        // despite the parameter name, success reasons are looked up the same way.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("item_id=" + failureReason));
    }
}
