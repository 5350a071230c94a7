/*
 * Runs the Nomad trip-search tab of MainActivity under Robolectric against the stub server, with
 * one scenario per test. setUp resets the process, starts the stub server, sets a Firebase user,
 * launches the activity on the Nomad tab and closes the first-visit walk-through, so each test
 * starts on a bare form. Tests reach views through the fragment tagged NomadSearchFormFragment.
 * Screens opened for a result (place search, place customisation, results) are handed back to the
 * form through returnResult with the shared controller. Result checks read both the cards on
 * screen and the state and response held by the SearchManager singleton.
 */
package com.obnodex.android.nomad.view;

import static com.obnodex.android.testing.Screens.collect;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.nextForResult;
import static com.obnodex.android.testing.Screens.returnResult;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnodex.android.BrowserActivity;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.nomad.model.SearchManager;
import com.obnodex.android.nomad.model.SearchState;
import com.obnodex.android.nomad.model.pojo.NomadItemData;
import com.obnodex.android.nomad.model.pojo.Route;
import com.obnodex.android.ui.view.materialrangebar.MaterialRangeBar;
import com.obnodex.android.utils.Utils;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The Nomad tab against the stub server: walk-through, top destinations, places with nights, the
 * search and its results, and an itinerary.
 */
@RunWith(RobolectricTestRunner.class)
public class NomadSearchFormFragmentTest {

