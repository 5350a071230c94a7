/*
 * Holds airlines parsed by Gson; add turns the same list into a most-recent-first list capped at
 * ten.
 */
package com.obnodex.android.trackflight.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Airlines {

    @SerializedName(value = "airlines")
    private List<Airline> airlines = new ArrayList<>();

    public List<Airline> getAirlines() {
        return airlines;
    }

    public boolean hasAirlines() {
        return airlines != null && !airlines.isEmpty();
    }

    /**
     * Push last airlines on top with limit to 10
     */
    public void add(Airline lastAirline) {
        if (airlines == null) {
            airlines = new ArrayList<>();
        }

        // Duplicates are matched by Airline.equals. Example: re-adding the third of ten entries
        // moves it to the front and keeps ten; adding a new one drops the last.
        if (airlines.contains(lastAirline)) {
            airlines.remove(lastAirline);
        }

        airlines.add(0, lastAirline);

        // List has a limit
        if (airlines.size() > 10) {
            airlines.remove(airlines.size() - 1);
        }
    }
}
