/*
 * Checks the results screen through the shared FlightsTab helpers: a round trip is stored for a
 * route, the flights tab is opened, and a search is started with either startSearch or search.
 * Tests compare the shared FlightSearchManager status and error with the screen's view model and
 * its rows. They use the stub server's request log, and stop and start the server, to steer
 * polling and failures. The rule from FlightsTab.server applies to every test, so a test may stop
 * the server part-way and start it again.
 */
package com.obnodex.android.progressivesearch.view;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus;
import com.obnodex.android.progressivesearch.model.SearchError;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.ui.dialog.SortDialogFragment;
import com.obnodex.android.utils.ProposalSorter;
import com.obnodex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The results screen of the progressive search, as the stub server answers over its polls; sorting; error paths. */
@RunWith(RobolectricTestRunner.class)
public class FlightResultsActivityTest {

    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void resultsArriveOverPollsAndShow() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        FlightResultsActivity results = FlightsTab.startSearch(FlightsTab.open());
        // Before any part arrives, the searching view is shown.
        assertEquals(View.VISIBLE, results.findViewById(R.id.flightSearchingView).getVisibility());
        Screens.waitFor("a first part", () -> FlightSearchManager.INSTANCE.getFlightSearchingStatus()
                == FlightSearchingStatus.READY_TO_PARTIALLY_DISPLAY, 20000);
        // Gives the list time to bind the first part before its rows are counted.
        idle(100);
        // Rows from the first part only; checked below to be non-empty, which proves partial
        // display.
        int firstPart = FlightsTab.rows(results.findViewById(R.id.rvResults)).size();
        FlightsTab.awaitEnd();

        List<Proposal> proposals = FlightsTab.viewModel(results).getProposalsData().getValue().getProposals();
        List<View> rows = FlightsTab.rows(results.findViewById(R.id.rvResults));
        assertTrue(firstPart > 0);
        assertEquals(proposals.size(), rows.size());
        // At least two calls to the results endpoint prove the results came over repeated polls,
        // not in one answer.
        assertTrue(StubServer.requests().stream().filter(r -> r.contains("searches_results_united")).count() >= 2);
        List<String> first = Screens.texts(rows.get(0));
        // The first row must show the departure airport of the first proposal, which ties row
        // order to proposal order.
        assertTrue(first.toString(), first.contains(proposals.get(0).getSegmentFlights(0).get(0).getDeparture()));
        assertTrue(Screens.texts(results.findViewById(R.id.toolbar)).toString().contains("LON"));
        // Once the search ends, the searching view is hidden.
        assertEquals(View.GONE, results.findViewById(R.id.flightSearchingView).getVisibility());
    }

    @Test
    public void durationSortReordersTheShownResults() {
        FlightsTab.storeRoundTrip("MOW", "LON");
        FlightResultsActivity results = FlightsTab.search(FlightsTab.open());
        List<Proposal> shown = FlightsTab.viewModel(results).getProposalsData().getValue().getProposals();
        // A copy sorted with sort type 5, the type the duration option must select, as asserted
        // below.
        List<Proposal> expected = new ArrayList<>(shown);
        ProposalSorter.sort(expected, 5, false);
        // If the server had already returned this order, the tap would prove nothing, so the order
        // must differ first.
        assertNotEquals(expected, shown);
        idle(1000);
        results.findViewById(R.id.sort).performClick();
        idle(100);
        // The sort dialog is found by its fragment tag; since shown was read before the tap, the
        // duration option must reorder that same list in place.
        SortDialogFragment dialog = (SortDialogFragment) results.getSupportFragmentManager().findFragmentByTag("fragment.ResultsSortingDialog");
        dialog.getView().findViewById(R.id.tv_sort_by_duration).performClick();
        idle(500);

        // ProposalSorter keeps the chosen type in a static field, which is read here.
        assertEquals(5, ProposalSorter.sortType);
        assertEquals(expected, shown);
        List<View> rows = FlightsTab.rows(results.findViewById(R.id.rvResults));
        assertTrue(Screens.texts(rows.get(0)).contains(shown.get(0).getSegmentFlights(0).get(0).getDeparture()));
    }

    @Test
    public void oneWaySortOffersOutboundTimesButNoWayBack() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        // Switching to one way before the search leaves no return leg, so only the outbound time
        // sorts should be offered.
        main.findViewById(R.id.rb_one_way).performClick();
        FlightResultsActivity results = FlightsTab.search(main);
        results.findViewById(R.id.sort).performClick();
        idle(100);
        View dialog = results.getSupportFragmentManager().findFragmentByTag("fragment.ResultsSortingDialog").getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_sort_by_departure).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_sort_by_arrival).getVisibility());
        // The way-back options must be GONE, not just invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_sort_by_departure_on_way_back).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_sort_by_arrival_on_way_back).getVisibility());
    }

    @Test
    public void routeWithoutFlightsOffersToChangeTheSearch() {
        // The stub server has no route for QQQ, so the search ends with NO_DATA_FOUND.
        FlightsTab.storeRoundTrip("LON", "QQQ");
        FlightResultsActivity results = FlightsTab.search(FlightsTab.open());

        assertEquals(SearchError.NO_DATA_FOUND, FlightSearchManager.INSTANCE.getFlightSearchingError());
        View error = results.findViewById(R.id.fullScreenFlightSearchingErrorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(Screens.texts(error).contains(results.getString(R.string.ticket_search_no_data_found)));
        // The action on this error must open the search-edit panel, found below by its tag, so the
        // route can be changed.
        error.findViewById(R.id.btAction).performClick();
        idle(500);
        assertNotNull(results.getSupportFragmentManager().findFragmentByTag("SearchEditSlideDownFragment"));
    }

    @Test
    public void failedSearchOffersRetryThatSearchesAgain() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        // Stopped after the tab opens but before the search, so the first request fails with the
        // network failure message.
        StubServer.stop();
        FlightResultsActivity results = FlightsTab.search(main);

        View error = results.findViewById(R.id.fullScreenFlightSearchingErrorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(Screens.texts(error).toString(), Screens.texts(error).contains(results.getString(R.string.ticket_search_network_failure)));
        // Restarted before retry, so the new search can succeed.
        StubServer.start();
        error.findViewById(R.id.btAction).performClick();
        FlightsTab.awaitEnd();

        // The retried search ends in READY_TO_DISPLAY, hides the error view and fills rows.
        assertEquals(FlightSearchingStatus.READY_TO_DISPLAY, FlightSearchManager.INSTANCE.getFlightSearchingStatus());
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(FlightsTab.rows(results.findViewById(R.id.rvResults)).isEmpty());
    }
}
