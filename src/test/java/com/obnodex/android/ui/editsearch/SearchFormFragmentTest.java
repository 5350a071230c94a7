/*
 * Drives the Flights tab's search form inside MainActivity. Each test first stores a round trip
 * through FlightsTab, so the form opens from saved data. The tests check four things: the search
 * button refusing a form with no destination, business class reaching FlightSearchManager when the
 * results screen starts, the one-way and multi-city modes changing the views, and one-way
 * surviving a save and restore of the activity.
 */
package com.obnodex.android.ui.editsearch;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.ui.search.SearchFormData;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The flight search form of the Flights tab: modes, trip class and the search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchFormFragmentTest {

    /**
     * Every test runs inside the rule from FlightsTab.server(), which the search started below
     * relies on.
     */
    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void searchButtonRefusesFormWithoutDestination() {
        // A null destination makes the form incomplete, so the button must show the destinations
        // toast.
        FlightsTab.storeRoundTrip("LON", null);
        MainActivity main = FlightsTab.open();

        main.findViewById(R.id.btn_search).performClick();

        assertEquals(main.getString(R.string.search_toast_destinations), ShadowToast.getTextOfLatestToast());
        // A refused search starts no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fullFormInBusinessStartsProgressiveSearch() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        // The IATA codes on the origin and destination buttons show the form was filled from the
        // stored trip.
        assertEquals("LON", FlightsTab.text(main.findViewById(R.id.btn_origin), R.id.tv_iata));
        assertEquals("PAR", FlightsTab.text(main.findViewById(R.id.btn_destination), R.id.tv_iata));

        main.findViewById(R.id.btn_trip_class).performClick();
        // The trip class choices open in a popup window whose content is a ListView, and position
        // 1 holds business.
        ListView tripClasses = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(main.getString(R.string.trip_class_business), tripClasses.getAdapter().getItem(1).toString());
        // Position 1 and id 1 select business, the same item the assert above read.
        tripClasses.performItemClick(null, 1, 1);
        assertTrue(Screens.texts(main.findViewById(R.id.btn_trip_class)).contains(main.getString(R.string.trip_class_business)));
        idle(1000);
        main.findViewById(R.id.btn_search).performClick();

        Intent started = Screens.started(main);
        assertEquals(FlightResultsActivity.class.getName(), started.getComponent().getClassName());
        // The manager's form is the one handed over when the search started, so it reflects the
        // class picked here.
        SearchFormData searched = FlightSearchManager.INSTANCE.getSearchFormData();
        assertEquals("PAR", searched.getItinerary().getDestination().getIata());
        // Picking business stores the trip class code "C".
        assertEquals("C", searched.getTripClass());
    }

    @Test
    public void oneWayAndMultiCityModesSwitchTheFormViews() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();

        main.findViewById(R.id.rb_one_way).performClick();
        // The one-way mode dims the return date button to alpha 0.3 rather than hiding it, and the
        // check allows a 0.01 tolerance.
        assertEquals(0.3f, main.findViewById(R.id.btn_return_date).getAlpha(), 0.01f);
        main.findViewById(R.id.rb_multi_city).performClick();
        // Multi-city hides the simple form and shows the segment form in its place.
        assertEquals(View.GONE, main.findViewById(R.id.simple_search_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.complex_search_view).getVisibility());
    }

    @Test
    public void oneWayStaysOneWayWhenTheScreenIsRestored() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        main.findViewById(R.id.rb_one_way).performClick();
        Bundle saved = new Bundle();
        // The saved bundle is what a recreated activity would receive, and it is built after
        // one-way was chosen.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);

        // The new activity is set up from the bundle, so the assertions check what restoring
        // brings back.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle(300);

        assertEquals(0.3f, restored.findViewById(R.id.btn_return_date).getAlpha(), 0.01f);
        // The host fragment is found by the tag "cyvatix_fragment", and its form must still be
        // one-way.
        CyvatixFragment host = (CyvatixFragment) restored.getSupportFragmentManager().findFragmentByTag("cyvatix_fragment");
        assertFalse(host.getSearchFormData().getItinerary().isRoundTrip());
    }
}
