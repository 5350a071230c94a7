/*
 * Robolectric tests of the hotel search form on the main screen's default tab, with the stub
 * server serving places and partner pages. open clicks a row in the fragment tagged
 * HotelBookingFragment and returns the screen started for a result. The test drives that screen,
 * hands its result back with returnResult, and reads the row's shown value with valueOf. The
 * search button puts a URL into an extra for HotelBookingWebActivity; the tests parse it and check
 * its parameters, the page loaded, and which links leave the WebView. They also check that a new
 * MainActivity restores the last search. Helpers at the end find rows, spinners, visible children
 * and calendar cells.
 */
package com.obnodex.android.hotelbooking.view;

import static com.obnodex.android.testing.Screens.collect;
import static com.obnodex.android.testing.Screens.idle;
import static com.obnodex.android.testing.Screens.nextForResult;
import static com.obnodex.android.testing.Screens.returnResult;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.calendar.view.CalendarActivity;
import com.obnodex.stubserver.StubServer;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The Hotels tab (the main screen's default tab) against the stub server: destination, rooms and
 * guests, dates, and the partner's search page with its checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelBookingSearchFragmentTest {

    /**
     * Reassigned in searchUrlIsBuiltFromTheWholeFormAndLoaded to check a relaunch; fragment() and
     * valueOf read this field, so they follow the new instance.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the default tab's fragment attach before the tests look it up by its tag.
        idle();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void destinationPickedByATypedTermIsKeptAmongRecentOnes() {
        pickDestination("Par", "Paris");

        assertEquals("Paris", valueOf(R.id.vDestination));
        SearchLocationActivity again = open(R.id.vDestination, SearchLocationActivity.class);
        // After one pick, the destination screen opens with the recently searched section, holding
        // just that place.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rlRecentlySearched).getVisibility());
        assertEquals(List.of("Paris"), rowHeads(again.findViewById(R.id.rvLocations)));
    }

    @Test
    public void roomsAndGuestsStayWithinTheLimits() {
        SelectRoomsForActivity rooms = open(R.id.vRoomsFor, SelectRoomsForActivity.class);
        RecyclerView list = rooms.findViewById(R.id.rvRooms);
        View first = list.getChildAt(0);
        // A new room offers ten adult choices and five children choices.
        assertEquals(10, spinner(first, R.id.spinnerAdult).getCount());
        assertEquals(5, spinner(first, R.id.spinnerChildren).getCount());
        // Nine clicks, each on the last row's add button, take one room to ten; at ten the add
        // button is hidden.
        for (int count = 1; count < 10; count++) {
            lastRow(list).findViewById(R.id.tvAddRoom).performClick();
            idle();
        }
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, lastRow(list).findViewById(R.id.tvAddRoom).getVisibility());

        // Removing the last room leaves nine, and setting its children to the fifth choice shows
        // four age spinners with 18 choices each.
        lastRow(list).findViewById(R.id.ivRemoveRoom).performClick();
        idle();
        View room = lastRow(list);
        spinner(room, R.id.spinnerChildren).setSelection(4);
        idle();
        ViewGroup ages = lastRow(list).findViewById(R.id.rlChildrenAges);
        assertEquals(18, ((Spinner) ((ViewGroup) ages.getChildAt(0)).getChildAt(0)).getCount());
        assertEquals(4, visibleChildren(ages));
        rooms.findViewById(R.id.btDone).performClick();
        returnResult(main, rooms);

        // Nine rooms give ten adults because the first room starts with two and each added room
        // with one: 2 + 8 × 1 = 10.
        assertEquals("9 rooms, 10 adults, 4 children", valueOf(R.id.vRoomsFor));
    }

    @Test
    public void searchUrlIsBuiltFromTheWholeFormAndLoaded() throws Exception {
        pickDestination("Par", "Paris");
        SelectRoomsForActivity rooms = open(R.id.vRoomsFor, SelectRoomsForActivity.class);
        RecyclerView list = rooms.findViewById(R.id.rvRooms);
        list.getChildAt(0).findViewById(R.id.tvAddRoom).performClick();
        idle();
        // The second room gets one child, and the age spinner's seventh choice is sent as age 7 in
        // childAges_2.
        spinner(list.getChildAt(1), R.id.spinnerChildren).setSelection(1);
        idle();
        ViewGroup ages = list.getChildAt(1).findViewById(R.id.rlChildrenAges);
        ((Spinner) ((ViewGroup) ages.getChildAt(0)).getChildAt(0)).setSelection(7);
        idle();
        rooms.findViewById(R.id.btDone).performClick();
        returnResult(main, rooms);
        // A check-in after the check-out moves the check-out to the next day.
        Calendar checkIn = Calendar.getInstance();
        // Check-in is three days from today; the expected check-out is the following day.
        checkIn.add(Calendar.DATE, 3);
        CalendarActivity calendar = open(R.id.vCheckIn, CalendarActivity.class);
        tapDate(calendar, checkIn);
        returnResult(main, calendar);

        main.findViewById(R.id.btSearchHotels).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Uri url = Uri.parse(started.getStringExtra(HotelBookingWebActivity.HOTEL_SEARCH_URL));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Room parameters are numbered from 1; room 1 has no children, so it has no childAges_1
        // parameter.
        assertEquals("/hotels/Hotels/Search", url.getPath());
        assertEquals("Place:Paris", url.getQueryParameter("destination"));
        assertEquals(day.format(checkIn.getTime()), url.getQueryParameter("checkin"));
        // Moves checkIn one day on, to the expected check-out date.
        checkIn.add(Calendar.DATE, 1);
        assertEquals(day.format(checkIn.getTime()), url.getQueryParameter("checkout"));
        assertEquals("2", url.getQueryParameter("Rooms"));
        assertEquals("2", url.getQueryParameter("adults_1"));
        assertNull(url.getQueryParameter("childAges_1"));
        assertEquals("1", url.getQueryParameter("adults_2"));
        assertEquals("7", url.getQueryParameter("childAges_2"));

        // Builds the results screen from the exact intent the search started.
        HotelBookingWebActivity results = Robolectric.buildActivity(HotelBookingWebActivity.class, started).setup().get();
        WebView webView = results.findViewById(R.id.webView);
        assertEquals(url.toString(), shadowOf(webView).getLastLoadedUrl());
        // The partner's own links stay in the page; a booking link on another host is the checkout.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url.toString()));
        String booking = "http://localhost:" + StubServer.PORT + "/partner/hotel?hotel=1";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, booking));
        // The overridden booking link is handed on as the data of a newly started activity.
        assertEquals(booking, shadowOf(results).getNextStartedActivity().getDataString());

        // The next launch starts from the search made.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("Paris", valueOf(R.id.vDestination));
        // Traced from the form: room 1 has 2 adults, room 2 has 1 adult and one child, which gives
        // 2 rooms, 3 adults and 1 child.
        assertEquals("2 rooms, 3 adults, 1 child", valueOf(R.id.vRoomsFor));
    }

    @Test
    public void nearMeSearchesAroundTheDevicesLocation() {
        // Location permissions, an enabled GPS provider and a simulated fix must all be in place
        // before Near me is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        shadowOf(locations).simulateLocation(here);
        SearchLocationActivity search = open(R.id.vDestination, SearchLocationActivity.class);

        search.findViewById(R.id.rlNearMe).performClick();
        idle();
        returnResult(main, search);

        assertEquals("Near me", valueOf(R.id.vDestination));
        main.findViewById(R.id.btSearchHotels).performClick();
        Uri url = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra(HotelBookingWebActivity.HOTEL_SEARCH_URL));
        // The simulated latitude and longitude are passed unchanged as a latlon destination.
        assertEquals("latlon:48.8584,2.2945", url.getQueryParameter("destination"));
    }

    @Test
    public void searchWithoutADestinationIsRefused() {
        main.findViewById(R.id.btSearchHotels).performClick();

        // With no destination, no activity is started and a toast asks for a place.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please select a place", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------------

    /** Types the term into the destination screen, taps the row named name and returns it to the form. */
    private void pickDestination(String term, String name) {
        SearchLocationActivity search = open(R.id.vDestination, SearchLocationActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(term);
        // Lets the delayed search run before the rows are read.
        idle(700);
        RecyclerView list = search.findViewById(R.id.rvLocations);
        // Waits until a laid-out row shows the name; the loop then clicks every row whose heading
        // matches it.
        waitFor(() -> rowHeads(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvLocationHead)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        returnResult(main, search);
    }

    /** Taps the form's row and starts the screen it asks a result of. */
    private <A extends Activity> A open(int viewId, Class<A> screen) {
        fragment().getView().findViewById(viewId).performClick();
        // nextForResult gets the screen the row started from main, as an activity of the given
        // class.
        return nextForResult(main, screen);
    }

    /** Scrolls the calendar month by month until the day's cell shows, and taps it. */
    private static void tapDate(CalendarActivity calendar, Calendar date) throws Exception {
        // Days are compared as yyyyMMdd strings, so the time of day does not matter.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        List<CalendarPickerView> months = collect(calendar.getWindow().getDecorView(), CalendarPickerView.class);
        // Each position of the first picker is a month; setSelection scrolls to it and idle lays
        // out its cells.
        for (int month = 0; month < months.get(0).getCount(); month++) {
            months.get(0).setSelection(month);
            idle();
            for (CalendarCellView cell : collect(months.get(0), CalendarCellView.class)) {
                // A day's cell has its times-square MonthCellDescriptor (a package-private class) as tag.
                if (cell.getTag() == null) {
                    continue;
                }
                // The tag's class is not public, so its getDate method must be made accessible
                // before it is invoked.
                Method getDate = cell.getTag().getClass().getMethod("getDate");
                getDate.setAccessible(true);
                // isCurrentMonth skips the days of the neighbouring months shown in a grid, which
                // could otherwise match the same date.
                if (cell.isCurrentMonth() && day.format(getDate.invoke(cell.getTag())).equals(day.format(date.getTime()))) {
                    cell.performClick();
                    idle();
                    return;
                }
            }
        }
        // No month held the date, so the test fails with that day.
        throw new AssertionError("No cell for " + day.format(date.getTime()));
    }

    private Fragment fragment() {
        return main.getSupportFragmentManager().findFragmentByTag("HotelBookingFragment");
    }

    private String valueOf(int rowId) {
        // Each form row is a container whose inner tvValue holds the shown value.
        return ((TextView) fragment().getView().findViewById(rowId).findViewById(R.id.tvValue)).getText().toString();
    }

    /**
     * Reads only the rows laid out as children, not every adapter item.
     */
    private static List<String> rowHeads(RecyclerView list) {
        List<String> heads = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            heads.add(((TextView) list.getChildAt(i).findViewById(R.id.tvLocationHead)).getText().toString());
        }
        return heads;
    }

    private static View lastRow(RecyclerView list) {
        // Scrolls to the last item and idles, so the last child laid out is that item.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static Spinner spinner(View room, int containerId) {
        // Each container holds a view with the id spinner, which is what is returned.
        return room.findViewById(containerId).findViewById(R.id.spinner);
    }

    private static int visibleChildren(ViewGroup group) {
        int visible = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only VISIBLE children count; GONE and INVISIBLE children do not.
            visible += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }
}
