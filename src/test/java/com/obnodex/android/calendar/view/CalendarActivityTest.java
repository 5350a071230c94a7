/*
 * Opens the flights tab with a stored LON to PAR round trip, clicks a date button and runs the
 * calendar activity it starts, built from the captured intent. Day cells are found by walking the
 * calendar's view tree for CalendarCellView backgrounds created from one of the three price-band
 * drawables, so only priced days are picked. Results are handed back to the main activity by hand,
 * and the tests compare the day shown on the form's buttons, the band each day shows, the stub
 * server's request log and the range the calendar returns.
 */
package com.obnodex.android.calendar.view;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.FlightsTab;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.calendar.model.pojo.PriceItem;
import com.obnodex.stubserver.StubServer;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerViewRoot;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/** Picking the travel dates of the search form in the calendar, with the day prices of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Rule
    public final TestRule server = FlightsTab.server();

    @Test
    public void roundTripDatesArePickedWithPricesShown() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();

        main.findViewById(R.id.btn_depart_date).performClick();
        Intent request = Screens.started(main);
        CalendarActivity calendar = Screens.start(request);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.colorInfoView).getVisibility());
        CalendarPickerViewRoot root = calendar.findViewById(R.id.calendarPickerViewRoot);
        // Prices arrive from the stub server after the calendar opens, so the test waits until at
        // least one day shows a price band.
        Screens.waitFor("priced days", () -> !pricedCells(root).isEmpty(), 10000);

        List<CalendarCellView> cells = pricedCells(root);
        // The third and seventh priced cells in tree order serve as departure and return, so the
        // return lies later as long as the cells are laid out in date order.
        CalendarCellView out = cells.get(2);
        CalendarCellView back = cells.get(6);
        out.performClick();
        back.performClick();
        // In round-trip mode two taps mark the range and Done returns it.
        calendar.findViewById(R.id.btDone).performClick();
        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        idle(100);

        // The form's button shows only the part of the day's text after its first eight
        // characters, so that part is what both buttons are compared with.
        assertEquals(day(out).substring(8), FlightsTab.text(main.findViewById(R.id.btn_depart_date), R.id.tvDateNumber));
        assertEquals(day(back).substring(8), FlightsTab.text(main.findViewById(R.id.btn_return_date), R.id.tvDateNumber));
    }

    @Test
    public void dayColoursFollowPriceBandsAndTheReturnPickIsPricedBackwards() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        main.findViewById(R.id.btn_depart_date).performClick();
        CalendarActivity calendar = Screens.next(main, CalendarActivity.class);
        CalendarPickerViewRoot root = calendar.findViewById(R.id.calendarPickerViewRoot);
        Screens.waitFor("priced days", () -> !pricedCells(root).isEmpty(), 10000);

        Map<String, Integer> prices = new HashMap<>();
        // Gathers every day's price from the view model's month maps into one map keyed by day, so
        // cells can be sorted by price.
        for (HashMap<String, PriceItem> month : calendar.getPriceCalenderViewModel().getPrimaryPriceLiveData().getValue().values()) {
            for (Map.Entry<String, PriceItem> day : month.entrySet()) {
                prices.put(day.getKey(), day.getValue().getPrice());
            }
        }
        List<CalendarCellView> cells = pricedCells(root);
        // Sorting the priced cells by price puts the cheapest first and the dearest last, which
        // must show the lowest and the highest band.
        cells.sort(Comparator.comparing(cell -> prices.get(day(cell))));
        assertEquals(R.drawable.calendar_day_bg_for_lowest, background(cells.get(0)));
        assertEquals(R.drawable.calendar_day_bg_for_highest, background(cells.get(cells.size() - 1)));

        // Picking a departure in round-trip mode makes the calendar ask for prices of the reverse
        // route, PAR to LON, which the stub server's request log must show.
        cells.get(0).performClick();
        Screens.waitFor("prices of the way back", () -> StubServer.requests().stream()
                .anyMatch(r -> r.contains("/calendar?") && r.contains("origin=PAR&destination=LON")), 10000);
    }

    @Test
    public void oneWayTapReturnsTheDayAtOnce() {
        FlightsTab.storeRoundTrip("LON", "PAR");
        MainActivity main = FlightsTab.open();
        // In one-way mode a single tap ends the pick, with no Done click.
        main.findViewById(R.id.rb_one_way).performClick();
        main.findViewById(R.id.btn_depart_date).performClick();
        Intent request = Screens.started(main);
        CalendarActivity calendar = Screens.start(request);
        CalendarPickerViewRoot root = calendar.findViewById(R.id.calendarPickerViewRoot);
        Screens.waitFor("priced days", () -> !pricedCells(root).isEmpty(), 10000);

        CalendarCellView day = pricedCells(root).get(3);
        day.performClick();

        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        idle(100);
        assertEquals(day(day).substring(8), FlightsTab.text(main.findViewById(R.id.btn_depart_date), R.id.tvDateNumber));
    }

    @Test
    public void rangeOpenedWithoutAReturnDateNeverEndsBeforeItsStart() {
        SearchFormData form = FlightsTab.storeRoundTrip("LON", "PAR");
        // With the return date stored as null the calendar opens with only a start, and Done must
        // still return an end that is not before it.
        form.getItinerary().setReturnDate((String) null);
        form.save(RuntimeEnvironment.getApplication());
        MainActivity main = FlightsTab.open();
        main.findViewById(R.id.btn_depart_date).performClick();
        CalendarActivity calendar = Screens.start(Screens.started(main));

        calendar.findViewById(R.id.btDone).performClick();

        Intent result = shadowOf(calendar).getResultIntent();
        Date start = (Date) result.getSerializableExtra("extra_calendar_selected_range_start");
        Date end = (Date) result.getSerializableExtra("extra_calendar_selected_range_end");
        assertFalse(end + " before " + start, end.before(start));
    }

    private static int background(View cell) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, which is
        // how the bands are told apart.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    private static String day(CalendarCellView cell) {
        return FlightsTab.dayOf(cell).toString();
    }

    /** The day cells shown whose background is one of the three price bands. */
    private static List<CalendarCellView> pricedCells(View view) {
        List<CalendarCellView> cells = new ArrayList<>();
        collect(view, cells);
        return cells;
    }

    private static void collect(View view, List<CalendarCellView> cells) {
        // Cells without a background or with any other drawable are left out; the walk still
        // descends into every view group, matched cells included.
        if (view instanceof CalendarCellView && view.getBackground() != null) {
            int res = shadowOf(view.getBackground()).getCreatedFromResId();
            if (res == R.drawable.calendar_day_bg_for_lowest || res == R.drawable.calendar_day_bg_for_average
                    || res == R.drawable.calendar_day_bg_for_highest) {
                cells.add((CalendarCellView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }
}
