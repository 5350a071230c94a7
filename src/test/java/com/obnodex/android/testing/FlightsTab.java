package com.obnodex.android.testing;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.progressivesearch.model.FlightSearchManager;
import com.obnodex.android.progressivesearch.model.FlightSearchingStatus;
import com.obnodex.android.progressivesearch.model.filters.manager.FiltersManager;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.progressivesearch.viewmodel.FlightSearchViewModel;
import com.obnodex.android.ui.editsearch.SearchFormFragment;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.ZoneId;
import java.util.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.squareup.timessquare.CalendarCellView;

import ru.cyvatix.core.search_airports.object.PlaceData;

/** Drives the flights tab of the main screen and the screens it opens, waiting for the stub server. */
public final class FlightsTab {

    private FlightsTab() {
    }

    /** Runs each test with the stub server, and ends a search that the test left running. */
    public static TestRule server() {
        return new ExternalResource() {
            @Override
            protected void before() {
                StubServer.start();
            }

            @Override
            protected void after() {
                FlightSearchManager.INSTANCE.cancelSearch();
                StubServer.stop();
            }
        };
    }

    /** A stored round trip from origin to destination (either may be null), leaving in 3 weeks for a week. */
    public static SearchFormData storeRoundTrip(String origin, String destination) {
        Context context = RuntimeEnvironment.getApplication();
        SearchFormData form = new SearchFormData(context);
        form.getItinerary().setOrigin(origin == null ? null : place(origin));
        form.getItinerary().setDestination(destination == null ? null : place(destination));
        form.getItinerary().setDepartureDate(LocalDate.now().plusDays(21).toString());
        form.getItinerary().setReturnDate(LocalDate.now().plusDays(28).toString());
        form.save(context);
        return form;
    }

    public static PlaceData place(String iata) {
        PlaceData place = new PlaceData();
        place.setIata(iata);
        place.setName(iata + " city, Country");
        return place;
    }

    /**
     * Forgets the taps of earlier tests: the app drops a tap that follows another within a moment
     * (Utils.isButtonClickTrackingEnabled), and the test clock starts again at the same time.
     */
    public static void forgetTaps() {
        try {
            Field taps = c.a.a.a.a.a_2.class.getDeclaredField("lastAccepted");
            taps.setAccessible(true);
            ((Map<?, ?>) taps.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops the filter manager of earlier tests, whose handler belongs to the main looper of the
     * test that made it (an app process has one main looper, a test run one per test).
     */
    public static void forgetFilters() {
        try {
            Field instance = FiltersManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Fetches and activates the remote config of the stub server, as the splash screen does. */
    public static void fetchConfig() {
        Task<Void> fetch = FirebaseRemoteConfig.getInstance().fetch(0);
        Screens.waitFor("the remote config", fetch::isComplete, 10000);
        assertTrue("remote config fetched", fetch.isSuccessful());
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /** Starts the main screen (with the server's remote config) and taps its Flights tab. */
    public static MainActivity open() {
        forgetTaps();
        forgetFilters();
        fetchConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        main.findViewById(R.id.rb_flights).performClick();
        idle(300);
        assertNotNull("the search form shows", main.findViewById(R.id.btn_search));
        return main;
    }

    public static SearchFormFragment form(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().findFragmentByTag("cyvatix_fragment");
        return (SearchFormFragment) host.getChildFragmentManager().findFragmentById(R.id.cyvatix_container);
    }

    /** Taps the form's search button and starts the results screen it asks for; waits for the search to end. */
    public static FlightResultsActivity search(MainActivity main) {
        FlightResultsActivity results = startSearch(main);
        awaitEnd();
        return results;
    }

    /** Taps the form's search button and starts the results screen it asks for, while the search runs. */
    public static FlightResultsActivity startSearch(MainActivity main) {
        idle(1000);
        main.findViewById(R.id.btn_search).performClick();
        return Screens.next(main, FlightResultsActivity.class);
    }

    /** Waits until the running search has ended, with all its results or an error. */
    public static void awaitEnd() {
        Screens.waitFor("the search to end", () -> FlightSearchManager.INSTANCE.getFlightSearchingStatus() == FlightSearchingStatus.READY_TO_DISPLAY
                || FlightSearchManager.INSTANCE.getFlightSearchingStatus() == FlightSearchingStatus.ERROR, 30000);
        idle(1500);
    }

    /** The rows the list shows, laid out on a phone-sized screen. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static FlightSearchViewModel viewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(FlightSearchViewModel.class);
    }

    /** The calendar's cell of the day, in the month it belongs to. */
    public static CalendarCellView dayCell(View calendar, LocalDate day) {
        for (CalendarCellView cell : Screens.collect(calendar, CalendarCellView.class)) {
            if (cell.isCurrentMonth() && day.equals(dayOf(cell))) {
                return cell;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** The day of a calendar cell (times-square keeps it in the cell's tag). */
    public static LocalDate dayOf(CalendarCellView cell) {
        try {
            Method getDate = cell.getTag().getClass().getMethod("getDate");
            getDate.setAccessible(true);
            Date date = (Date) getDate.invoke(cell.getTag());
            return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
