/*
 * Builds databases in the layout of schema versions 1 and 2 with raw SQL, then opens them through
 * AppDatabase's getter and checks through the DAOs that the old rows survive and later tables
 * start empty. forgetOpenDatabase runs before and after every test: it closes and clears the
 * cached instance by reflection and deletes the file, so each test opens its own hand-made file.
 * DAO calls go through a single-thread executor because Room refuses queries on the main thread by
 * default.
 */
package com.obnodex.android.roomdatabase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnodex.android.history.model.Trip;
import com.obnodex.android.roomdatabase.entities.HistoryItem;
import com.obnodex.android.roomdatabase.entities.NotificationItem;
import com.obnodex.android.ui.search.SearchFormData;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Databases left by older versions of the app (1 and 2, made here with plain SQL) are opened
 * through AppDatabase as the app opens them, and keep their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The trip and form columns are written with the app's Converters, so the stored JSON is in
     * the form the DAOs read back.
     */
    private final Converters converters = new Converters();

    @Before
    @After
    public void forgetOpenDatabase() throws Exception {
        // Without clearing the cached INSTANCE, getDatabase would hand back the previous test's
        // database, still open on a file that has since been deleted.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        AppDatabase open = (AppDatabase) instance.get(null);
        if (open != null) {
            open.close();
        }
        instance.set(null, null);
        // The same file name that createVersion1 writes and that getDatabase is expected to open.
        context.deleteDatabase("hoteldad");
    }

    /** The database of version 1: the search history only. */
    private SQLiteDatabase createVersion1() {
        SQLiteDatabase db = context.openOrCreateDatabase("hoteldad", Context.MODE_PRIVATE, null);
        // In version 1, the trip's JSON is the table's primary key.
        db.execSQL("CREATE TABLE `histories` (`trip` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `search_form_data` TEXT NOT NULL, `departure_date` INTEGER NOT NULL, PRIMARY KEY(`trip`))");
        SearchFormData form = new SearchFormData();
        form.getItinerary().setDepartureDate("2030-05-01");
        // Inserts one row: the trip with full name MOW - LED, created_at 1000, the form with its
        // departure date, and the departure as a millisecond value.
        db.execSQL("INSERT INTO `histories` VALUES (?, ?, ?, ?)", new Object[]{
                converters.tripToJson(new Trip("LED", "Saint Petersburg", "MOW - LED", "1", "Y")), 1000L,
                converters.searchFormDataToJson(form), 1893456000000L});
        // setVersion writes SQLite's user_version, which Room reads to decide which migrations to
        // run from.
        db.setVersion(1);
        return db;
    }

    private static <T> T offMainThread(Callable<T> query) throws Exception {
        // get blocks until the query returns, and rethrows a failure wrapped in
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    @Test
    public void version1KeepsItsHistory() throws Exception {
        // Closed so that Room opens the file fresh.
        createVersion1().close();

        AppDatabase database = AppDatabase.Companion.getDatabase(context);
        List<HistoryItem> history = offMainThread(() -> database.historyItemDao().getAll());
        List<NotificationItem> scheduled = offMainThread(() -> database.notificationItemDao().getAll());

        assertEquals(1, history.size());
        assertEquals("MOW - LED", history.get(0).getTrip().getFullName());
        assertEquals("2030-05-01", history.get(0).getSearchFormData().getItinerary().getDepartureDate());
        // The scheduled-notifications table does not exist in version 1, yet after opening it can
        // be queried and is empty.
        assertEquals(0, scheduled.size());
    }

    @Test
    public void version2KeepsHistoryAndScheduledNotifications() throws Exception {
        SQLiteDatabase db = createVersion1();
        // Version 2 adds the scheduled_notifications table, whose model column holds JSON.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `model` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, `scheduled` INTEGER NOT NULL, `expiry` INTEGER NOT NULL)");
        db.execSQL("INSERT INTO `scheduled_notifications` (`model`, `notification_id`, `scheduled`, `expiry`) VALUES (?, ?, ?, ?)",
                new Object[]{"{\"contentTitle\":\"Fares to Rome\"}", 7, 2000L, 3000L});
        db.setVersion(2);
        db.close();

        AppDatabase database = AppDatabase.Companion.getDatabase(context);
        List<HistoryItem> history = offMainThread(() -> database.historyItemDao().getAll());
        List<NotificationItem> scheduled = offMainThread(() -> database.notificationItemDao().getAll());
        // The table behind notificationIdDao has no rows in version 2 and is expected to be empty
        // after opening.
        int shown = offMainThread(() -> database.notificationIdDao().getAll().size());

        assertEquals(1, history.size());
        assertEquals(1, scheduled.size());
        // The model JSON is parsed back into an object whose title can be read.
        assertEquals("Fares to Rome", scheduled.get(0).getModel().getContentTitle());
        assertEquals(7, scheduled.get(0).getNotificationId());
        assertEquals(0, shown);
    }
}
