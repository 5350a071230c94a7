/*
 * Opens links through Screens.openLink, which builds the named router activity for a URI, and
 * Screens.follow, which returns the intents the router starts; the tests read the target extras,
 * started classes and the search form saved in app storage. inDays builds the yyyyMMdd dates
 * inside links so they always lie ahead of the current date. setUp starts each test from a fresh
 * process with the stub server running and the US country code, against which the usd and eur
 * offers links are judged.
 */
package com.obnodex.android.deeplink.view;

import static com.obnodex.android.testing.Screens.follow;
import static com.obnodex.android.testing.Screens.freshProcess;
import static com.obnodex.android.testing.Screens.openLink;
import static com.obnodex.android.testing.Screens.start;
import static com.obnodex.android.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obnodex.android.MainActivity;
import com.obnodex.android.R;
import com.obnodex.android.deeplink.model.AirportInfoMapperKt;
import com.obnodex.android.nomad.model.pojo.AirportInfo;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
        // The nomad link's first started intent opens the main screen, which shows the nomad form
        // once built from it.
        List<Intent> nomad = follow(openLink("https://link.example/nomad", DeepLinkRouterActivity.class));
        MainActivity main = start(nomad.get(0));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof NomadSearchFormFragment);

        String date = inDays(30);
        // The path carries origin, date and destination joined by hyphens, with the adult count as
        // a query parameter; the router saves them in the search form read back below.
        List<Intent> results = follow(openLink("https://link.example/flight-results/LHR-" + date + "-CDG?adults=2", DeepLinkRouterActivity.class));
        // Two screens: the main screen on the flights tab first, then the results above it.
        assertEquals(2, results.size());
        assertEquals("target_screen_flights", results.get(0).getStringExtra("target_screen"));
        assertEquals(FlightResultsActivity.class.getName(), results.get(1).getComponent().getClassName());
        SearchFormData form = SearchFormData.load(RuntimeEnvironment.getApplication());
        assertEquals("LHR", form.getItinerary().getOrigin().getIata());
        assertEquals("CDG", form.getItinerary().getDestination().getIata());
        assertEquals(2, (int) form.getPassengers().getAdults());
    }

    @Test
    public void linkedAirportWithoutACountryIsNamedByItsCityAlone() {
        AirportInfo lisbon = new AirportInfo(true, "Lisbon", "PT", null, null, "LIS", "Humberto Delgado", null);
        // Built without a country, so the mapped place name must be the city alone.
        assertEquals("Lisbon", AirportInfoMapperKt.toPlaceData(lisbon).getName());
    }

    @Test
    public void dynamicLinkOpensTheLinkItCarries() {
        Uri deepLink = Uri.parse("https://link.example/hotels");
        // The dynamic link carries the real deep link, URL-encoded, in its link parameter; the
        // router opens that link, here the hotels tab.
        List<Intent> started = follow(openLink("https://link.example/?link=" + Uri.encode(deepLink.toString()) + "&apn=com.obnodex.android",
                DynamicLinkRouterActivity.class));
        assertEquals("target_screen_hotels", started.get(0).getStringExtra("target_screen"));

        // Without a link parameter, the source, destination and date parameters are read as a
        // flight search, with the search mode extra expected to be 1 and CDG saved as destination.
        started = follow(openLink("https://link.example/?source=LHR&destination=CDG&date=" + inDays(20), DynamicLinkRouterActivity.class));
        assertEquals("target_screen_flights", started.get(0).getStringExtra("target_screen"));
        assertEquals(1, started.get(0).getIntExtra("deep_link_target_screen_flights_search_mode", 0));
        assertEquals("CDG", SearchFormData.load(RuntimeEnvironment.getApplication()).getItinerary().getDestination().getIata());
    }

    @Test
    public void offersLinksOpenTheListOrTheOfferAndOthersTheBrowser() {
        List<Intent> list = follow(openLink("https://link.example/usd/offers", DeepLinkRouterActivity.class));
        // The offers list is the second started intent, above whatever the first one opens.
        assertEquals(OffersActivity.class.getName(), list.get(1).getComponent().getClassName());

        List<Intent> offer = follow(openLink("https://link.example/usd/offers/2/city-hotels", DeepLinkRouterActivity.class));
        // Three intents, the third being the details screen; its notification_data bundle carries
        // the offer id 2 taken from the path.
        assertEquals(3, offer.size());
        assertEquals(OfferDetailsActivity.class.getName(), offer.get(2).getComponent().getClassName());
        assertEquals("2", offer.get(2).getBundleExtra("notification_data").getString("offer_id"));

        // An offers link in another currency than the user's is no offers link: the site shows it.
        List<Intent> page = follow(openLink("https://link.example/eur/offers", DeepLinkRouterActivity.class));
        // The first intent carries the link unchanged as its data.
        assertEquals(Uri.parse("https://link.example/eur/offers"), page.get(0).getData());
    }

    @Test
    public void failedLookupOffersARetry() {
        // Every by_iatas airport lookup answers 500, so the flight-results link cannot resolve its
        // airports.
        StubServer.failRequests(".*/airports/by_iatas", 500);
        DeepLinkRouterActivity router = openLink("https://link.example/flight-results/LHR-" + inDays(10) + "-CDG", DeepLinkRouterActivity.class);
        // The router shows its error view once the lookup fails, and the close button becoming
        // visible marks that.
        waitFor(() -> router.findViewById(R.id.ivClose).getVisibility() == View.VISIBLE);
        assertTrue(com.obnodex.android.testing.Screens.texts(router.findViewById(R.id.errorView)).contains(router.getString(R.string.server_error)));

        // With the failures cleared, the retry click repeats the lookup, and the router then
        // starts the same two screens as a successful results link.
        StubServer.clearFailures();
        ArrayList<View> retry = new ArrayList<>();
        router.findViewById(R.id.errorView).findViewsWithText(retry, router.getString(R.string.retry), View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        assertEquals(2, follow(router).size());
    }

    private static String inDays(int days) {
        // Adds whole days to the current date and formats it as yyyyMMdd with the English locale,
        // the date form the links carry.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date.getTime());
    }
}
