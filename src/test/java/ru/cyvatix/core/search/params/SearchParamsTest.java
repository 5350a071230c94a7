package ru.cyvatix.core.search.params;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.search.SearchItinerary;
import com.obnodex.android.utils.AppRemoteConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cyvatix.core.legacy.search.params.OldSearchParams;
import ru.cyvatix.core.search_airports.object.PlaceData;

/** What the legacy search sends: the signed JSON request and the form-encoded parameters. */
@RunWith(RobolectricTestRunner.class)
public class SearchParamsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static PlaceData place(String iata) {
        PlaceData place = new PlaceData();
        place.setIata(iata);
        return place;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signatureIsMd5OfTokenAndValuesInSortedKeyOrder() throws Exception {
        SearchFormData form = new SearchFormData();
        SearchItinerary trip = form.getItinerary();
        trip.setOrigin(place("MOW"));
        trip.setDestination(place("LED"));
        trip.setDepartureDate("2030-06-01");
        trip.setReturnDate("2030-06-08");
        form.setPassengers(new Passengers(2, 1, 0));
        form.setTripClass("C");
        SearchParams params = form.toSearchParams(context, false);
        params.setCurrency("eur");
        params.setHost("app.example.sdk");
        params.setLocale("en_US");
        params.setSource("search");
        params.setupMarker();
        params.setupSignature();

        // Keys sorted at each level (currency, host, locale, passengers, segments, trip_class),
        // legs in travel order, empty strings and the marker left out.
        String signed = AppRemoteConfig.Companion.getApiToken()
                + ":eur:app.example.sdk:en_US:2:1:0:2030-06-01:LED:MOW:2030-06-08:MOW:LED:C";
        assertEquals(md5(signed), params.getSignature());
        params.setupSignature();
        assertEquals(md5(signed), params.getSignature());
    }

    @Test
    public void formParametersAreUtf8UrlEncoded() {
        OldSearchParams params = new OldSearchParams(context, "ru", null);
        params.addParam("origin_name", "Санкт-Петербург");
        params.addParam("marker", "12345.app & co=1");
        params.addParam("return_date", null);
        assertEquals("?origin_name=%D0%A1%D0%B0%D0%BD%D0%BA%D1%82-%D0%9F%D0%B5%D1%82%D0%B5%D1%80%D0%B1%D1%83%D1%80%D0%B3"
                + "&marker=12345.app+%26+co%3D1&return_date=", params.getUrlParams());
    }
}
