/*
 * Tests signing in and out from MainActivity's drawer header against StubServer. setUp starts a
 * fresh process and the stub server, sets an anonymous session, builds MainActivity and takes the
 * navigation header. tearDown clears the user and stops the server. The sign-in screen itself
 * never runs: the test swaps the current user with Screens.signIn and then feeds MainActivity the
 * result code that screen would send. It then checks the header views, the requests the server
 * recorded and the Firebase current user.
 */
package com.obnodex.android.ui.view;

import static com.obnodex.android.testing.Screens.drawer;
import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.signIn;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.SubActivity;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in and out (job 4): the drawer header, the sign-in screen's answer, the welcome mail and the sync. */
@RunWith(RobolectricTestRunner.class)
public class NavigationHeaderViewTest {

    private MainActivity main;
    /**
     * The header is taken once in setUp and read throughout, so the asserts see the header views
     * the activity updates.
     */
    private View header;

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        signIn("a1", null, false, true, "firebase"); // the anonymous session the app keeps
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        header = ((NavigationView) main.findViewById(R.id.navigationView)).getHeaderView(0);
    }

    @After
    public void tearDown() {
        // Clears the signed-in user before the stub server stops.
        signIn(null, null, false, false);
        StubServer.stop();
    }

    @Test
    public void signInFromTheHeaderAndOutFromSettings() {
        assertEquals(View.VISIBLE, header.findViewById(R.id.btLogin).getVisibility());
        // The sync request shows the app already reached the server with the anonymous session
        // before any sign-in.
        waitFor(() -> StubServer.requests().contains("POST /api/v1/user_preferences/sync"));
        IntentForResult signInScreen = tapLogin();
        // The action of the intent started for result identifies the FirebaseUI sign-in screen.
        assertEquals("com.firebase.ui.auth.SIGN_IN", signInScreen.intent.getAction());

        signIn("a1", "Ann Lee", true, false, "firebase", "google.com"); // the anonymous account upgraded
        // The user is swapped before the result arrives, so MainActivity reads the upgraded
        // account when it handles RESULT_OK.
        shadowOf(main).receiveResult(signInScreen.intent, Activity.RESULT_OK, null);
        // The welcome mail request is the sign that the result was handled; the cancelled test
        // asserts it is never sent.
        waitFor(() -> StubServer.requests().contains("POST /api/v1/users/send_welcome_mail"));
        assertEquals("Ann Lee", ((TextView) header.findViewById(R.id.tvName)).getText().toString());
        assertEquals("ann.lee@mail.example", ((TextView) header.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.btLogin).getVisibility());

        // drawer returns the settings entry's intent, and start launches it as a SubActivity.
        SubActivity settings = start(drawer(main, R.string.settings));
        settings.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sign-out finishes the settings screen, and only then are the user, toast and
        // header checked.
        waitFor(settings::isFinishing);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, header.findViewById(R.id.btLogin).getVisibility());
    }

    @Test
    public void cancelledSignInKeepsTheUserSignedOut() {
        IntentForResult signInScreen = tapLogin();
        shadowOf(main).receiveResult(signInScreen.intent, Activity.RESULT_CANCELED, null);
        // Running the posted work lets any handling of the cancel finish before the asserts.
        idle();

        assertEquals(View.VISIBLE, header.findViewById(R.id.btLogin).getVisibility());
        // The anonymous session from setUp is still the current user.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertFalse(StubServer.requests().contains("POST /api/v1/users/send_welcome_mail"));
    }

    /**
     * Opens the drawer without animation, taps the login button, closes the drawer again and runs
     * pending work. It then returns the activity started for result, whose intent callers need for
     * receiveResult.
     */
    private IntentForResult tapLogin() {
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(Gravity.START, false);
        header.findViewById(R.id.btLogin).performClick();
        drawer.closeDrawer(Gravity.START, false);
        idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }
}
