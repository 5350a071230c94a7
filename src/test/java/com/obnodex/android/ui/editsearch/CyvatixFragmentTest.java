/*
 * Robolectric tests run the legacy search against the stub server with the
 * progressive_search_enabled flag set to "false". setUp saves a MOW–LED round trip departing 20
 * days ahead and returning 7 days after that. Each test then builds MainActivity, switches to the
 * flights tab, taps Search and waits for the results fragment. Screens are read from the child
 * container of the host fragment tagged "cyvatix_fragment". The tests cover the results, the
 * airline filter, the ticket details, buying, and the path where expired results are searched
 * again. tearDown clears the flag override and stops the server.
 */
package com.obnodex.android.ui.editsearch;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.BrowserActivity;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.managers.ProposalManager;
import com.obnodex.android.search.filter.FilterManager;
import com.obnodex.android.ui.adapters.ResultsAdapter;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.utils.Utils;
import com.obnodex.stubserver.StubServer;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search_airports.object.PlaceData;
import ru.cyvatix.filter.view.ExpandableFilterGroup;

/**
 * The Flights tab with progressive search switched off in the remote config: the legacy search
 * runs inside CyvatixFragment against the stub server, from the search to the partner's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CyvatixFragmentTest {

    /**
     * Set only inside searchToResults, so current() can be used only after a search has been
     * started.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Called both here and in tearDown, so each test starts and ends with it cleared.
        FlightsTab.forgetTaps();
        StubServer.start();
        // Set before any test builds MainActivity, so the search screens read the flag with this
        // value.
        Screens.remoteConfig("progressive_search_enabled", "false");
        SearchFormData form = new SearchFormData(RuntimeEnvironment.getApplication());
        form.getItinerary().setOrigin(place("MOW", "Moscow"));
        form.getItinerary().setDestination(place("LED", "Saint Petersburg"));
        // Departure is today plus 20 days, and return is 7 days after that, so both dates stay in
        // the future.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 20);
        form.getItinerary().setDepartureDate(date);
        date.add(Calendar.DAY_OF_YEAR, 7);
        form.getItinerary().setReturnDate(date);
        // Saved before any activity exists, so the form opened later reads this itinerary.
        form.save(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Screens.remoteConfig("progressive_search_enabled", null);
        StubServer.stop();
        FlightsTab.forgetTaps();
    }

    private static PlaceData place(String iata, String name) {
        PlaceData place = new PlaceData();
        place.setIata(iata);
        place.setName(name);
        return place;
    }

    /** Opens the Flights tab, taps Search and waits for the results list. */
    private RecyclerView searchToResults() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        main.findViewById(R.id.rb_flights).performClick();
        // The longer idle after switching tabs lets the form appear before Search is tapped.
        idle(1000);
        main.findViewById(R.id.btn_search).performClick();
        idle(100);
        // Right after the tap the container holds SearchingFragment. The wait below then polls for
        // up to 20 s for the results fragment to replace it.
        assertTrue(current() instanceof SearchingFragment);
        Screens.waitFor("the results", () -> current() instanceof FlightResultsFragment, 20000);
        // An extra idle lets rows bind before the caller reads children from the list.
        idle(1000);
        return main.findViewById(R.id.lv_results);
    }

    private void openFirstTicket() throws Exception {
        RecyclerView list = searchToResults();
        // The click goes to the card inside the row, not to the row view itself.
        list.getChildAt(0).findViewById(R.id.cv_results_item).performClick();
        idle(1000);
        assertTrue(current() instanceof TicketDetailsFragment);
    }

    @Test
    public void searchShowsResults() throws Exception {
        RecyclerView list = searchToResults();

        assertEquals("Moscow – Saint Petersburg", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(list.getAdapter().getItemCount() > 0);
        // With no filter set, the list shows every proposal that FilterManager holds.
        assertEquals(FilterManager.getInstance().getProposals().size(), list.getAdapter().getItemCount());
        // The stub server must have logged a results request carrying the current search id.
        assertTrue(StubServer.requests().contains("GET /legacy-search/searches_results?uuid=" + CyvatixSDK.getInstance().getSearchData().getSearchId()));
    }

    @Test
    public void filterHidesUncheckedAirline() throws Exception {
        RecyclerView list = searchToResults();
        int before = list.getAdapter().getItemCount();
        SearchData searchData = CyvatixSDK.getInstance().getSearchData();
        // The first result's carrier is remembered so it can be unchecked in the filter and looked
        // for afterwards.
        String carrier = ((ResultsAdapter) list.getAdapter()).getItem(0).getValidatingCarrier();

        main.findViewById(R.id.filters).performClick();
        idle(500);
        ExpandableFilterGroup airlines = main.findViewById(R.id.filterAirlines);
        // The first child expands the group. The airline's display name, looked up from the search
        // data by carrier code, is then clicked to uncheck it.
        airlines.getChildAt(0).performClick();
        idle(100);
        Screens.clickText(airlines, searchData.getAirlines().get(carrier).getName());
        main.findViewById(R.id.btApplyFilters).performClick();
        Screens.waitFor("the results", () -> current() instanceof FlightResultsFragment, 5000);
        idle(500);

        ResultsAdapter filtered = (ResultsAdapter) ((RecyclerView) main.findViewById(R.id.lv_results)).getAdapter();
        assertTrue(filtered.getItemCount() > 0);
        // Filtering must remove some results but not all of them, and the loop checks that none
        // left has the removed carrier.
        assertTrue(filtered.getItemCount() < before);
        for (int i = 0; i < filtered.getItemCount(); i++) {
            assertNotEquals(carrier, filtered.getItem(i).getValidatingCarrier());
        }
    }

    @Test
    public void resultOpensItsTicket() throws Exception {
        RecyclerView list = searchToResults();
        Proposal first = ((ResultsAdapter) list.getAdapter()).getItem(0);

        list.getChildAt(0).findViewById(R.id.cv_results_item).performClick();
        idle(1000);

        assertTrue(current() instanceof TicketDetailsFragment);
        // The selected proposal must be the very same object as the first list item, compared with
        // ==.
        assertTrue(ProposalManager.getInstance().getSelectedProposal() == first);
        Flight flight = first.getSegmentFlights(0).get(0);
        // Flight codes are the carrier and the number joined by a dash, so carrier "AB" with
        // number "123" gives "AB-123".
        assertTrue(Screens.texts(main.findViewById(R.id.ticket)).stream().anyMatch(text -> text.contains(flight.getOperatingCarrier() + "-" + flight.getNumber())));
        assertTrue(Screens.texts(main.findViewById(R.id.buyTicketView)).stream().anyMatch(text -> text.contains(ProposalManager.getInstance().getAgencyName())));
    }

    @Test
    public void buyOpensPartnerPage() throws Exception {
        openFirstTicket();
        String searchId = CyvatixSDK.getInstance().getSearchData().getSearchId();

        main.findViewById(R.id.btBuy).performClick();
        // The next started activity is polled for up to 10 s, because buying first asks the stub
        // server for order URLs.
        Screens.waitFor("the partner page", () -> shadowOf(main).peekNextStartedActivity() != null, 10000);

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The partner URL is read from preferences under BROWSER_URL, not from the intent's
        // extras.
        String url = Utils.getPreferences(main).getString("BROWSER_URL", null);
        assertTrue(url, url.startsWith(StubServer.baseUrl() + "/partner/book?"));
        assertTrue(url, url.contains("search=" + searchId));
        assertTrue(StubServer.requests().toString().contains("GET /legacy-search/searches/" + searchId + "/order_urls/"));
    }

    @Test
    public void expiredResultsAreSearchedAgainInsteadOfBuying() throws Exception {
        openFirstTicket();
        SearchData old = CyvatixSDK.getInstance().getSearchData();
        // Moving the completion time 16 minutes back (960000 ms) makes the results count as old.
        // Buying then shows an alert instead of asking for order URLs.
        old.setSearchCompletionTime(System.currentTimeMillis() - 16 * 60 * 1000);

        main.findViewById(R.id.btBuy).performClick();
        idle(500);

        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(StubServer.requests().toString().contains("order_urls"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ticket_alert_results_old), shadowOf(dialog).getMessage().toString());
        // Confirming the alert closes it and starts a new search, which must come back under a new
        // search id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertTrue(current() instanceof SearchingFragment);
        Screens.waitFor("the results", () -> current() instanceof FlightResultsFragment, 20000);
        assertNotEquals(old.getSearchId(), CyvatixSDK.getInstance().getSearchData().getSearchId());
    }

    private Fragment current() {
        // The legacy screens are children of the fragment tagged "cyvatix_fragment", so the
        // current screen is whatever fills its container.
        Fragment host = main.getSupportFragmentManager().findFragmentByTag("cyvatix_fragment");
        return host.getChildFragmentManager().findFragmentById(R.id.cyvatix_container);
    }
}
