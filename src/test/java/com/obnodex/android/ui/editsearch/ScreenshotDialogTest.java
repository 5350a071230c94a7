/*
 * Checks the results screen's share action end to end. A search for a stored LON to PAR round trip
 * runs, and a fake share target is registered. The share menu item is tapped, and the test waits
 * for the dialog's screenshot and link. It then checks that the chooser wraps an ACTION_SEND
 * carrying the message text and a stream. DynamicLinkManager's static fields are read by
 * reflection to confirm the link request has ended. Last, the test stores a different trip and
 * follows the link, so a loaded LON to PAR form can only have come from the link.
 */
package com.obnodex.android.ui.editsearch;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.obnodex.android.R;
import com.obnodex.android.deeplink.model.DynamicLinkManager;
import com.obnodex.android.deeplink.view.DynamicLinkRouterActivity;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.ui.search.SearchFormData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing a screenshot of the results with a link to the search, which opens that search again (job 14). */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotDialogTest {

    /**
     * Every test in the class runs inside the rule from FlightsTab.server(), so the search and the
     * link request have that setup around them.
     */
    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void resultsAreSharedWithALinkToTheSearch() throws Exception {
        // Starting from a fresh process keeps state from other tests out of the static fields
        // checked below.
        Screens.freshProcess();
        // PAR is the value the shared message and the reopened search must both carry.
        FlightsTab.storeRoundTrip("LON", "PAR");
        FlightResultsActivity results = FlightsTab.search(FlightsTab.open());
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);

        idle(1000);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(results).clickMenuItem(R.id.share));
        idle(500);
        // The dialog is looked up by the tag "fragment.BaseDialogFragment", so this lookup depends
        // on the tag the dialog is shown under.
        ScreenshotDialog dialog = (ScreenshotDialog) results.getSupportFragmentManager().findFragmentByTag("fragment.BaseDialogFragment");
        View view = dialog.getView();
        // Both views must be visible before the message is read, because the link comes from a
        // request. The wait allows up to 10000 ms for it.
        Screens.waitFor("the screenshot and the link", () -> view.findViewById(R.id.btShare).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE, 10000);
        String message = ((EditText) view.findViewById(R.id.etShareMessage)).getText().toString();
        assertTrue(message, message.contains("link.example") && message.contains("PAR"));

        view.findViewById(R.id.btShare).performClick();
        // The next started activity is the system chooser, and the real send intent travels inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertNotNull(chooser);
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The shared text must equal the message field exactly, and a non-null EXTRA_STREAM stands
        // for the attached screenshot.
        assertEquals(message, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // The request has ended: its 60-second timeout neither fires nor finds a listener.
        assertNull(field("dynamicLinkListener"));
        // Timer.schedule throws IllegalStateException once a timer has been cancelled, and this
        // TimerTask is new, so the throw shows the timeout timer was cancelled.
        assertThrows(IllegalStateException.class, () -> ((Timer) field("timeoutTimer")).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));

        // The shared link, opened from outside, runs the same search again.
        FlightsTab.storeRoundTrip("AMS", "ROM");
        // The regex takes the first https URL up to whitespace. AMS to ROM was just stored, so the
        // LON and PAR asserts below can only pass if following the link rewrote the saved form.
        Matcher link = Pattern.compile("https://\\S+").matcher(message);
        assertTrue(message, link.find());
        // Screens.follow returns the activities started along the way, and the last one must be
        // the results screen.
        List<Intent> started = Screens.follow(Screens.openLink(link.group(), DynamicLinkRouterActivity.class));
        assertEquals(FlightResultsActivity.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        SearchFormData form = SearchFormData.load(RuntimeEnvironment.getApplication());
        assertEquals("LON", form.getItinerary().getOrigin().getIata());
        assertEquals("PAR", form.getItinerary().getDestination().getIata());
    }

    /**
     * Passing null to get only works for a static field, and setAccessible lets the test read it
     * even if it is private.
     */
    private static Object field(String name) throws ReflectiveOperationException {
        Field field = DynamicLinkManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
