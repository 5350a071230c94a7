package ru.cyvatix.core.search.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One direction of a proposal: its flights in travel order.
 */
public class ProposalSegment {
    @SerializedName("flight")
    private List<Flight> flights;

    /**
     * Never null.
     */
    public List<Flight> getFlights() {
        if (flights == null) {
            flights = new ArrayList<>();
        }
        return flights;
    }
}
