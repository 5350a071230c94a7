/*
 * Drives the shared FlightSearchManager singleton through whole searches against the stub server,
 * and checks that the Gson converter reads a proposal whose segments_time is null. The search
 * helper fills a SearchFormData, calls prepare, registers a Recorder listener and then calls
 * startTicketSearch. It then pumps the Robolectric main looper until the recorder sees onComplete
 * or onError, or thirty seconds pass. The manager is one instance for all tests, so teardown
 * cancels any running search and unregisters every recorder before the server stops, which keeps a
 * late callback from reaching a later test.
 */
package com.obnodex.android.progressivesearch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnodex.android.progressivesearch.model.pojo.FilterData;
import com.obnodex.android.progressivesearch.model.pojo.Flight;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData;
import com.obnodex.android.progressivesearch.model.pojo.SegmentTimeContainer;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import ru.cyvatix.core.search_airports.object.PlaceData;

/** The progressive search (FlightSearchManager and the task and runnable under it) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchManagerTest {

    /**
     * Every recorder made by search is kept here, so teardown can unregister each one even when a
     * test fails before search removes it.
     */
    private final List<Recorder> recorders = new ArrayList<>();

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        // Cancelling first stops the shared manager from polling a server that is about to go
        // away.
        FlightSearchManager.INSTANCE.cancelSearch();
        for (Recorder recorder : recorders) {
            FlightSearchManager.INSTANCE.removeFlightSearchListener(recorder);
        }
        StubServer.stop();
    }

    @Test
    public void proposalWithANullSegmentsTimeIsStillRead() throws Exception {
        // Builds the response converter from the Gson setup that SegmentTimeContainer supplies and
        // feeds it a body with max_stops 1 and a null segments_time; reading 1 back shows the null
        // did not stop parsing.
        Proposal proposal = (Proposal) SegmentTimeContainer.Companion.createGsonConverter()
                .responseBodyConverter(Proposal.class, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.get("application/json"), "{\"max_stops\":1,\"segments_time\":null}"));
        assertEquals(1, proposal.getMaxStops());
    }

    @Test
    public void proposalsForTheRouteArriveOverPollsAndAnotherRoutePricesOtherwise() {
        Recorder london = search("LON", "PAR");
        assertNull(london.error);
        assertFalse("a part before the end", london.parts.isEmpty());
        // The first part is a copy taken when it arrived, so it holds no more proposals than the
        // final result; for example, 3 in the first poll and 7 at the end passes.
        assertTrue(london.parts.get(0).getProposals().size() <= london.complete.getProposals().size());
        // Segment 0 is the outbound leg and segment 1 the way back; the city codes LON and PAR
        // must come back as their airport codes, and every price must be positive.
        for (Proposal proposal : london.complete.getProposals()) {
            List<Flight> out = proposal.getSegmentFlights(0);
            List<Flight> back = proposal.getSegmentFlights(1);
            assertTrue(Arrays.asList("LHR", "LGW", "STN").contains(out.get(0).getDeparture()));
            assertTrue(Arrays.asList("CDG", "ORY").contains(out.get(out.size() - 1).getArrival()));
            assertTrue(Arrays.asList("CDG", "ORY").contains(back.get(0).getDeparture()));
            assertTrue(proposal.getActualBestPrice() > 0);
        }
        // Kept so the second route can be shown to be priced on its own rather than by a replay of
        // the first answer.
        Long londonMin = london.complete.getFlightSearchData().getMinPrice();

        // The second search runs on the same singleton right after the first, so it also checks
        // that prepare and start replace what the first search left.
        Recorder delhi = search("DEL", "PAR");
        assertNull(delhi.error);
        assertEquals("DEL", delhi.complete.getProposals().get(0).getSegmentFlights(0).get(0).getDeparture());
        assertNotEquals(londonMin, delhi.complete.getFlightSearchData().getMinPrice());
    }

    @Test
    public void unknownAirportEndsWithNoDataFound() {
        // The stub server has no route for QQQ, so the search must end through onError with
        // NO_DATA_FOUND and never reach onComplete.
        Recorder recorder = search("LON", "QQQ");
        assertNull(recorder.complete);
        assertEquals(SearchError.NO_DATA_FOUND, recorder.error);
    }

    /** Runs a round trip search three weeks ahead for one adult and waits for its end. */
    private Recorder search(String origin, String destination) {
        SearchFormData form = new SearchFormData();
        form.getItinerary().setOrigin(place(origin));
        form.getItinerary().setDestination(place(destination));
        // Dates are relative to today, so the request stays in the future whenever the test runs;
        // 21 and 28 days ahead give a seven-day trip.
        form.getItinerary().setDepartureDate(LocalDate.now().plusDays(21).toString());
        form.getItinerary().setReturnDate(LocalDate.now().plusDays(28).toString());
        Recorder recorder = new Recorder();
        recorders.add(recorder);
        FlightSearchManager.INSTANCE.prepare(form, false);
        // The listener is added before startTicketSearch, so the first part cannot be delivered
        // before the recorder is listening.
        FlightSearchManager.INSTANCE.addFlightSearchListener(recorder);
        FlightSearchManager.INSTANCE.startTicketSearch(RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 30_000;
        // Each round advances the main looper clock by 100 ms to run posted callbacks, then sleeps
        // 50 ms of real time so background network threads progress; the loop ends on completion,
        // on error, or after 30 seconds.
        while (recorder.complete == null && recorder.error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure, because otherwise the wait would end early
                // without a result.
                throw new AssertionError(e);
            }
        }
        FlightSearchManager.INSTANCE.removeFlightSearchListener(recorder);
        // Fails with this message when the 30-second deadline passed with neither callback.
        assertTrue("search ended", recorder.complete != null || recorder.error != null);
        return recorder;
    }

    private static PlaceData place(String iata) {
        // Only the IATA code, and a name equal to it, are set on the place.
        PlaceData place = new PlaceData();
        place.setIata(iata);
        place.setName(iata);
        return place;
    }

    /**
     * Records what the manager delivers; the test thread reads the fields between looper rounds,
     * and callbacks with nothing to check stay empty.
     */
    private static final class Recorder implements FlightSearchListener {
        final List<ProposalsData> parts = new ArrayList<>();
        ProposalsData complete;
        SearchError error;

        @Override
        public void onSearchPartReceived(ProposalsData proposalsData) {
            // Enforces the order: a part that arrives after onComplete throws from inside the
            // callback.
            assertNull("parts come before the end", complete);
            // Copies the proposal list so the recorded size is the size at delivery, even if the
            // delivered list changes later.
            parts.add(new ProposalsData(new ArrayList<>(proposalsData.getProposals()), proposalsData.getFlightSearchData()));
        }

        @Override
        public void onComplete(ProposalsData proposalsData) {
            // A finished search must carry a proposal list, even when that list is empty.
            assertNotNull(proposalsData.getProposals());
            complete = proposalsData;
        }

        @Override
        public void onError(SearchError searchError) {
            error = searchError;
        }

        @Override
        public void onResultsCountUpdated(int count) {
        }

        @Override
        public void onFilterCreated(FilterData filterData) {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onProgressUpdated(int progress) {
        }
    }
}
