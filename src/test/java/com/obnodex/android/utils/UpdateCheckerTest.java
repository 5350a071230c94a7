/*
 * Tests the update check MainActivity runs at start. Each test sets the "blacklisted_versions"
 * remote config entry before the activity is built. With the first list, which holds "4,6", a
 * non-cancelable dialog appears, and its positive button opens the app's store page. With "4",
 * "6,9" and "1,2,3" no dialog appears.
 */
package com.obnodex.android.utils;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.remoteConfig;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check (job 35): a blacklisted version (this is version 5) is told to update, others not. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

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
    public void blacklistedVersionIsToldToUpdate() {
        remoteConfig("blacklisted_versions", "[\"2\",\"4,6\"]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the config is read, so the test waits until the latest
        // dialog is a showing AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_new_version_description), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be dismissed by back or an outside tap, so the user is left with the
        // update button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the click's work start the activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The store page is the market URI built from the app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherVersionsAreNotAsked() throws Exception {
        remoteConfig("blacklisted_versions", "[\"4\",\"6,9\",\"1,2,3\"]");
        Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pause and looper idle give the check time to run before the test asserts that no
        // dialog was shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
