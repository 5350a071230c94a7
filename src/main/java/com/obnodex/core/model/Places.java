/*
 * Keeps a most-recent-first history of at most ten searched places and rebuilds it from JSON
 * stored in AppPreferences.
 */
package com.obnodex.core.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnodex.core.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import ru.cyvatix.core.search_airports.object.PlaceData;

public class Places {

    private List<Place> places = new ArrayList<>();

    public void add(PlaceData data) {
        Place place = new Place(data);

        // Removing an equal entry first moves a repeated place to the front instead of listing it
        // twice.
        if (places.contains(place)) {
            places.remove(place);
        }
        places.add(0, place);
        // Each add grows the list by at most one, so dropping the last entry holds the size at
        // ten.
        if (places.size() > 10) {
            places.remove(places.size() - 1);
        }
    }

    public List<PlaceData> getPlaces() {
        List<PlaceData> dataList = new ArrayList<>();
        dataList.addAll(places);
        return dataList;
    }

    public static Places getStoredPlaces() {
        String storedHistory = AppPreferences.getAirportSearchedHistory();
        // A null or empty stored string gives a new, empty history.
        if (!TextUtils.isEmpty(storedHistory)) {
            return new Gson().fromJson(storedHistory, Places.class);
        } else {
            return new Places();
        }
    }
}
