package com.obnodex.android.ui.editsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnodex.android.BrowserActivity;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.managers.ProposalManager;
import com.obnodex.android.search.filter.FilterManager;
import com.obnodex.android.ui.adapters.ResultsAdapter;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.utils.Utils;
import com.obnodex.stubserver.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.Supplier;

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

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        forgetTaps();
        StubServer.start();
        StubServer.setRemoteConfigValue("progressive_search_enabled", "false");
        fetchRemoteConfig();
        SearchFormData form = new SearchFormData(RuntimeEnvironment.getApplication());
        form.getItinerary().setOrigin(place("MOW", "Moscow"));
        form.getItinerary().setDestination(place("LED", "Saint Petersburg"));
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 20);
        form.getItinerary().setDepartureDate(date);
        date.add(Calendar.DAY_OF_YEAR, 7);
        form.getItinerary().setReturnDate(date);
        form.save(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        StubServer.setRemoteConfigValue("progressive_search_enabled", null);
        fetchRemoteConfig();
        StubServer.stop();
        forgetTaps();
    }

    /**
     * The tap throttle behind the search and buy buttons remembers taps by the clock, which each
     * test starts anew; taps of an earlier test would swallow this test's first taps.
     */
    private static void forgetTaps() throws Exception {
        Field taps = c.a.a.a.a.a_2.class.getDeclaredField("lastAccepted");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
    }

    private static void fetchRemoteConfig() throws Exception {
        Task<Void> fetch = FirebaseRemoteConfig.getInstance().fetch(0);
        waitUntil(fetch::isComplete, 10000);
        FirebaseRemoteConfig.getInstance().activateFetched();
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
        idle(1000);
        main.findViewById(R.id.btn_search).performClick();
        idle(100);
        assertTrue(current() instanceof SearchingFragment);
        waitUntil(() -> current() instanceof FlightResultsFragment, 20000);
        idle(1000);
        return main.findViewById(R.id.lv_results);
    }

    private void openFirstTicket() throws Exception {
        RecyclerView list = searchToResults();
        list.getChildAt(0).findViewById(R.id.cv_results_item).performClick();
        idle(1000);
        assertTrue(current() instanceof TicketDetailsFragment);
    }

    @Test
    public void searchShowsResults() throws Exception {
        RecyclerView list = searchToResults();

        assertEquals("Moscow – Saint Petersburg", ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertEquals(FilterManager.getInstance().getProposals().size(), list.getAdapter().getItemCount());
        assertTrue(StubServer.requests().contains("GET /legacy-search/searches_results?uuid=" + CyvatixSDK.getInstance().getSearchData().getSearchId()));
    }

    @Test
    public void filterHidesUncheckedAirline() throws Exception {
        RecyclerView list = searchToResults();
        int before = list.getAdapter().getItemCount();
        SearchData searchData = CyvatixSDK.getInstance().getSearchData();
        String carrier = ((ResultsAdapter) list.getAdapter()).getItem(0).getValidatingCarrier();

        main.findViewById(R.id.filters).performClick();
        idle(500);
        ExpandableFilterGroup airlines = main.findViewById(R.id.filterAirlines);
        airlines.getChildAt(0).performClick();
        idle(100);
        clickText(airlines, searchData.getAirlines().get(carrier).getName());
        main.findViewById(R.id.btApplyFilters).performClick();
        waitUntil(() -> current() instanceof FlightResultsFragment, 5000);
        idle(500);

        ResultsAdapter filtered = (ResultsAdapter) ((RecyclerView) main.findViewById(R.id.lv_results)).getAdapter();
        assertTrue(filtered.getItemCount() > 0);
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
        assertTrue(ProposalManager.getInstance().getSelectedProposal() == first);
        Flight flight = first.getSegmentFlights(0).get(0);
        assertTrue(findText(main.findViewById(R.id.ticket), flight.getOperatingCarrier() + "-" + flight.getNumber()));
        assertTrue(findText(main.findViewById(R.id.buyTicketView), ProposalManager.getInstance().getAgencyName()));
    }

    @Test
    public void buyOpensPartnerPage() throws Exception {
        openFirstTicket();
        String searchId = CyvatixSDK.getInstance().getSearchData().getSearchId();

        main.findViewById(R.id.btBuy).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        String url = Utils.getPreferences(main).getString("BROWSER_URL", null);
        assertTrue(url, url.startsWith(StubServer.baseUrl() + "/partner/book?"));
        assertTrue(url, url.contains("search=" + searchId));
        assertTrue(StubServer.requests().toString().contains("GET /legacy-search/searches/" + searchId + "/order_urls/"));
    }

    @Test
    public void expiredResultsAreSearchedAgainInsteadOfBuying() throws Exception {
        openFirstTicket();
        SearchData old = CyvatixSDK.getInstance().getSearchData();
        old.setSearchCompletionTime(System.currentTimeMillis() - 16 * 60 * 1000);

        main.findViewById(R.id.btBuy).performClick();
        idle(500);

        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(StubServer.requests().toString().contains("order_urls"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ticket_alert_results_old), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertTrue(current() instanceof SearchingFragment);
        waitUntil(() -> current() instanceof FlightResultsFragment, 20000);
        assertNotEquals(old.getSearchId(), CyvatixSDK.getInstance().getSearchData().getSearchId());
    }

    private Fragment current() {
        Fragment host = main.getSupportFragmentManager().findFragmentByTag("cyvatix_fragment");
        return host.getChildFragmentManager().findFragmentById(R.id.cyvatix_container);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(Supplier<Boolean> condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.get()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle(20);
        }
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the row that shows this text. */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View row = view;
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
