/*
 * Opens the flights tab with a stored search form, clicks a place button and runs the airport
 * picker it starts, built as a separate activity from the captured intent. pick types a term,
 * waits for a list row with the wanted code, clicks it and hands the picker's result back to the
 * main activity by hand, since Robolectric does not route results between activities. The tests
 * then read the form's buttons and the search form data saved in the app to check where each pick
 * landed.
 */
package com.obnodex.android.airport.view;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.complex_search.ComplexSegmentView;
import com.obnodex.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Picking the airports of the search form by typed terms (places autocomplete of the stub server). */
@RunWith(RobolectricTestRunner.class)
public class AirportSearchActivityTest {

    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void typedTermsPickOriginAndDestinationOfTheForm() {
        // No origin or destination is stored, so both picks start from empty buttons.
        FlightsTab.storeRoundTrip(null, null);
        MainActivity main = FlightsTab.open();

        // londo is a partial term; pick also checks that the matched row's second text contains
        // it.
        pick(main, R.id.btn_origin, "londo", "LON");
        pick(main, R.id.btn_destination, "paris", "PAR");

        assertEquals("LON", FlightsTab.text(main.findViewById(R.id.btn_origin), R.id.tv_iata));
        assertEquals("PAR", FlightsTab.text(main.findViewById(R.id.btn_destination), R.id.tv_iata));
        SearchFormData stored = SearchFormData.load(RuntimeEnvironment.getApplication());
        // Only the destination is read back from storage; the origin is checked on its button.
        assertEquals("PAR", stored.getItinerary().getDestination().getIata());
    }

    @Test
    public void multiCityPickGoesIntoItsLeg() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        // Multi-city mode shows one segment view per leg; legs returns them in layout order, so
        // index 1 is the second leg.
        main.findViewById(R.id.rb_multi_city).performClick();
        View secondLeg = legs(main.findViewById(R.id.complex_search_view)).get(1);

        pick(main, secondLeg.findViewById(R.id.block_destination), "rome", "ROM");

        SearchFormData form = SearchFormData.load(RuntimeEnvironment.getApplication());
        // The second segment gets ROM while the itinerary destination stays PAR, so a pick inside
        // a leg must not change the round-trip destination.
        assertEquals("ROM", form.getSegments().get(1).getDestination().getIata());
        assertEquals("PAR", form.getItinerary().getDestination().getIata());
        assertTrue(Screens.texts(legs(main.findViewById(R.id.complex_search_view)).get(1)).contains("ROM"));
    }

    /**
     * Walks the view tree depth first and collects each ComplexSegmentView without looking inside
     * it, so a leg is never counted twice and the order follows the layout.
     */
    private static List<View> legs(View view) {
        List<View> legs = new ArrayList<>();
        if (view instanceof ComplexSegmentView) {
            legs.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                legs.addAll(legs(((ViewGroup) view).getChildAt(i)));
            }
        }
        return legs;
    }

    /** Taps the form's place button, types the term and picks the answer with that code. */
    private static void pick(MainActivity main, int button, String term, String code) {
        pick(main, main.findViewById(button), term, code);
    }

    private static void pick(MainActivity main, View button, String term, String code) {
        button.performClick();
        // Screens.started takes the intent the click launched; the same intent builds the picker
        // and later serves as the request whose result is delivered.
        Intent request = Screens.started(main);
        AirportSearchActivity search = Screens.start(request);
        type(search, term);
        RecyclerView list = search.findViewById(R.id.rvSelectAirport);
        View row = rowWithCode(list, code);
        // The row's second text, lower-cased, must contain the typed term; on failure the message
        // lists all of the row's texts.
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).get(1).toLowerCase().contains(term));
        row.performClick();
        assertTrue(search.isFinishing());
        // The picker's result intent is handed to the main activity as the answer to the original
        // request, since Robolectric does not deliver it on its own.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Lets the form apply the result before callers read the buttons or storage.
        idle(100);
    }

    private static void type(AirportSearchActivity search, String term) {
        ((EditText) search.findViewById(R.id.et_search)).setText(term);
        // Idles 700 ms after setting the text so the search it triggers is sent before the list is
        // read.
        idle(700);
    }

    private static View rowWithCode(RecyclerView list, String code) {
        View[] found = new View[1];
        Screens.waitFor("a row for " + code, () -> {
            // Robolectric does not lay out views on its own, so the list is measured and laid out
            // at a phone-sized 1080 by 1920 in each round before its children are read.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows without an IATA view are skipped, so only airport rows are compared with
                // the code.
                if (row.findViewById(R.id.txtv_destination_fragment_search_item_iata) != null
                        && code.equals(FlightsTab.text(row, R.id.txtv_destination_fragment_search_item_iata))) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    @Test
    public void emptyTermShowsRecentPicksAndOtherTermsTheServersAnswer() {
        FlightsTab.storeRoundTrip(null, null);
        MainActivity main = FlightsTab.open();
        pick(main, R.id.btn_origin, "londo", "LON");

        main.findViewById(R.id.btn_destination).performClick();
        // Screens.next finds the started intent and builds the picker in one step, for when the
        // request itself is not needed.
        AirportSearchActivity search = Screens.next(main, AirportSearchActivity.class);
        // With an empty term, the recent picks block is shown and the origin picked earlier is
        // among the rows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.rlRecentlySelected).getVisibility());
        rowWithCode(search.findViewById(R.id.rvSelectAirport), "LON");

        // A term with no match shows the no-results text and hides the recent picks.
        type(search, "qqqzz");
        RecyclerView list = search.findViewById(R.id.rvSelectAirport);
        Screens.waitFor("no results", () -> Screens.texts(list).contains(search.getString(R.string.no_results_found)), 10000);
        assertEquals(View.GONE, search.findViewById(R.id.rlRecentlySelected).getVisibility());

        // With the server stopped, the next search fails and the list shows the server error text.
        StubServer.stop();
        type(search, "rome");
        Screens.waitFor("server error", () -> Screens.texts(list).contains(search.getString(R.string.server_error)), 10000);
    }
}
