/*
 * Robolectric test of editing a search from the results screen. It searches from the Flights tab
 * with a stored LON–PAR trip, then builds the results activity by hand from the intent the tab
 * started. In the edit sheet it picks a new origin through the airport search and new dates
 * through the calendar. Each picker's result intent is delivered to the results activity with
 * receiveResult. After a new search it checks the saved form data, the shown proposals and the
 * result code, then feeds that code to MainActivity to check the form.
 */
package com.obnodex.android.ui.editsearch;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.airport.view.AirportSearchActivity;
import com.obnodex.android.calendar.view.CalendarActivity;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.model.pojo.Flight;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Changing the search from the results screen: the edited search (the rest of it kept) runs again and reaches the form. */
@RunWith(RobolectricTestRunner.class)
public class EditSearchSlideDownFragmentTest {

    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void editedPlaceAndDatesSearchAgainAndReachTheForm() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        idle(1000);
        main.findViewById(R.id.btn_search).performClick();
        // Robolectric records started intents rather than launching them, so the results screen is
        // built from the intent that MainActivity started.
        Intent request = Screens.started(main);
        FlightResultsActivity results = Screens.start(request);
        // The first search must finish before the edit sheet is opened.
        FlightsTab.awaitEnd();

        idle(1000);
        results.findViewById(R.id.searchInfoView).performClick();
        idle(500);
        // The edit sheet is found by its tag in the results activity's fragment manager.
        EditSearchSlideDownFragment edit = (EditSearchSlideDownFragment) results.getSupportFragmentManager()
                .findFragmentByTag("SearchEditSlideDownFragment");
        View form = edit.getView();
        form.findViewById(R.id.fromClickContainer).performClick();
        Intent pick = Screens.started(results);
        AirportSearchActivity airports = Screens.start(pick);
        ((EditText) airports.findViewById(R.id.et_search)).setText("rome");
        idle(700);
        RecyclerView list = airports.findViewById(R.id.rvSelectAirport);
        // Polls for up to 10 s for a row whose texts include "ROM", then clicks the first such
        // row.
        Screens.waitFor("Rome", () -> FlightsTab.rows(list).stream().anyMatch(row -> Screens.texts(row).contains("ROM")), 10000);
        FlightsTab.rows(list).stream().filter(row -> Screens.texts(row).contains("ROM")).findFirst().get().performClick();
        // The picker's result intent is handed to the results activity by hand, standing in for
        // the system returning it.
        shadowOf(results).receiveResult(pick, Activity.RESULT_OK, shadowOf(airports).getResultIntent());
        idle(500);
        assertTrue(Screens.texts(form).toString(), Screens.texts(form.findViewById(R.id.srcDest)).toString().contains("ROM"));

        form.findViewById(R.id.departureDate).performClick();
        Intent dates = Screens.started(results);
        CalendarActivity calendar = Screens.start(dates);
        // Two taps on the calendar pick a range: departure 40 days ahead and return 4 days after
        // that.
        LocalDate out = LocalDate.now().plusDays(40);
        FlightsTab.dayCell(calendar.findViewById(R.id.calendarPickerViewRoot), out).performClick();
        FlightsTab.dayCell(calendar.findViewById(R.id.calendarPickerViewRoot), out.plusDays(4)).performClick();
        calendar.findViewById(R.id.btDone).performClick();
        shadowOf(results).receiveResult(dates, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        idle(500);

        form.findViewById(R.id.btSearch).performClick();
        idle(1000);
        FlightsTab.awaitEnd();

        assertEquals("ROM", FlightSearchManager.INSTANCE.getSearchFormData().getItinerary().getOrigin().getIata());
        // The destination is still PAR, because only the origin and the dates were edited.
        assertEquals("PAR", FlightSearchManager.INSTANCE.getSearchFormData().getItinerary().getDestination().getIata());
        assertEquals(out.toString(), FlightSearchManager.INSTANCE.getSearchFormData().getItinerary().getDepartureDate());
        assertEquals(out.plusDays(4).toString(), FlightSearchManager.INSTANCE.getSearchFormData().getItinerary().getReturnDate());
        List<Proposal> shown = FlightsTab.viewModel(results).getProposalsData().getValue().getProposals();
        assertTrue(shown.size() > 0);
        List<Flight> legs = shown.get(0).getSegmentFlights(0);
        // The first leg of the first proposal must depart from one of the two listed codes rather
        // than from ROM itself.
        assertTrue(Arrays.asList("FCO", "CIA").contains(legs.get(0).getDeparture()));
        // The results activity ends with code 30002, which is passed on to MainActivity below.
        assertEquals(30002, shadowOf(results).getResultCode());

        // The data is null, so the form's new values must come from state held outside the result
        // intent.
        shadowOf(main).receiveResult(request, 30002, null);
        idle(100);
        assertEquals("ROM", FlightsTab.text(main.findViewById(R.id.btn_origin), R.id.tv_iata));
        assertEquals("PAR", FlightsTab.text(main.findViewById(R.id.btn_destination), R.id.tv_iata));
    }
}
