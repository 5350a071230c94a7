package com.obnodex.android.ui.editsearch;

import static com.obnodex.android.testing.FlightsTab.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.testing.FlightsTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing a screenshot of the results with a link to the search. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotDialogTest {

    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void resultsAreSharedWithALinkToTheSearch() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        FlightResultsActivity results = FlightsTab.search(FlightsTab.open());
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);

        idle(1000);
        assertTrue(shadowOf(results).clickMenuItem(R.id.share));
        idle(500);
        ScreenshotDialog dialog = (ScreenshotDialog) results.getSupportFragmentManager().findFragmentByTag("fragment.BaseDialogFragment");
        View view = dialog.getView();
        FlightsTab.waitUntil("the screenshot and the link", () -> view.findViewById(R.id.btShare).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE, 10000);
        String message = ((EditText) view.findViewById(R.id.etShareMessage)).getText().toString();
        assertTrue(message, message.contains("link.example") && message.contains("PAR"));

        view.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertNotNull(chooser);
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(message, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