    /**
     * Replaced by launch on every relaunch, so helpers such as form() and pickPlace always act on
     * the newest activity rather than a destroyed one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The process is reset before the stub server starts and before any activity exists, so
        // state left by an earlier test cannot leak into this one.
        Screens.freshProcess();
        StubServer.start();
        FirebaseAuth.getInstance().setCurrentUser(
                new FirebaseUser("nomad-user", null, null, null, false, true, "nomad-user", "firebase"));
        launch();
        // The walk-through comes up on the first visit; its second page's button ends it.
        idle(800);
        // The cast and requireView fail at once if the dialog is not there under this tag, which
        // makes a missing walk-through an error instead of a later failure.
        NomadWalkThroughDialogFragment walkThrough = (NomadWalkThroughDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("NomadWalkThroughDialogFragment");
        walkThrough.requireView().findViewById(R.id.btNext).performClick();
        idle();
        walkThrough.requireView().findViewById(R.id.btNext).performClick();
        idle(500);
        // Both checks confirm that the walk-through counts as seen and is gone, so the tests that
        // follow start with the form itself in front.
        assertTrue(AppPreferences.isNomadWalkThroughShown());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NomadWalkThroughDialogFragment"));
    }

    private void launch() {
        // The target_screen extra makes MainActivity open on the Nomad tab instead of its default
        // screen.
        Intent nomad = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("target_screen", "target_screen_nomad");
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist as soon as this returns.
        controller = Robolectric.buildActivity(MainActivity.class, nomad).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void topDestinationAddsItsPlacesToTheForm() {
        ViewPager pager = form().findViewById(R.id.destinationPager);
        // Page 1 is read next, so the pager needs more than two pages before the test goes on.
        waitFor(() -> pager.getAdapter().getCount() > 2);
        pager.setCurrentItem(1);
        idle();
        View card = pageView(pager, 1);
        String title = ((TextView) card.findViewById(R.id.destinationsTitle)).getText().toString();
        // A tap on a destination card is expected to add every place of that region to the form
        // and to report the count in a toast.
        card.findViewById(R.id.destinationRootView).performClick();
        idle();

        assertEquals("Top destinations in Europe", title);
        assertEquals("Added 6 destinations from Europe", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Moscow", "London", "Saint Petersburg", "Berlin", "Madrid", "Rome"), destinations());
    }

    @Test
    public void passengersSheetLeftOpenOnARecreatedScreenCloses() {
        form().findViewById(R.id.vPassengers).performClick();
        idle();
        assertTrue(passengersSheet() != null);

        // recreate() destroys and rebuilds the activity, as a configuration change does, so main
        // must be fetched again from the controller.
        controller.recreate();
        main = controller.get();
        idle(500);
        assertNull("a restored sheet has no listener for its confirm", passengersSheet());
    }

    private Fragment passengersSheet() {
        // The sheet is a child of the form fragment, so it is searched for in that fragment's
        // child manager and not in the activity's manager.
        return main.getSupportFragmentManager().findFragmentByTag("NomadSearchFormFragment")
                .getChildFragmentManager().findFragmentByTag("fragment.PassengersDialogFragment");
    }

    @Test
    public void tripOfThreePlacesWithNights() {
        // The departure is picked through its place view. The first destination comes from page 0
        // of the destinations pager, and later ones come from the add button, which gives three
        // rows in order.
        pickPlace(form().findViewById(R.id.vDeparture).findViewById(R.id.place), "Ber", "Berlin");
        ViewPager pager = form().findViewById(R.id.destinationPager);
        pickPlace(pageView(pager, 0).findViewById(R.id.destinationRootView), "Par", "Paris");
        pickPlace(form().findViewById(R.id.btAddDestination), "Rom", "Rome");
        pickPlace(form().findViewById(R.id.btAddDestination), "Pra", "Prague");
        assertEquals(List.of("Paris", "Rome", "Prague"), destinations());

        LinearLayout rows = form().findViewById(R.id.llDestinations);
        // Row 1 is Rome. Its overlay opens the customisation screen for that stop.
        rows.getChildAt(1).findViewById(R.id.ivDestinationOverlay).performClick();
        NomadPlaceCustomisationActivity rome = nextForResult(main, NomadPlaceCustomisationActivity.class);
        ((MaterialRangeBar) rome.findViewById(R.id.rangeBar)).setPinValues(1, 4);
        idle();
        assertEquals("2–5 nights", ((TextView) rome.findViewById(R.id.tvNightsValue)).getText().toString());
        rome.findViewById(R.id.btDone).performClick();
        returnResult(controller, rome);

        assertEquals("2–5 nights", nightsOf(1));
        // Paris, in row 0, is expected to show 3–6 nights even though only Rome was edited here.
        assertEquals("3–6 nights", nightsOf(0));

        // Exact dates for the last stop start after the most nights of the stops before it.
        rows.getChildAt(2).findViewById(R.id.ivDestinationOverlay).performClick();
        NomadPlaceCustomisationActivity prague = nextForResult(main, NomadPlaceCustomisationActivity.class);
        prague.findViewById(R.id.cbExactDates).performClick();
        prague.findViewById(R.id.btDone).performClick();
        returnResult(controller, prague);
        SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.getDefault());
        Calendar date = Calendar.getInstance();
        // The expected start is 30 days, plus Paris's highest 6 nights, plus Rome's highest 5
        // nights, plus 1, which is 42 days from today. The expected end is 6 days after that, 48
        // days from today, both written as "dd MMM" in the default locale.
        date.add(Calendar.DATE, 30 + 6 + 5 + 1);
        String from = day.format(date.getTime());
        date.add(Calendar.DATE, 6);
        assertEquals(from + " - " + day.format(date.getTime()), nightsOf(2));
    }

    @Test
    public void resultsAreSortedAndFiltered() {
        NomadResultsActivity results = searchTrip();
        // With more than one price, the later sort check can actually compare an order.
        assertTrue(prices(results).size() > 1);

        results.findViewById(R.id.sort).performClick();
        idle();
        SortingDialogFragment sorting = (SortingDialogFragment) results.getSupportFragmentManager().findFragmentByTag("SortDialogFragment");
        ViewGroup options = sorting.requireView().findViewById(R.id.llSortOptions);
        for (int i = 0; i < options.getChildCount(); i++) {
            // The options are matched by their visible label, so this depends on the English text
            // "Cheapest" and not on any position in the list.
            if ("Cheapest".contentEquals(((TextView) options.getChildAt(i).findViewById(R.id.tvSortOption)).getText())) {
                options.getChildAt(i).performClick();
            }
        }
        // Choosing a sort option runs the display again, so the test waits for ready results
        // before it reads prices.
        waitForResults(results);
        List<Integer> cheapestFirst = prices(results);
        List<Integer> sorted = new ArrayList<>(cheapestFirst);
        Collections.sort(sorted);
        assertEquals(sorted, cheapestFirst);
        boolean connections = false;
        for (Route route : routesShown()) {
            // The sorted results have to contain at least one route with more than one leg, or the
            // stops filter below would prove nothing.
            connections |= route.getRoute().size() > 1;
        }
        assertTrue(connections);

        results.findViewById(R.id.filters).performClick();
        idle();
        FilterDialogFragment filter = (FilterDialogFragment) results.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment");
        View stops = filter.requireView().findViewById(R.id.stopsRangeBar);
        // A press and release at x 0, y 10 of the stops range bar is expected to move it to its
        // first step, which the info text then shows as Nonstop.
        stops.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        stops.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
        assertEquals("Nonstop", ((TextView) filter.requireView().findViewById(R.id.tvStopsInfo)).getText().toString());
        filter.requireView().findViewById(R.id.btApply).performClick();
        waitForResults(results);
        assertTrue(prices(results).size() > 0);
        for (Route route : routesShown()) {
            // Once the filter is applied, every route in the SearchManager response is expected to
            // have a single leg.
            assertEquals(1, route.getRoute().size());
        }
    }

    @Test
    public void failedSearchCanBeRetried() {
        // Every request to the search path answers 500 from here on, until clearFailures is
        // called.
        StubServer.failRequests("/nomad-search/nomad/search", 500);
        pickPlace(form().findViewById(R.id.vDeparture).findViewById(R.id.place), "Ber", "Berlin");
        pickPlace(pageView(form().findViewById(R.id.destinationPager), 0).findViewById(R.id.destinationRootView), "Man", "Manchester");
        form().findViewById(R.id.btSearch).performClick();
        NomadResultsActivity results = nextForResult(main, NomadResultsActivity.class);
        View error = results.findViewById(R.id.fullScreenErrorView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(results.getString(R.string.ticket_search_failed), ((TextView) error.findViewById(R.id.tvMessage)).getText().toString());

        // The failures are cleared before the retry is tapped, so the retried request reaches the
        // working stub.
        StubServer.clearFailures();
        error.findViewById(R.id.btAction).performClick();
        waitForResults(results);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void itineraryIsShownAndItsBuyUrlOpened() {
        NomadResultsActivity results = searchTrip();
        View first = ((RecyclerView) results.findViewById(R.id.rvResults)).getChildAt(0);
        String price = ((TextView) first.findViewById(R.id.price)).getText().toString();
        first.findViewById(R.id.cv_results_item).performClick();
        NomadTicketDetailsActivity details = nextForResult(results, NomadTicketDetailsActivity.class);
        List<TextView> codes = collect(details.findViewById(R.id.vTicketDetailsContainer), TextView.class);
        // Only departure codes remain in the list, in layout order, so element 0 is the first
        // leg's departure.
        codes.removeIf(code -> code.getId() != R.id.departureIata);
        assertEquals("BER", codes.get(0).getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable. The test waits for it to be
        // set before it taps the code.
        waitFor(() -> codes.get(0).getCompoundDrawables()[2] != null);
        codes.get(0).performClick();
        assertEquals("Berlin Brandenburg", ShadowToast.getTextOfLatestToast());
        assertEquals(price, ((TextView) details.findViewById(R.id.tvPrice)).getText().toString());

        details.findViewById(R.id.btBuy).performClick();

        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The buy URL is read from the BROWSER_URL preference rather than from the started intent.
        // It has to start with the stub's partner path for this trip.
        String url = Utils.getPreferences(details).getString("BROWSER_URL", null);
        assertTrue(url, url.startsWith(StubServer.baseUrl() + "/partner/nomad?trip="));
    }

    @Test
    public void savedTripComesBackUntilItIsThirtyDaysOld() {
        pickPlace(form().findViewById(R.id.vDeparture).findViewById(R.id.place), "Ber", "Berlin");
        pickPlace(pageView(form().findViewById(R.id.destinationPager), 0).findViewById(R.id.destinationRootView), "Par", "Paris");
        // Destroying the activity and launching a new one checks that the form is restored from
        // what was saved, not from the old activity's memory.
        controller.pause().stop().destroy();

        launch();
        idle();
        assertEquals(List.of("Paris"), destinations());
        SharedPreferences saved = main.getSharedPreferences("nomad_preferences", Context.MODE_PRIVATE);
        // The saved time is set to 31 days ago, beyond the thirty days in the test name. commit()
        // writes to disk right away, so the value is in place before the activity is destroyed.
        saved.edit().putLong("nomad_updated_timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit();
        controller.pause().stop().destroy();

        launch();
        idle();
        // A trip that is too old loses its destinations, but the departure, Berlin, is still
        // expected on the form.
        assertEquals(List.of(), destinations());
        assertEquals("Berlin", ((TextView) form().findViewById(R.id.vDeparture).findViewById(R.id.place)
                .findViewById(R.id.tvValue)).getText().toString());
    }

    @Test
    public void searchWithoutDestinationsIsRefused() {
        pickPlace(form().findViewById(R.id.vDeparture).findViewById(R.id.place), "Ber", "Berlin");

        form().findViewById(R.id.btSearch).performClick();

        // No screen started for a result means the search was blocked before the results activity
        // was ever asked for.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("Please select at least one destination", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------------

    /** From Berlin to Manchester and Lisbon, searched: the results screen once its results show. */
    private NomadResultsActivity searchTrip() {
        pickPlace(form().findViewById(R.id.vDeparture).findViewById(R.id.place), "Ber", "Berlin");
        pickPlace(pageView(form().findViewById(R.id.destinationPager), 0).findViewById(R.id.destinationRootView), "Man", "Manchester");
        pickPlace(form().findViewById(R.id.btAddDestination), "Lis", "Lisbon");
        form().findViewById(R.id.btSearch).performClick();
        NomadResultsActivity results = nextForResult(main, NomadResultsActivity.class);
        waitForResults(results);
        return results;
    }

