package ru.cyvatix.core.legacy.search.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ticket of the old search response. native_prices maps gate ids to the price in that
 * gate's currency; total and totalWithFilters are roubles computed after parsing.
 */
public class TicketData {
    @SerializedName("direct_flights")
    private List<OldFlightData> directFlights;
    @SerializedName("return_flights")
    private List<OldFlightData> returnFlights;
    @SerializedName("native_prices")
    private Map<String, Double> nativePrices;
    private String mainAirline;
    private double total;
    private double totalWithFilters;

    /**
     * Direct flights first, then return flights; never null.
     */
    public List<OldFlightData> getAllFlights() {
        List<OldFlightData> flights = new ArrayList<>();
        if (directFlights != null) {
            flights.addAll(directFlights);
        }
        if (returnFlights != null) {
            flights.addAll(returnFlights);
        }
        return flights;
    }

    /**
     * Never null, so gates can be removed from the result.
     */
    public Map<String, Double> getNativePrices() {
        if (nativePrices == null) {
            nativePrices = new HashMap<>();
        }
        return nativePrices;
    }

    /**
     * A ticket needs direct flights and prices, and return flights when a return date was
     * searched.
     */
    public boolean isCorrect(boolean isReturnPresent) {
        if (directFlights == null || directFlights.isEmpty() || nativePrices == null || nativePrices.isEmpty()) {
            return false;
        }
        return !isReturnPresent || (returnFlights != null && !returnFlights.isEmpty());
    }

    public void setMainAirline(String mainAirline) {
        this.mainAirline = mainAirline;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTotalWithFilters(double totalWithFilters) {
        this.totalWithFilters = totalWithFilters;
    }
}
