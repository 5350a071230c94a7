/*
 * Sends the package-replaced broadcast that follows an app update and checks what the app does in
 * response, under Robolectric against the stub server. On the broadcast itself, the test expects
 * the forced-refresh flag and the push topics. After the pending jobs are run by hand, it expects
 * the new config value, the flag cleared, a preferences sync request and the country topic.
 */
package com.obnodex.android.receiver;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.runJobs;
import static com.obnodex.android.testing.Screens.signIn;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After an app update (job 40): the config is refreshed, the topics kept and the device registered. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateBroadcastReceiverTest {

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        // Signs in an anonymous user with uid a1, no name, not verified, through the firebase
        // provider.
        signIn("a1", null, false, true, "firebase"); // the app's anonymous session
    }

    @After
    public void tearDown() {
        // A null uid signs out, so the next test starts with no user.
        signIn(null, null, false, false);
        StubServer.stop();
    }

    @Test
    public void updateRefreshesTheConfigAndRegistersTheDevice() throws Exception {
        // The server serves 3, which lets the test tell the refreshed config apart from whatever
        // value the app held before.
        StubServer.setRemoteConfigValue("days_to_next_rating", "3");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertTrue(AppPreferences.isForceUpdateRemoteConfig());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(
                java.util.List.of("all_ff_user", "offers_v1", "app_version_code_5", "progressive_search")));

        // runJobs runs the scheduled jobs and the directly started services. The checks below are
        // waited for because the fetch and the sync answer on other threads.
        runJobs();
        waitFor(() -> FirebaseRemoteConfig.getInstance().getLong("days_to_next_rating") == 3);
        waitFor(() -> !AppPreferences.isForceUpdateRemoteConfig());
        waitFor(AppPreferences::isPreferencesSynced);
        assertTrue(StubServer.requests().contains("POST /api/v1/user_preferences/sync"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("country_code_" + AppPreferences.getCountryCode()));
    }
}
