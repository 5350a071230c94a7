/*
 * Robolectric tests of the Settings screen for a signed-in user. setUp signs in, saves US and USD
 * as the country and currency, builds MainActivity and waits for the first preferences sync before
 * opening Settings from the drawer. The country and currency tests find an entry through the
 * picker's search field, hand the picker's result back with returnResult, and check the row values
 * and saved preferences. They then check that a newly started Settings shows the same choice. The
 * other tests cover the notifications row's system intent and the logout row's visibility after
 * sign-in and sign-out.
 */
package com.obnodex.android.fragments;

import static com.obnodex.android.testing.Screens.drawer;
import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.nextForResult;
import static com.obnodex.android.testing.Screens.returnResult;
import static com.obnodex.android.testing.Screens.signIn;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.SubActivity;
import com.obnodex.android.region.view.SelectCountryActivity;
import com.obnodex.android.region.view.SelectCurrencyActivity;
import com.obnodex.android.utils.CurrencyUtils;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Settings (job 30): country and currency picked by a typed term and kept, and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The Settings screen opened in setUp; value() reads its rows.
     */
    private SubActivity settings;

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        signIn("u1", "Ann Lee", true, false, "firebase", "google.com");
        // These values are set before MainActivity is built, so every test starts from US and USD
        // and can see them change.
        AppPreferences.setCountryCode("US");
        CurrencyUtils.saveCurrencyCode("USD", org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the first sync here keeps it from landing after the count taken in
        // countryPickedByATypedTermIsKept, which would make that test's sync check pass without a
        // new sync.
        waitFor(() -> StubServer.requests().contains("POST /api/v1/user_preferences/sync"));
        settings = start(drawer(main, R.string.settings));
    }

    @After
    public void tearDown() {
        // Signs out so the user from setUp does not carry into the next test.
        signIn(null, null, false, false);
        StubServer.stop();
    }

    @Test
    public void countryPickedByATypedTermIsKept() {
        settings.findViewById(R.id.rlCountry).performClick();
        SelectCountryActivity picker = nextForResult(settings, SelectCountryActivity.class);
        RecyclerView list = picker.findViewById(R.id.rvCountries);
        // More than 200 rows means the full country list has loaded before the search filters it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 200);
        type(picker, "germ");
        // Waiting for one laid-out child as well as one item makes sure the single row can be
        // clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // The sync count is taken before the click, so the later wait proves that the pick itself
        // sent a new sync.
        long syncs = syncs();
        list.getChildAt(0).performClick();
        // Delivers the picker's result to Settings, which updates the rows checked below.
        returnResult(settings, picker);

        assertEquals("DE", value(R.id.tvCountryValue));
        // Picking a country also switches the currency, here to EUR for Germany.
        assertTrue(value(R.id.tvCurrencyValue).startsWith("EUR"));
        // The messaging topic moves with the country: the new country's topic is subscribed and
        // the old one is dropped.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("country_code_DE"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("country_code_US"));
        waitFor(() -> syncs() > syncs);
        // A copy of the original intent starts a new Settings instance, so the value is read from
        // saved state rather than from the old views.
        SubActivity again = start(new Intent(settings.getIntent()));
        assertEquals("DE", ((TextView) again.findViewById(R.id.tvCountryValue)).getText().toString());
    }

    @Test
    public void currencyPickedByATypedTermIsKept() {
        settings.findViewById(R.id.rlCurrency).performClick();
        SelectCurrencyActivity picker = nextForResult(settings, SelectCurrencyActivity.class);
        RecyclerView list = picker.findViewById(R.id.rvCurrencies);
        waitFor(() -> list.getAdapter() != null);
        type(picker, "yen");
        // Waits until every adapter item is laid out as a child, so the loop below sees all
        // matching rows.
        waitFor(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        // Clicks the row whose code reads JPY; if none matches, nothing is clicked and the
        // assertions below fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("JPY".equals(((TextView) list.getChildAt(i).findViewById(R.id.textCurrencyCode)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        returnResult(settings, picker);

        assertTrue(value(R.id.tvCurrencyValue).startsWith("JPY"));
        assertEquals("JPY", CurrencyUtils.getSavedCurrencyCode(settings));
        // A currency pick leaves the country as saved in setUp.
        assertEquals("US", value(R.id.tvCountryValue));
        SubActivity again = start(new Intent(settings.getIntent()));
        assertTrue(((TextView) again.findViewById(R.id.tvCurrencyValue)).getText().toString().startsWith("JPY"));
    }

    @Test
    public void notificationsRowOpensTheSystemSettings() {
        settings.findViewById(R.id.llNotification).performClick();
        Intent system = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void logoutRowIsShownOnlyToASignedInUser() {
        // The row is visible because setUp signed a user in; the hidden case is checked on a new
        // instance started after sign-out.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.containerLogout).getVisibility());
        signIn(null, null, false, false);
        SubActivity again = start(new Intent(settings.getIntent()));
        assertEquals(View.GONE, again.findViewById(R.id.containerLogout).getVisibility());
    }

    private String value(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Counts exact matches of the sync request in the stub server's request log.
     */
    private static long syncs() {
        return StubServer.requests().stream().filter("POST /api/v1/user_preferences/sync"::equals).count();
    }

    private static void type(Activity picker, String term) {
        ((EditText) picker.findViewById(R.id.et_search)).setText(term);
        // Advances the main looper's clock by 700 ms, so work the search field posts with a delay
        // runs before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
