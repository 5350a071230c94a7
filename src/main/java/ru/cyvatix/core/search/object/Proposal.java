package ru.cyvatix.core.search.object;

import com.google.gson.annotations.SerializedName;
import com.obnodex.android.progressivesearch.model.pojo.Terms;
import com.obnodex.android.utils.BestPriceCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.http.exception.ApiException;

/**
 * One ticket offer: its segments (directions) with flights and the terms (price offers) of the
 * gates that sell it, keyed by gate id. Prices are in roubles (unified price). bestPrice is the
 * lowest price over all terms; totalWithFilters and the filtered native prices are what the
 * current filters leave.
 */
public class Proposal {
    @SerializedName("validating_carrier")
    private String validatingCarrier;
    private Map<String, Terms> terms;
    private String sign;
    @SerializedName("segment_durations")
    private List<Integer> segmentDurations;
    @SerializedName("segment")
    private List<ProposalSegment> segments;
    @SerializedName("max_stops")
    private int maxStops;
    @SerializedName("total_duration")
    private Integer totalDuration;

    private long bestPrice;
    private long totalWithFilters;
    private transient Map<String, Terms> filteredNativePrices;

    public String getValidatingCarrier() {
        return validatingCarrier;
    }

    /**
     * Never null.
     */
    public Map<String, Terms> getTerms() {
        if (terms == null) {
            terms = new HashMap<>();
        }
        return terms;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Minutes per segment as sent by the server; never null.
     */
    public List<Integer> getSegmentDurations() {
        if (segmentDurations == null) {
            segmentDurations = new ArrayList<>();
        }
        return segmentDurations;
    }

    /**
     * Never null.
     */
    public List<ProposalSegment> getSegments() {
        if (segments == null) {
            segments = new ArrayList<>();
        }
        return segments;
    }

    /**
     * Flights of segment index; an index out of range throws.
     */
    public List<Flight> getSegmentFlights(int index) {
        return getSegments().get(index).getFlights();
    }

    /**
     * Flights of all segments in order.
     */
    public List<Flight> getAllFlights() {
        List<Flight> allFlights = new ArrayList<>();
        for (ProposalSegment segment : getSegments()) {
            allFlights.addAll(segment.getFlights());
        }
        return allFlights;
    }

    public int getMaxStops() {
        return maxStops;
    }

    public Integer getTotalDuration() {
        return totalDuration;
    }

    /**
     * The gate terms of this proposal (the same map as getTerms).
     */
    public Map<String, Terms> getNativePrices() {
        return getTerms();
    }

    /**
     * The terms the filters leave; all terms until filtering sets them.
     */
    public Map<String, Terms> getFilteredNativePrices() {
        return filteredNativePrices == null ? getNativePrices() : filteredNativePrices;
    }

    /**
     * Takes a copy, so removing gates from the filtered prices leaves the terms untouched.
     */
    public void setFilteredNativePrices(Map<String, Terms> nativePrices) {
        this.filteredNativePrices = new HashMap<>(nativePrices);
    }

    public long getBestPrice() {
        return bestPrice;
    }

    /**
     * Sets bestPrice to the lowest unified price over all terms, or Long.MAX_VALUE when no term
     * has one.
     */
    public void calculateBestPrice() {
        try {
            bestPrice = BestPriceCalculator.lowestPrice(getTerms());
        } catch (ApiException e) {
            bestPrice = Long.MAX_VALUE;
        }
    }

    public long getTotalWithFilters() {
        return totalWithFilters;
    }

    public void setTotalWithFilters(long totalWithFilters) {
        this.totalWithFilters = totalWithFilters;
    }

    /**
     * A proposal needs at least one segment with flights and at least one term.
     */
    public boolean isCorrect() {
        if (segments == null || segments.isEmpty() || terms == null || terms.isEmpty()) {
            return false;
        }
        for (ProposalSegment segment : segments) {
            if (segment == null || segment.getFlights().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Minutes of flying plus layovers of the first segment.
     */
    public int getDirectDurationInMinutes() {
        return getSegmentDurationInMinutes(0);
    }

    /**
     * Minutes of flying plus layovers of the second segment; 0 for a one-way proposal.
     */
    public int getReturnDurationInMinutes() {
        return getSegments().size() > 1 ? getSegmentDurationInMinutes(1) : 0;
    }

    private int getSegmentDurationInMinutes(int index) {
        int duration = 0;
        for (Flight flight : getSegmentFlights(index)) {
            duration += flight.getDuration() + flight.getDelay();
        }
        return duration;
    }

    /**
     * Shortest and longest layover of the first segment under the keys "min" and "max"; both 0
     * for a segment without stops.
     */
    public Map<String, Integer> getDirectMinAndMaxStopOverDurationInMinutes() {
        return getMinAndMaxStopOverDurationInMinutes(0);
    }

    /**
     * The same for the second segment; both 0 for a one-way proposal.
     */
    public Map<String, Integer> getReturnMinAndMaxStopOverDurationInMinutes() {
        if (getSegments().size() < 2) {
            Map<String, Integer> result = new HashMap<>();
            result.put("min", 0);
            result.put("max", 0);
            return result;
        }
        return getMinAndMaxStopOverDurationInMinutes(1);
    }

    private Map<String, Integer> getMinAndMaxStopOverDurationInMinutes(int index) {
        List<Flight> flights = getSegmentFlights(index);
        int min = 0;
        int max = 0;
        // The layover before each flight after the first is its delay.
        for (int i = 1; i < flights.size(); i++) {
            int delay = flights.get(i).getDelay();
            min = i == 1 ? delay : Math.min(min, delay);
            max = Math.max(max, delay);
        }
        Map<String, Integer> result = new HashMap<>();
        result.put("min", min);
        result.put("max", max);
        return result;
    }

    /**
     * Adds to airportsMap every departure and arrival airport of this proposal that it lacks and
     * allAirports knows. The map passed in is changed and returned.
     */
    public Map<String, AirportData> addMissingAirportsToHashMap(Map<String, AirportData> airportsMap, Map<String, AirportData> allAirports) {
        if (allAirports == null) {
            return airportsMap;
        }
        for (Flight flight : getAllFlights()) {
            addIfMissing(airportsMap, allAirports, flight.getDeparture());
            addIfMissing(airportsMap, allAirports, flight.getArrival());
        }
        return airportsMap;
    }

    /**
     * Adds to airlinesMap every operating carrier and the validating carrier of this proposal
     * that it lacks and allAirlines knows. The map passed in is changed and returned.
     */
    public Map<String, AirlineData> addMissingAirlinesToHashMap(Map<String, AirlineData> airlinesMap, Map<String, AirlineData> allAirlines) {
        if (allAirlines == null) {
            return airlinesMap;
        }
        for (Flight flight : getAllFlights()) {
            addIfMissing(airlinesMap, allAirlines, flight.getOperatingCarrier());
        }
        addIfMissing(airlinesMap, allAirlines, validatingCarrier);
        return airlinesMap;
    }

    private static <T> void addIfMissing(Map<String, T> target, Map<String, T> source, String key) {
        if (key != null && !target.containsKey(key) && source.get(key) != null) {
            target.put(key, source.get(key));
        }
    }
}
