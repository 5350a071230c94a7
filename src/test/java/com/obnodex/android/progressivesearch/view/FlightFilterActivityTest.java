/*
 * Works the filter screen that opens from the results of a full search against the stub server:
 * choosing direct flights, tapping an airline until nothing is left, and retrying a failed search
 * from the filters. Robolectric does not deliver activity results on its own. So each test builds
 * FlightFilterActivity from the intent the results screen fired and, once the filter screen
 * finishes, hands its result code and intent back through receiveResult. The results field is the
 * screen that every helper reads rows and started intents from, so it must be set before
 * openFilters, apply or rows runs.
 */
package com.obnodex.android.progressivesearch.view;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Filtering the results of a search (stops, airlines) and resetting the filters. */
@RunWith(RobolectricTestRunner.class)
public class FlightFilterActivityTest {

    private FlightResultsActivity results;

    @Rule
    public final TestRule server = FlightsTab.server();

    private FlightFilterActivity openFilters() {
        // A second of looper time lets the results screen settle before the filters button is
        // clicked.
        idle(1000);
        results.findViewById(R.id.filters).performClick();
        // The click only records an intent on the results screen; the filter activity is then
        // created from that intent.
        Intent intent = Screens.started(results);
        return Screens.start(intent);
    }

    /** Taps the apply button and hands its result back to the results screen. */
    private void apply(FlightFilterActivity filters) {
        filters.findViewById(R.id.btnFilter).performClick();
        // The apply button must finish the filter screen; its result is then read from the shadow.
        assertTrue(filters.isFinishing());
        // Reuses the request intent the results screen fired, so it matches the result to the
        // request it made.
        shadowOf(results).receiveResult(shadowOf(results).getNextStartedActivityForResult().intent,
                shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        idle(500);
    }

    private List<View> rows() {
        return FlightsTab.rows(results.findViewById(R.id.rvResults));
    }

    @Test
    public void directOnlyNarrowsTheResultsAndClearAllBringsThemBack() {
        FlightsTab.storeRoundTrip("MOW", "LON");
        results = FlightsTab.search(FlightsTab.open());
        // Row count with no filter, the reference for both the narrowed and the restored counts.
        int all = rows().size();

        FlightFilterActivity filters = openFilters();
        filters.findViewById(R.id.rbDirect).performClick();
        // The apply button's label shows the matching count, so once it no longer holds the full
        // count the filter has been recomputed; with 12 results, the label must stop showing 12.
        Screens.waitFor("the narrowed count", () -> !((Button) filters.findViewById(R.id.btnFilter)).getText().toString().contains(String.valueOf(all)), 5000);
        apply(filters);

        List<Proposal> shown = FlightsTab.viewModel(results).getProposalsData().getValue().getProposals();
        // At least one direct proposal must remain and at least one must be dropped, or the filter
        // proved nothing.
        assertTrue(shown.size() > 0 && shown.size() < all);
        // The list must show exactly the filtered proposals, one row each.
        assertEquals(shown.size(), rows().size());
        for (Proposal proposal : shown) {
            assertTrue(proposal.isDirect());
        }
        // After a filter is applied, the leading drawable of the filters label must come from
        // ic_filter_dot.
        assertEquals(R.drawable.ic_filter_dot, shadowOf(((android.widget.TextView) results.findViewById(R.id.tvFilters)).getCompoundDrawables()[0]).getCreatedFromResId());

        FlightFilterActivity again = openFilters();
        again.findViewById(R.id.btnClearFilters).performClick();
        // Clearing is confirmed when the label holds the full count again.
        Screens.waitFor("all again", () -> ((Button) again.findViewById(R.id.btnFilter)).getText().toString().contains(String.valueOf(all)), 5000);
        apply(again);
        assertEquals(all, rows().size());
    }

    @Test
    public void filtersHidingEveryResultOfferAResetThatBringsThemBack() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        results = FlightsTab.search(FlightsTab.open());
        int all = rows().size();

        FlightFilterActivity filters = openFilters();
        // Opens the airlines section; its list fills only after the looper runs.
        filters.findViewById(R.id.airlines).performClick();
        idle(500);
        ViewGroup airlines = filters.findViewById(R.id.airlinesListView);
        // Tapping the first airline row leaves no proposals on this route, which the wait checks
        // through the filter screen's view model.
        airlines.getChildAt(0).performClick();
        Screens.waitFor("no flights left", () -> FlightsTab.viewModel(filters).getProposalsList().getValue().isEmpty(), 5000);
        // Two back presses are needed to close the filter screen from inside the airlines section,
        // with an idle between them so the first one settles.
        filters.onBackPressed();
        idle(500);
        filters.onBackPressed();
        shadowOf(results).receiveResult(shadowOf(results).getNextStartedActivityForResult().intent,
                shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        idle(500);

        View empty = results.findViewById(R.id.flightsResultsFilteredView);
        // With every result filtered out, the results screen shows its filtered-empty view instead
        // of rows.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, rows().size());
        empty.findViewById(R.id.btnResetFilters).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reset asks for confirmation, and the search returns to all rows only after the positive
        // button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor("all results again", () -> rows().size() == all, 5000);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void retryOnTheFiltersOfAFailedSearchSearchesAgain() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        results = FlightsTab.startSearch(FlightsTab.open());
        // Waits until a part is shown, so the server stops in the middle of polling rather than
        // before the search begins.
        Screens.waitFor("a first part", () -> FlightSearchManager.INSTANCE.getFlightSearchingStatus()
                == FlightSearchingStatus.READY_TO_PARTIALLY_DISPLAY, 20000);
        // The server stops so the next poll fails, and it restarts only after the search has
        // ended; the failure stays, and the retry finds a live server.
        StubServer.stop();
        FlightsTab.awaitEnd();
        StubServer.start();

        FlightFilterActivity filters = openFilters();
        View error = filters.findViewById(R.id.flightSearchingErrorView);
        // The filter screen shows the search error view when the search has failed.
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.btRetry).performClick();
        // Retry closes the filter screen, and its result, handed back below, makes the results
        // screen search again.
        assertTrue(filters.isFinishing());
        shadowOf(results).receiveResult(shadowOf(results).getNextStartedActivityForResult().intent,
                shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        idle(100);

        // Right after the result is received, the shared manager is searching again.
        assertEquals(FlightSearchingStatus.SEARCHING, FlightSearchManager.INSTANCE.getFlightSearchingStatus());
        FlightsTab.awaitEnd();
        assertTrue(rows().size() > 0);
    }
}
