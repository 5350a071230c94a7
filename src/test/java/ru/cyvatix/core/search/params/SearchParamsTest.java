/*
 * Builds search params from a round-trip form from MOW to LED with passengers (2, 1, 0), class "C"
 * and stored currency "eur". It then checks the "signature" field of their Gson JSON: the MD5 of
 * the API token followed by every value, joined with ':' in sorted key order. Robolectric supplies
 * the Context that stores the currency.
 */
package ru.cyvatix.core.search.params;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.obnodex.android.progressivesearch.model.pojo.Passengers;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.search.SearchItinerary;
import com.obnodex.android.utils.AppRemoteConfig;
import com.obnodex.android.utils.CurrencyUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cyvatix.core.search_airports.object.PlaceData;

/** What the legacy search sends: the signed JSON request. */
@RunWith(RobolectricTestRunner.class)
public class SearchParamsTest {

    /**
     * Used both to save the currency and to build the params.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static PlaceData place(String iata) {
        PlaceData place = new PlaceData();
        place.setIata(iata);
        return place;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zeros, so %032x pads the lowercase hex back to the full 32
        // digits of MD5.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signatureIsMd5OfTokenAndValuesInSortedKeyOrder() throws Exception {
        // The stored code is what appears as "eur" in the signed string.
        CurrencyUtils.saveCurrencyCode("eur", context);
        SearchFormData form = new SearchFormData();
        SearchItinerary trip = form.getItinerary();
        trip.setOrigin(place("MOW"));
        trip.setDestination(place("LED"));
        trip.setDepartureDate("2030-06-01");
        trip.setReturnDate("2030-06-08");
        form.setPassengers(new Passengers(2, 1, 0));
        form.setTripClass("C");
        SearchParams params = form.toSearchParams(context, false);
        // as the search worker does before it sends the params as the JSON body
        params.setupSignature();
        // The marker is set after signing, and the expected string shows it is not part of what is
        // signed.
        params.setupMarker();

        // Keys sorted at each level (currency, host, locale, passengers, segments, trip_class),
        // legs in travel order, empty strings and the marker left out.
        String signed = AppRemoteConfig.Companion.getApiToken()
                + ":eur:com.obnodex.android.sdk:en_US:2:1:0:2030-06-01:LED:MOW:2030-06-08:MOW:LED:C";
        // The signature is read from the same Gson JSON the search worker sends.
        assertEquals(md5(signed), new JSONObject(new Gson().toJson(params)).getString("signature"));
        // Signing a second time gives the same value, so the signature already present is not fed
        // into the new one.
        params.setupSignature();
        assertEquals(md5(signed), new JSONObject(new Gson().toJson(params)).getString("signature"));
    }
}
