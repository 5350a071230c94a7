/*
 * Tests SearchFormFragment.validateSearch and the stored form. The check helper resets toasts,
 * runs the validator and asserts that the blocked flag matches a toast being shown. This lets each
 * test fill the form one field at a time and read the order of the checks from the successive
 * toasts. Dates come from day(), relative to the current day, so they stay valid on any run date.
 * The last test saves a form, runs initialize and then load, to show which values survive.
 */
package com.obnodex.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import com.obnodex.android.ui.editsearch.SearchFormFragment;
import com.obnodex.android.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.cyvatix.core.search_airports.object.PlaceData;

/** The flight form's checks as the search button runs them, and what the stored form keeps. */
@RunWith(RobolectricTestRunner.class)
public class SearchFormDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the IATA code and the name are set, which is all the checks below compare.
     */
    private static PlaceData place(String iata, String city) {
        PlaceData place = new PlaceData();
        place.setIata(iata);
        place.setName(city);
        return place;
    }

    /**
     * Returns the date that many days from now in DateUtils' form format, so day(-1) is yesterday
     * and day(10) is ten days ahead.
     */
    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return DateUtils.format(calendar);
    }

    /** The toast SearchFormFragment.validateSearch shows, or null when the search may start. */
    private String check(SearchFormData form, boolean multiCity) {
        // Resetting first keeps a toast from an earlier call from being read as this call's
        // answer.
        ShadowToast.reset();
        boolean blocked = SearchFormFragment.validateSearch(context, form, multiCity, null);
        String toast = ShadowToast.getTextOfLatestToast();
        // A refused search must show a toast, and an accepted one must show none.
        assertEquals(blocked, toast != null);
        return toast;
    }

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void roundTripNeedsTwoPlacesAndOrderedDates() {
        SearchFormData form = new SearchFormData();
        SearchItinerary trip = form.getItinerary();
        // An empty form fails first on the missing places, before any date is looked at.
        assertEquals(text(R.string.search_toast_destinations), check(form, false));
        trip.setOrigin(place("MOW", "Moscow"));
        trip.setDestination(place("MOW", "Moscow"));
        // Two places with the same IATA code give the equality toast.
        assertEquals(text(R.string.search_toast_destinations_equality), check(form, false));
        trip.setDestination(place("LED", "Saint Petersburg"));
        assertEquals(text(R.string.search_toast_depart_date), check(form, false));
        trip.setDepartureDate(day(-1));
        // Yesterday counts as a wrong departure date.
        assertEquals(text(R.string.search_toast_wrong_depart_date), check(form, false));
        trip.setDepartureDate(day(10));
        assertEquals(text(R.string.search_toast_return_date), check(form, false));
        trip.setReturnDate(day(400));
        // 400 days ahead is past the one-year window that DateUtilsTest checks, so the return date
        // is refused.
        assertEquals(text(R.string.search_toast_wrong_return_date), check(form, false));
        trip.setReturnDate(day(5));
        // A return on day 5 comes before the departure on day 10.
        assertEquals(text(R.string.search_toast_return_date_less_than_depart), check(form, false));
        trip.setReturnDate(day(12));
        assertNull(check(form, false));
        // A one-way search does not look at the return date.
        trip.setRoundTrip(false);
        // A return date three days in the past passes once the trip is one-way.
        trip.setReturnDate(day(-3));
        assertNull(check(form, false));
    }

    @Test
    public void multiCityLegsNeedPlacesAndDatesInTravelOrder() {
        SearchFormData form = new SearchFormData();
        // A new form starts with at least two segments, because the test fills legs 0 and 1.
        List<ComplexSearchSegment> legs = form.getSegments();
        legs.get(0).setOrigin(place("MOW", "Moscow"));
        legs.get(0).setDestination(place("LED", "Saint Petersburg"));
        legs.get(0).setStringDate(day(3));
        // Leg 1 is still empty, so the whole search is refused on places even though leg 0 is
        // complete.
        assertEquals(text(R.string.search_toast_destinations), check(form, true));
        legs.get(1).setOrigin(place("LED", "Saint Petersburg"));
        legs.get(1).setDestination(place("LED", "Saint Petersburg"));
        assertEquals(text(R.string.search_toast_destinations_equality), check(form, true));
        legs.get(1).setDestination(place("AER", "Sochi"));
        assertEquals(text(R.string.search_toast_depart_date), check(form, true));
        legs.get(1).setStringDate(day(2));
        // Day 2 is in the future but before leg 0's day 3, so the same wrong-departure toast also
        // covers legs out of travel order.
        assertEquals(text(R.string.search_toast_wrong_depart_date), check(form, true));
        legs.get(1).setStringDate(day(4));
        assertNull(check(form, true));
    }

    @Test
    public void storedFormKeepsItsChoicesAndDropsPastDatesAtStart() {
        SearchFormData form = new SearchFormData();
        SearchItinerary trip = form.getItinerary();
        trip.setOrigin(place("MOW", "Moscow"));
        trip.setDestination(place("LED", "Saint Petersburg"));
        // The departure date is two days past, and leg 0 below is also in the past, so initialize
        // has past dates to drop.
        trip.setDepartureDate(day(-2));
        trip.setReturnDate(day(5));
        form.getSegments().get(0).setStringDate(day(-1));
        form.getSegments().get(1).setStringDate(day(7));
        // The asserts read the first two counts as adults and children.
        form.setPassengers(new Passengers(2, 1, 0));
        form.setTripClass("C");
        form.save(context);

        // The past departure and leg 0 date come back null, while the day 5 return and the day 7
        // leg 1 date are kept.
        SearchFormData.initialize(context);
        SearchFormData loaded = SearchFormData.load(context);

        assertNull(loaded.getItinerary().getDepartureDate());
        assertEquals(day(5), loaded.getItinerary().getReturnDate());
        assertNull(loaded.getSegments().get(0).getStringDate());
        assertEquals(day(7), loaded.getSegments().get(1).getStringDate());
        assertEquals("LED", loaded.getItinerary().getDestination().getIata());
        assertEquals("C", loaded.getTripClass());
        assertEquals(Integer.valueOf(2), loaded.getPassengers().getAdults());
        assertEquals(Integer.valueOf(1), loaded.getPassengers().getChildren());
        // The counts are also kept on their own, for the nomad form.
        assertEquals(2, SearchFormData.loadPassengers(context).getAdults());
    }
}
