/*
 * Opens MainActivity from a fresh process and takes the intent behind the drawer's feature-request
 * entry. It checks that the intent is a mailto view to the feature address with a Feedback
 * subject, and that the body greets the app by name and carries the device ID from
 * UserSyncManager.
 */
package com.obnodex.android.utils;

import static com.obnodex.android.testing.Screens.drawer;
import static com.obnodex.android.testing.Screens.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.sync.UserSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feature request (job 32): the drawer's entry writes a mail with the app's and device's details. */
@RunWith(RobolectricTestRunner.class)
public class EmailIntentsTest {

    @Test
    public void featureRequestOpensAMailWithTheDeviceDetails() {
        freshProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent mail = drawer(main, R.string.menu_feature_request);

        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        assertTrue(uri.toString().startsWith("mailto:feature@app.example?subject=Feedback"));
        String body = Uri.parse(uri.toString().replace("mailto:", "mailto://x/")).getQueryParameter("body");
        assertTrue(body, body.startsWith("Hello " + main.getString(R.string.app_name) + ","));
        // The body must carry the same ID that UserSyncManager holds for this device.
        assertTrue(body, body.contains("Device ID : " + UserSyncManager.INSTANCE.getOrCreateDeviceId()));
    }
}
