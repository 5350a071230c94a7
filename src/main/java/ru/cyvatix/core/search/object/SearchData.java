package ru.cyvatix.core.search.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search results: one part as the server sends it, or the parts merged so far. Collections a part
 * does not carry stay null, which is how a part holding only a search id (the end of the magic
 * fare parts) is recognised; call initEmptyCollections before merging into an instance.
 */
public class SearchData {
    @SerializedName("search_id")
    private String searchId;
    private String status;
    private List<Proposal> proposals;
    private Map<String, AirlineData> airlines;
    private Map<String, AirportData> airports;
    @SerializedName("gates_info")
    private Map<String, GateData> gatesInfo;
    private List<ResultsSegment> segments;

    private transient Map<String, Double> currencies;
    private transient long searchCompletionTime;
    private transient Long minPrice;

    public String getSearchId() {
        return searchId;
    }

    /**
     * "ready_to_display" marks the part after which the results are complete enough to show.
     */
    public String getStatus() {
        return status;
    }

    public List<Proposal> getProposals() {
        return proposals;
    }

    public Map<String, AirlineData> getAirlines() {
        return airlines;
    }

    public Map<String, AirportData> getAirports() {
        return airports;
    }

    public Map<String, GateData> getGatesInfo() {
        return gatesInfo;
    }

    public GateData getGateById(String gateId) {
        return gatesInfo == null ? null : gatesInfo.get(gateId);
    }

    public List<ResultsSegment> getSegments() {
        return segments;
    }

    /**
     * Roubles per unit of each currency, keyed by lowercase code.
     */
    public Map<String, Double> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Map<String, Double> currencies) {
        this.currencies = currencies;
    }

    public long getSearchCompletionTime() {
        return searchCompletionTime;
    }

    public void setSearchCompletionTime(long searchCompletionTime) {
        this.searchCompletionTime = searchCompletionTime;
    }

    /**
     * Lowest best price of the proposals, set by SearchDataValidator; null before validation.
     */
    public Long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * A search is complex when it has more than two segments, or two that are not the same route
     * there and back (A→B, B→A is a plain round trip; A→B, C→A is complex).
     */
    public boolean isComplexSearch() {
        if (segments == null || segments.size() < 2) {
            return false;
        }
        if (segments.size() > 2) {
            return true;
        }
        ResultsSegment first = segments.get(0);
        ResultsSegment second = segments.get(1);
        return !equal(first.getOrigin(), second.getDestination()) || !equal(second.getOrigin(), first.getDestination());
    }

    public void initEmptyCollections() {
        proposals = new ArrayList<>();
        airlines = new HashMap<>();
        airports = new HashMap<>();
        gatesInfo = new HashMap<>();
    }

    /**
     * Adds a part to this data. The first search id and the first non-empty segment list are
     * kept; gates are added; airlines and airports are added for codes not yet known. A proposal
     * whose sign is already present only adds its terms to the one present; others are
     * appended.
     */
    public void mergeSearchData(SearchData part) {
        if (part == null) {
            return;
        }
        if (searchId == null) {
            searchId = part.searchId;
        }
        if (part.gatesInfo != null && gatesInfo != null) {
            gatesInfo.putAll(part.gatesInfo);
        }
        if (part.airlines != null && airlines != null) {
            for (Map.Entry<String, AirlineData> airline : part.airlines.entrySet()) {
                if (!airlines.containsKey(airline.getKey())) {
                    airlines.put(airline.getKey(), airline.getValue());
                }
            }
        }
        if (part.airports != null && airports != null) {
            for (Map.Entry<String, AirportData> airport : part.airports.entrySet()) {
                if (!airports.containsKey(airport.getKey())) {
                    airports.put(airport.getKey(), airport.getValue());
                }
            }
        }
        if ((segments == null || segments.isEmpty()) && part.segments != null && !part.segments.isEmpty()) {
            segments = part.segments;
        }
        if (part.proposals != null && proposals != null) {
            for (Proposal proposal : part.proposals) {
                if (proposal == null) {
                    continue;
                }
                Proposal present = findBySign(proposal.getSign());
                if (present != null) {
                    present.getTerms().putAll(proposal.getTerms());
                } else {
                    proposals.add(proposal);
                }
            }
        }
    }

    /**
     * Seeds this (magic fare) data with what the main results know: search id, segments, airlines,
     * airports, and copies of the gates, so that changes to these gates leave the main results'
     * gates alone.
     */
    public void mergeMagicFareWithGatesCopy(SearchData correctData) {
        if (correctData == null) {
            return;
        }
        if (searchId == null) {
            searchId = correctData.searchId;
        }
        if (segments == null) {
            segments = correctData.segments;
        }
        if (correctData.gatesInfo != null && gatesInfo != null) {
            for (Map.Entry<String, GateData> gate : correctData.gatesInfo.entrySet()) {
                gatesInfo.put(gate.getKey(), gate.getValue() == null ? null : new GateData(gate.getValue()));
            }
        }
        if (correctData.airlines != null && airlines != null) {
            airlines.putAll(correctData.airlines);
        }
        if (correctData.airports != null && airports != null) {
            airports.putAll(correctData.airports);
        }
    }

    private Proposal findBySign(String sign) {
        if (sign == null || sign.length() == 0) {
            return null;
        }
        for (Proposal proposal : proposals) {
            if (sign.equals(proposal.getSign())) {
                return proposal;
            }
        }
        return null;
    }

    private static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
