/*
 * Robolectric tests of the History screen, reached through the main screen's drawer, with the stub
 * server as the history backend for a signed-in test user. searchedEarlier stores a search through
 * HistoryRepository and waits until the server's listing grows. openHistoryFromDrawer builds
 * MainActivity, moves the drawer by drawing frames, taps History and builds the
 * HistoryDetailsActivity it starts, and listOf waits for the expected number of rows. setUp turns
 * progressive search off, so a repeated search takes the legacy path; tearDown empties the Room
 * history table, signs out and resets that flag. The migration test writes rows straight into Room
 * and checks that they reach the server only once.
 */
package com.obnodex.android.history.view;

import static com.obnodex.android.testing.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.testing.Screens;
import com.obnodex.android.history.model.HistoryRepository;
import com.obnodex.android.history.model.Trip;
import com.obnodex.android.roomdatabase.AppDatabase;
import com.obnodex.android.roomdatabase.Converters;
import com.obnodex.android.ui.editsearch.FlightResultsFragment;
import com.obnodex.android.ui.editsearch.SearchingFragment;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search_airports.object.PlaceData;

/**
 * The drawer's History against the stub server's history API, for a signed-in user: past
 * searches listed, repeated (legacy search, progressive search off) and deleted, and the history
 * kept in Room by older versions moved to the server once.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * The same token is set on the signed-in user and sent by histories(), so both read the same
     * user's histories on the server.
     */
    private static final String TOKEN = "token-ann";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // With progressive search off, a tapped history row posts to the legacy search endpoint
        // that tappedSearchRunsAgain checks.
        Screens.remoteConfig("progressive_search_enabled", "false");
        FirebaseAuth.getInstance().setCurrentUser(
                new FirebaseUser("ann", "Ann", "ann@example.com", null, true, false, TOKEN, "firebase", "password"));
    }

    @After
    public void tearDown() throws Exception {
        AppDatabase database = AppDatabase.Companion.getDatabase(context);
        // The DAO call runs on another thread, because Room refuses queries on the main thread by
        // default; get() blocks until the table is empty for the next test.
        Executors.newSingleThreadExecutor().submit(() -> database.historyItemDao().clear()).get();
        FirebaseAuth.getInstance().setCurrentUser(null);
        Screens.remoteConfig("progressive_search_enabled", null);
        StubServer.stop();
    }

    /**
     * inDays counts from today, so a negative value such as -3 makes a search whose departure has
     * already passed.
     */
    private SearchFormData form(String origin, String destination, int inDays) {
        SearchFormData form = new SearchFormData(context);
        form.getItinerary().setOrigin(place(origin));
        form.getItinerary().setDestination(place(destination));
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, inDays);
        form.getItinerary().setDepartureDate(date);
        date.add(Calendar.DAY_OF_YEAR, 7);
        form.getItinerary().setReturnDate(date);
        return form;
    }

    private static PlaceData place(String iata) {
        PlaceData place = new PlaceData();
        place.setIata(iata);
        return place;
    }

    /** Stores a search as the app does after showing its results. */
    private void searchedEarlier(String origin, String destination, int inDays) throws Exception {
        // Counts the "segments" keys in the server's JSON: with two stored histories, split gives
        // three pieces. Comparing the counts before and after shows that one more history arrived.
        int before = histories().split("\"segments\"").length;
        // Stores the search with a price of 3000.0 in usd, as the app would after showing results.
        new HistoryRepository().createHistory(context, form(origin, destination, inDays).toFlightHistory(context, 3000.0, "usd"), null);
        Screens.waitFor("the history on the server", () -> histories().split("\"segments\"").length > before, 5000);
    }

    private HistoryDetailsActivity openHistoryFromDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity finish starting before the drawer is opened.
        idle(500);
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(Gravity.START);
        slide(drawer);
        Screens.clickText(main.findViewById(R.id.navigationView), main.getString(R.string.history));
        // The second slide lets the drawer finish closing, and the started intent is read only
        // afterwards.
        slide(drawer);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryDetailsActivity.class, next).setup().get();
    }

    /** Draws the screen frame by frame, which is what moves the drawer while it slides. */
    private static void slide(DrawerLayout drawer) {
        View screen = drawer.getRootView();
        // One bitmap is reused for every frame; 60 frames with 16 ms of idle each give the drawer
        // about 960 ms to move.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            screen.draw(new Canvas(frame));
            idle(16);
        }
    }

    private static RecyclerView listOf(HistoryDetailsActivity history, int rows) throws Exception {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Waits up to 5 s for the exact row count, then idles so the rows are laid out as children
        // that can be read or clicked.
        Screens.waitFor("the history rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 5000);
        idle(500);
        return list;
    }

    @Test
    public void listsUpcomingSearchesMadeEarlier() throws Exception {
        searchedEarlier("MOW", "LED", 20);
        searchedEarlier("LED", "KZN", 30);
        // This search departed three days ago, so it is left out of the two listed rows.
        searchedEarlier("KZN", "MOW", -3);

        RecyclerView list = listOf(openHistoryFromDrawer(), 2);

        // Row 0 is LED - KZN, the search that was both created later and departs later.
        assertTrue(Screens.texts(list.getChildAt(0)).contains("LED - KZN"));
        assertTrue(Screens.texts(list.getChildAt(1)).contains("MOW - LED"));
    }

    @Test
    public void tappedSearchRunsAgain() throws Exception {
        searchedEarlier("MOW", "LED", 20);
        HistoryDetailsActivity history = openHistoryFromDrawer();

        listOf(history, 1).getChildAt(0).performClick();
        // After 100 ms the searching screen is expected; the results may take up to 20 s to
        // replace it.
        idle(100);

        assertTrue(current(history) instanceof SearchingFragment);
        Screens.waitFor("the results", () -> current(history) instanceof FlightResultsFragment, 20000);
        // The SDK's last search heads to LED, as the stored MOW to LED search did.
        assertEquals("LED", CyvatixSDK.getInstance().getSearchParamsOfLastSearch().getSegments().get(0).getDestination());
        assertTrue(StubServer.requests().toString().contains("POST /legacy-search/searches"));
    }

    @Test
    public void deletedSearchLeavesListAndServer() throws Exception {
        searchedEarlier("MOW", "LED", 20);
        searchedEarlier("LED", "KZN", 30);
        HistoryDetailsActivity history = openHistoryFromDrawer();
        // The second row, MOW - LED, is the one removed.
        View row = listOf(history, 2).getChildAt(1);

        row.findViewById(R.id.img_remove).performClick();
        // Gives the confirmation time to show inside the row before its Yes button is clicked.
        idle(1000);
        row.findViewById(R.id.btYes).performClick();

        RecyclerView list = listOf(history, 1);
        assertTrue(Screens.texts(list.getChildAt(0)).contains("LED - KZN"));
        // The codes are matched with their quotes, so only a whole JSON string value counts.
        assertFalse(histories().contains("\"MOW\""));
        assertTrue(histories().contains("\"KZN\""));
    }

    @Test
    public void withoutSignInOffersRetry() throws Exception {
        // Signed out before the screen is built: the screen should offer a retry and never ask the
        // server for histories.
        FirebaseAuth.getInstance().setCurrentUser(null);

        HistoryDetailsActivity history = openHistoryFromDrawer();

        Screens.waitFor("the retry", () -> Screens.texts(history.findViewById(R.id.rlNoData)).contains(history.getString(R.string.retry)), 5000);
        assertTrue(Screens.texts(history.findViewById(R.id.rlNoData)).contains(history.getString(R.string.failed_to_fetch_retry)));
        assertFalse(StubServer.requests().toString().contains("flight_histories"));
    }

    @Test
    public void legacyRoomHistoryIsMovedToServerOnce() throws Exception {
        AppDatabase database = AppDatabase.Companion.getDatabase(context);
        // Writes the row the way an older app version kept it, directly into Room.
        keepInRoom(database, form("MOW", "LED", 20), "MOW - LED");

        Robolectric.buildActivity(MainActivity.class).setup();
        // Launching MainActivity starts the move; the test waits for the migrated flag, then for
        // the Room table to empty.
        Screens.waitFor("the history moved", AppPreferences::isFlightHistoryMigrated, 5000);
        Screens.waitFor("the local history emptied", () -> roomRows(database) == 0, 5000);
        assertTrue(histories().contains("\"LED\""));

        // A row added after the flag is set stays in Room on the next launch and never reaches the
        // server, and exactly one migrate request is logged.
        keepInRoom(database, form("LED", "KZN", 30), "LED - KZN");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(2000);
        assertEquals(1, roomRows(database));
        assertFalse(histories().contains("\"KZN\""));
        assertEquals(1, StubServer.requests().stream().filter(r -> r.startsWith("POST /api/v1/flight_histories/migrate")).count());
    }

    /** A row of the history the app kept in Room before it moved to the server. */
    private static void keepInRoom(AppDatabase database, SearchFormData form, String route) {
        Converters converters = new Converters();
        // VALUES is positional: trip JSON, creation time, form JSON and departure time must follow
        // the column order of the histories table.
        database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO `histories` VALUES (?, ?, ?, ?)", new Object[]{
                converters.tripToJson(new Trip(null, route, route, "1", "Y")), System.currentTimeMillis(),
                converters.searchFormDataToJson(form), form.getDepartureDate().getTime()});
    }

    private static int roomRows(AppDatabase database) {
        try {
            // Room queries run off the main thread; a failure is rethrown unchecked so the method
            // can be used inside waitFor conditions.
            return Executors.newSingleThreadExecutor().submit(() -> database.historyItemDao().getAll().size()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fragment current(HistoryDetailsActivity history) {
        Fragment host = history.getSupportFragmentManager().findFragmentByTag("cyvatix_fragment");
        // The search screens live in a child fragment manager under the fragment tagged
        // cyvatix_fragment, so the current screen is looked up there.
        return host.getChildFragmentManager().findFragmentById(R.id.cyvatix_container);
    }

    /** The user's histories as the server has them. */
    private static String histories() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.baseUrl() + "/api/v1/flight_histories").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + TOKEN);
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so the whole response body
                // comes back as one token.
                return scanner.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            // Failures are rethrown unchecked so histories() can be called inside lambdas such as
            // the waitFor condition in searchedEarlier.
            throw new IllegalStateException(e);
        }
    }
}