    private static void waitForResults(NomadResultsActivity results) {
        // All three conditions are needed together: a READY_TO_DISPLAY state alone can come before
        // the list has laid out its first card with a price view.
        waitFor(() -> SearchManager.INSTANCE.getState() == SearchState.READY_TO_DISPLAY
                && ((RecyclerView) results.findViewById(R.id.rvResults)).getChildCount() > 0
                && ((RecyclerView) results.findViewById(R.id.rvResults)).getChildAt(0).findViewById(R.id.price) != null);
    }

    /** The prices the result cards show, top first (scrolling through the list). */
    private static List<Integer> prices(NomadResultsActivity results) {
        List<Integer> prices = new ArrayList<>();
        RecyclerView list = results.findViewById(R.id.rvResults);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
            // each position is scrolled into view and settled before it is read.
            list.scrollToPosition(i);
            idle();
            TextView price = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.price);
            // Every character that is not a digit is removed before parsing, so "$1,234" becomes
            // 1234. A price with decimals would have its cents run together with the whole part.
            prices.add(Integer.parseInt(price.getText().toString().replaceAll("[^0-9]", "")));
        }
        // The list is scrolled back to the top, so callers that then use getChildAt(0) see the
        // first result again.
        list.scrollToPosition(0);
        idle();
        return prices;
    }

    /** The routes of the trips the results screen was given. */
    private static List<Route> routesShown() {
        List<Route> routes = new ArrayList<>();
        // Routes come from the SearchManager singleton's last response, not from the views, so
        // this reflects whatever that response holds after sorting or filtering.
        for (NomadItemData item : SearchManager.INSTANCE.getResponse().getNomadItemData()) {
            routes.addAll(item.getRoute());
        }
        return routes;
    }

    /** Taps the view, types the term in the place search it opens and picks the place named name. */
    private void pickPlace(View opener, String term, String name) {
        opener.performClick();
        idle();
        NomadPlaceSearchActivity search = nextForResult(main, NomadPlaceSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(term);
        idle(700);
        RecyclerView list = search.findViewById(R.id.rvSelectPlace);
        // The row is searched for again instead of being kept from the wait, since the lambda
        // keeps no result. Both lookups must find the same attached view.
        waitFor(() -> row(list, name) != null);
        row(list, name).performClick();
        // The chosen place reaches the form only once the search screen's result is handed back
        // through the controller.
        returnResult(controller, search);
    }

    private static View row(RecyclerView list, String name) {
        // Only child views already attached are scanned, so a matching place scrolled off screen
        // is not found and the method returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView placeName = list.getChildAt(i).findViewById(R.id.tvPlaceName);
            if (placeName != null && name.contentEquals(placeName.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private View form() {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("NomadSearchFormFragment");
        // requireView throws IllegalStateException when the fragment has no view, so callers fail
        // at once instead of getting null.
        return fragment.requireView();
    }

    private List<String> destinations() {
        List<String> names = new ArrayList<>();
        LinearLayout rows = form().findViewById(R.id.llDestinations);
        // There is one entry per row of llDestinations, in screen order. The list is empty when no
        // destination has been added.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvDestinations)).getText().toString());
        }
        return names;
    }

    private String nightsOf(int row) {
        LinearLayout rows = form().findViewById(R.id.llDestinations);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tvNightRange)).getText().toString();
    }

    /** The view of the pager's page at position, as its fragment adapter made it. */
    private static View pageView(ViewPager pager, int position) {
        // The page's fragment comes from the adapter at this position. requireView then fails if
        // that fragment has not built its view yet.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.requireView();
    }
}
