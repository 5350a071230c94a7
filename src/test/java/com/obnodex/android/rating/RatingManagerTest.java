/*
 * Checks when the main screen shows the rating dialog and where each star rating leads, building
 * the real MainActivity under Robolectric against the stub server. Every test starts from the
 * setUp state: a fresh process, the server running, a search marked done and the last prompt eight
 * days back, so the dialog is due unless a test changes the remote config or the stored date. The
 * dialog helper drains the main looper before it looks up the fragment by tag. Remote config
 * values are set on the stub server and fetched before the activity is built, so the new screen
 * already sees them.
 */
package com.obnodex.android.rating;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.next;
import static com.obnodex.android.testing.Screens.remoteConfig;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** Rating (job 34): the rating dialog when the remote settings allow it, and where each answer leads. */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {

    @Before
    public void setUp() {
        // Clears the process-wide instances an earlier test left, such as the database, HTTP
        // client and view model factory, so this test's activity builds its own.
        freshProcess();
        StubServer.start();
        AppPreferences.setSearched(true);
        // Eight days since the last prompt is long enough for the dialog to show, while the second
        // test shows that two days is too soon.
        AppPreferences.setRatedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp starts a new server.
        StubServer.stop();
    }

    @Test
    public void ratingIsAskedWhenTheSettingsAllowAndAGoodOneGoesToTheStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RatingDialogFragment dialog = dialog(main);
        assertNotNull(dialog);
        RatingBar stars = dialog.getView().findViewById(R.id.ratingBar);
        // Setting the rating through the bar is what switches the buttons: a top score offers the
        // store and hides the feedback button.
        stars.setRating(5);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btReviewOnPlaystore).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btWriteUs).getVisibility());
        dialog.getView().findViewById(R.id.btReviewOnPlaystore).performClick();

        // The click opens the market: link for this package, and getNextStartedActivity takes that
        // intent off the shadow's list.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // Rating stores the current version, 5 here, and a new activity then finds no dialog, so a
        // rated version is not asked again.
        assertEquals(5, AppPreferences.getRatedVersion());
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void ratingIsNotAskedWhenSwitchedOffOrTooSoon() {
        // remoteConfig sets the value on the server and fetches and activates it, so the activity
        // built next sees the feature off.
        remoteConfig("rating_feature_enabled", "false");
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get()));

        remoteConfig("rating_feature_enabled", "true");
        // With the feature back on, two days since the last prompt is still too soon.
        AppPreferences.setRatedDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get()));
        AppPreferences.setRatedDate(0); // never asked: the first check only sets the clock going
        assertNull(dialog(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertTrue(AppPreferences.getRatedDate() > 0);
    }

    @Test
    public void lowRatingAsksForFeedbackAndCustomRatingRedirects() throws Exception {
        // Any page the stub server serves will do as the custom rating page; the test uses the
        // terms page.
        String page = StubServer.baseUrl() + "/pages/terms.html";
        remoteConfig("is_custom_rating", "true");
        remoteConfig("custom_rating_url", page);
        // Registers an activity with an http VIEW filter, so a web link started by the app
        // resolves in the test's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"),
                filter(Intent.ACTION_VIEW, "http"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RatingDialogFragment dialog = dialog(main);
        ((RatingBar) dialog.getView().findViewById(R.id.ratingBar)).setRating(2);
        // Two stars swap the buttons: the feedback button shows and the store button hides.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btWriteUs).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btReviewOnPlaystore).getVisibility());

        ((RatingBar) dialog.getView().findViewById(R.id.ratingBar)).setRating(4);
        // At four stars, and with is_custom_rating on, the store button starts
        // RedirectingToRatingActivity instead of the market link.
        dialog.getView().findViewById(R.id.btReviewOnPlaystore).performClick();
        RedirectingToRatingActivity redirecting = next(main, RedirectingToRatingActivity.class);
        // The redirect finishes off the main thread. Each poll sleeps 100 ms on top of waitFor's
        // own 20 ms steps, and waitFor moves the main looper on between polls.
        waitFor(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return redirecting.isFinishing();
        });
        // Once the redirecting screen is finishing, it has started a view of the configured page.
        assertEquals(Uri.parse(page), shadowOf(redirecting).getNextStartedActivity().getData());
    }

    private static RatingDialogFragment dialog(MainActivity main) {
        // Draining the main looper first lets a dialog posted during activity setup be added
        // before the lookup. The lookup returns null when no dialog was shown.
        idle();
        return (RatingDialogFragment) main.getSupportFragmentManager().findFragmentByTag("RatingDialogFragment");
    }

    private static IntentFilter filter(String action, String scheme) {
        // An implicit VIEW intent only matches filters with the DEFAULT category, so the category
        // is needed along with the scheme.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }
}
