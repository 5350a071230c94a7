/*
 * Signs in a password user who is not yet verified, launches the splash and waits until it starts
 * the verification screen for a result; setUp builds that screen and keeps both activities in
 * fields. The tests click or cancel on the verification screen, hand its result back to the splash
 * with Screens.returnResult, and check where the splash goes next. tearDown signs the user out and
 * stops the stub server so the next test starts with nobody signed in.
 */
package com.obnodex.android.auth;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.next;
import static com.obnodex.android.testing.Screens.returnResult;
import static com.obnodex.android.testing.Screens.signIn;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.SplashScreenActivity;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** E-mail verification (job 2): a password user not yet verified is held at the start until verified. */
@RunWith(RobolectricTestRunner.class)
public class VerifyEmailActivityTest {

    private SplashScreenActivity splash;
    private VerifyEmailActivity verify;

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        // The first flag is false here and true in the later sign-in made after the mail link is
        // opened, so it carries the verified state.
        signIn("p1", "Pat Doe", false, false, "firebase", "password");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The verification screen may be started after setup returns, so the for-result queue is
        // peeked until it holds an intent.
        waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        verify = com.obnodex.android.testing.Screens.nextForResult(splash, VerifyEmailActivity.class);
    }

    @After
    public void tearDown() {
        signIn(null, null, false, false);
        StubServer.stop();
    }

    @Test
    public void userGoesOnOnceTheAddressIsVerified() {
        // The description is formatted with the user's display name and the address that signIn
        // gives the user.
        assertEquals(verify.getString(R.string.verify_email_description, "Pat Doe", "pat.doe@mail.example"),
                ((TextView) verify.findViewById(R.id.tvVerifyDescription)).getText().toString());
        verify.findViewById(R.id.btnLogin).performClick();
        // Clicking while the account is still unverified shows the not-verified toast and keeps
        // the screen open.
        waitFor(() -> verify.getString(R.string.email_not_verified).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        signIn("p1", "Pat Doe", true, false, "firebase", "password"); // the link in the mail was opened
        verify.findViewById(R.id.btnLogin).performClick();
        // After signing in again as verified, the same click finishes the screen with RESULT_OK.
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The result reaches the splash only through returnResult; only then does the splash go on
        // to the main screen.
        returnResult(splash, verify);
        next(splash, MainActivity.class);
    }

    @Test
    public void cancellingTheVerificationSignsOut() {
        // Back cancels the verification; once that result is returned, the splash signs the user
        // out and still starts the main screen.
        verify.onBackPressed();
        returnResult(splash, verify);

        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shadowOf(splash).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
    }
}
