package com.obnodex.android.deeplink.view;

import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.nomad.view.NomadSearchFormFragment;
import com.obnodex.android.offers.view.OfferDetailsActivity;
import com.obnodex.android.offers.view.OffersActivity;
import com.obnodex.android.progressivesearch.view.FlightResultsActivity;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.core.AppPreferences;
import com.obnodex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Links (jobs 36 and 37): a shared or dynamic link opened from outside reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterActivityTest {

    @Before
    public void setUp() {
        freshProcess();
        StubServer.start();
        AppPreferences.setCountryCode("US");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void nomadAndFlightResultsLinksReachTheirScreens() {
        List<Intent> nomad = follow(open("https://link.example/nomad", DeepLinkRouterActivity.class));
        MainActivity main = start(nomad.get(0));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof NomadSearchFormFragment);

        String date = inDays(30);
        List<Intent> results = follow(open("https://link.example/flight-results/LHR-" + date + "-CDG?adults=2", DeepLinkRouterActivity.class));
        assertEquals(2, results.size());
        assertEquals("target_screen_flights", results.get(0).getStringExtra("target_screen"));
        assertEquals(FlightResultsActivity.class.getName(), results.get(1).getComponent().getClassName());
        SearchFormData form = SearchFormData.load(RuntimeEnvironment.getApplication());
        assertEquals("LHR", form.getItinerary().getOrigin().getIata());
        assertEquals("CDG", form.getItinerary().getDestination().getIata());
        assertEquals(2, (int) form.getPassengers().getAdults());
    }

    @Test
    public void dynamicLinkOpensTheLinkItCarries() {
        Uri deepLink = Uri.parse("https://link.example/hotels");
        List<Intent> started = follow(open("https://link.example/?link=" + Uri.encode(deepLink.toString()) + "&apn=com.obnodex.android",
                DynamicLinkRouterActivity.class));
        assertEquals("target_screen_hotels", started.get(0).getStringExtra("target_screen"));

        started = follow(open("https://link.example/?source=LHR&destination=CDG&date=" + inDays(20), DynamicLinkRouterActivity.class));
        assertEquals("target_screen_flights", started.get(0).getStringExtra("target_screen"));
        assertEquals(1, started.get(0).getIntExtra("deep_link_target_screen_flights_search_mode", 0));
        assertEquals("CDG", SearchFormData.load(RuntimeEnvironment.getApplication()).getItinerary().getDestination().getIata());
    }

    @Test
    public void offersLinksOpenTheListOrTheOfferAndOthersTheBrowser() {
        List<Intent> list = follow(open("https://link.example/usd/offers", DeepLinkRouterActivity.class));
        assertEquals(OffersActivity.class.getName(), list.get(1).getComponent().getClassName());

        List<Intent> offer = follow(open("https://link.example/usd/offers/2/city-hotels", DeepLinkRouterActivity.class));
        assertEquals(3, offer.size());
        assertEquals(OfferDetailsActivity.class.getName(), offer.get(2).getComponent().getClassName());
        assertEquals("2", offer.get(2).getBundleExtra("notification_data").getString("offer_id"));

        // An offers link in another currency than the user's is no offers link: the site shows it.
        List<Intent> page = follow(open("https://link.example/eur/offers", DeepLinkRouterActivity.class));
        assertEquals(Uri.parse("https://link.example/eur/offers"), page.get(0).getData());
    }

    @Test
    public void failedLookupOffersARetry() {
        StubServer.failRequests(".*/airports/by_iatas", 500);
        DeepLinkRouterActivity router = open("https://link.example/flight-results/LHR-" + inDays(10) + "-CDG", DeepLinkRouterActivity.class);
        waitFor(() -> router.findViewById(R.id.ivClose).getVisibility() == View.VISIBLE);
        assertTrue(com.obnodex.android.testing.Screens.texts(router.findViewById(R.id.errorView)).contains(router.getString(R.string.server_error)));

        StubServer.clearFailures();
        ArrayList<View> retry = new ArrayList<>();
        router.findViewById(R.id.errorView).findViewsWithText(retry, router.getString(R.string.retry), View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        assertEquals(2, follow(router).size());
    }

    // ------------------------------------------------------------------------------------------

    /** Opens a link from outside the app: the activity Android picks for it by the manifest. */
    @SuppressWarnings("unchecked")
    private static <A extends Activity> A open(String link, Class<A> expected) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull(link, target);
        assertEquals(link, expected.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(expected, view).setup().get();
    }

    /** Lets the router finish and returns what it started, first to last. */
    private static List<Intent> follow(Activity router) {
        waitFor(router::isFinishing);
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(router).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        Collections.reverse(started);
        return started;
    }

    private static String inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date.getTime());
    }
}
