/*
 * Robolectric tests for the flight-status flow. Each test starts with a fresh process and a
 * running stub server, and opens the form through the main screen's drawer. From there it drives
 * the airline picker, the flight number field and the search button. The picker is opened with
 * nextForResult and closed with returnResult, so the form gets the chosen airline back as an
 * activity result. One test first asks the stub server directly which flight number has a status
 * today, so that the found-flight path can be followed through to the details screen.
 */
package com.obnodex.android.trackflight.view;

import static com.obnodex.android.testing.Screens.drawer;
import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.next;
import static com.obnodex.android.testing.Screens.nextForResult;
import static com.obnodex.android.testing.Screens.returnResult;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.RelativeSubActivity;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Flight status (job 29): the drawer's form, the airline picker, and a flight's status and route. */
@RunWith(RobolectricTestRunner.class)
public class SearchAirlineFragmentTest {

    /**
     * The form screen under test. It is set in setUp and read by the pickAirline and text helpers,
     * so it must exist before any helper runs.
     */
    private RelativeSubActivity form;

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer entry has to produce an Intent that starts RelativeSubActivity, otherwise
        // setUp fails before any test runs. start then builds that intent into a running form.
        Intent started = drawer(main, R.string.track_a_flight);
        assertEquals(RelativeSubActivity.class.getName(), started.getComponent().getClassName());
        form = start(started);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void airlinesAreListedAndFilteredByATypedTerm() {
        form.findViewById(R.id.et_flight_name).performClick();
        SelectAirlineActivity picker = nextForResult(form, SelectAirlineActivity.class);
        RecyclerView list = picker.findViewById(R.id.rv_airlines);
        // type advances the main looper 700 ms after setting the text, so the filter has run
        // before waitFor polls for exactly ten rows.
        type(picker, "air");
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Only rows attached as children are read, because names uses getChildAt. Each one must
        // contain "air", ignoring case, and a failure message lists the names.
        assertTrue(names(list).toString(), names(list).stream().allMatch(name -> name.toLowerCase().contains("air")));

        type(picker, "lufth");
        // A narrower term must leave a single row whose text is the name followed by the code in
        // parentheses.
        waitFor(() -> names(list).equals(List.of("Lufthansa (LH)")));
        list.getChildAt(0).performClick();
        // The picker's result goes back to the form, which puts the airline's label into the name
        // field.
        returnResult(form, picker);

        assertEquals("Lufthansa (LH)", text(R.id.et_flight_name));
        // The airline is kept among the recently selected ones.
        form.findViewById(R.id.et_flight_name).performClick();
        SelectAirlineActivity again = nextForResult(form, SelectAirlineActivity.class);
        // A new picker with no term typed shows only the airline picked before.
        assertEquals(List.of("Lufthansa (LH)"), names(again.findViewById(R.id.rv_airlines)));
    }

    @Test
    public void flightIsFoundWithItsStatusAndRoute() throws Exception {
        // The number is looked up on the stub server instead of being fixed, so the search is sure
        // to find a flight for today.
        String number = flyingToday("LH");
        pickAirline("lufth");
        ((EditText) form.findViewById(R.id.et_flight_number)).setText(number);
        form.findViewById(R.id.bt_find_flights).performClick();

        AirlineListActivity list = next(form, AirlineListActivity.class);
        // The list screen shows the code and the number joined by a space, so number 123 appears
        // as "LH 123".
        assertEquals("LH " + number, ((TextView) list.findViewById(R.id.tv_flight_code)).getText().toString());
        // The list closes itself once the flight is found, and the details screen is then taken
        // from what the list started.
        waitFor(list::isFinishing);
        AirlineDetailsActivity details = next(list, AirlineDetailsActivity.class);
        // lets the map come up and the screen draw the route on it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String route = ((TextView) details.findViewById(R.id.tv_toolbar_title)).getText().toString();
        // The toolbar route is two three-letter uppercase codes joined by " - ".
        assertTrue(route, route.matches("[A-Z]{3} - [A-Z]{3}"));
        assertTrue(((TextView) details.findViewById(R.id.tv_flight_name)).getText().toString().contains("Lufthansa"));
        assertTrue(((TextView) details.findViewById(R.id.tv_flight_departure)).getText().length() > 0);
    }

    @Test
    public void searchWithoutAFlightNumberIsRefused() {
        // With nothing filled in, the airline check fires first. After an airline is picked, the
        // number check fires instead.
        form.findViewById(R.id.bt_find_flights).performClick();
        assertEquals(form.getString(R.string.please_select_an_airline), ShadowToast.getTextOfLatestToast());

        pickAirline("lufth");
        form.findViewById(R.id.bt_find_flights).performClick();
        assertEquals(form.getString(R.string.please_enter_flight_number), ShadowToast.getTextOfLatestToast());
        // No screen was started by either refused click.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void unknownFlightClosesTheListWithANotice() {
        pickAirline("lufth");
        ((EditText) form.findViewById(R.id.et_flight_number)).setText("99999");
        form.findViewById(R.id.bt_find_flights).performClick();

        AirlineListActivity list = next(form, AirlineListActivity.class);
        waitFor(list::isFinishing);
        assertEquals(form.getString(R.string.no_flights_found), ShadowToast.getTextOfLatestToast());
        // The closing list starts nothing, so no details screen follows an empty search.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The search is kept for the next visit to the form.
        RelativeSubActivity again = start(new Intent(form.getIntent()));
        assertEquals("99999", ((TextView) again.findViewById(R.id.et_flight_number)).getText().toString());
    }

    // ------------------------------------------------------------------------------------------

    private void pickAirline(String term) {
        form.findViewById(R.id.et_flight_name).performClick();
        SelectAirlineActivity picker = nextForResult(form, SelectAirlineActivity.class);
        type(picker, term);
        RecyclerView list = picker.findViewById(R.id.rv_airlines);
        // The term must match exactly one row, and that row is the one clicked.
        waitFor(() -> names(list).size() == 1);
        list.getChildAt(0).performClick();
        returnResult(form, picker);
    }

    private static void type(Activity picker, String term) {
        ((EditText) picker.findViewById(R.id.et_search)).setText(term);
        // Advancing the main looper by 700 ms runs the work the text change posted with delays up
        // to that long, so callers read the list after the filter has been applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        // Pending main-looper work is run first so the attached rows reflect the adapter. Only
        // visible children are collected, not every adapter item.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_airline_name)).getText().toString());
        }
        return names;
    }

    /** A flight number of the airline that flies today, as FlightStats (the stub server) knows it. */
    private static String flyingToday(String airline) throws Exception {
        Calendar today = Calendar.getInstance();
        // Numbers 101 to 199 are tried in order, and the first one whose status response holds an
        // entry wins. Calendar months start at 0, so +1 turns index 2 into 3 for the third month.
        for (int number = 101; number < 200; number++) {
            URL url = new URL(StubServer.baseUrl() + "/flex/flightstatus/rest/v2/json/flight/status/" + airline + "/" + number
                    + "/dep/" + today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH)
                    + "?appId=a&appKey=k");
            try (InputStream in = url.openStream()) {
                // The text `"flightStatuses":[{` only matches an array with at least one object.
                // An empty "[]" does not match.
                if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"flightStatuses\":[{")) {
                    return String.valueOf(number);
                }
            }
        }
        // The test fails if no number in the range flies today.
        throw new AssertionError("No flight of " + airline + " today");
    }
}
