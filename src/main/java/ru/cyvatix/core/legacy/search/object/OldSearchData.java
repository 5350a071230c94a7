/*
 * Holds one parsed old search response: its search id, cache time, tickets, airline and airport
 * maps, gate list and currency rates, each set through its setter. getGateById scans the list that
 * getGatesInfo returns, and that list is created and stored on first read, so lookups also work
 * when no gates were set.
 */
package ru.cyvatix.core.legacy.search.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.GateData;

/**
 * Parsed old search response. Airline and airport maps start empty so that missing codes can be
 * added; search_cache_time is in minutes.
 */
public class OldSearchData {
    private SearchParamsAttributesData paramsAttributes;
    private String searchId;
    private Integer searchCacheTime;
    /**
     * No default, so getTickets returns null until setTickets is called.
     */
    private List<TicketData> tickets;
    private Map<String, AirlineData> airlines = new HashMap<>();
    private Map<String, AirportData> airports = new HashMap<>();
    private List<GateData> gatesInfo;
    /**
     * Null until setCurrencyRates is called.
     */
    private Map<String, Double> currencyRates;

    public void setParamsAttributes(SearchParamsAttributesData paramsAttributes) {
        this.paramsAttributes = paramsAttributes;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public Integer getSearchCacheTime() {
        return searchCacheTime;
    }

    public void setSearchCacheTime(Integer searchCacheTime) {
        this.searchCacheTime = searchCacheTime;
    }

    public List<TicketData> getTickets() {
        return tickets;
    }

    public void setTickets(List<TicketData> tickets) {
        this.tickets = tickets;
    }

    public Map<String, AirlineData> getAirlines() {
        return airlines;
    }

    public void setAirlines(Map<String, AirlineData> airlines) {
        // Passing null replaces the empty default, so getAirlines then returns null; the same
        // holds for setAirports.
        this.airlines = airlines;
    }

    public Map<String, AirportData> getAirports() {
        return airports;
    }

    public void setAirports(Map<String, AirportData> airports) {
        this.airports = airports;
    }

    /**
     * Never null, so an absent gates_info reads as empty.
     */
    public List<GateData> getGatesInfo() {
        if (gatesInfo == null) {
            // The new list is stored, so items added to the returned list stay in this object.
            gatesInfo = new ArrayList<>();
        }
        return gatesInfo;
    }

    public void setGatesInfo(List<GateData> gatesInfo) {
        this.gatesInfo = gatesInfo;
    }

    public Map<String, Double> getCurrencyRates() {
        return currencyRates;
    }

    public void setCurrencyRates(Map<String, Double> currencyRates) {
        this.currencyRates = currencyRates;
    }

    /**
     * Returns null when no gate has this id.
     */
    public GateData getGateById(String gateId) {
        // A linear scan in list order; with duplicate ids the first gate wins.
        for (GateData gate : getGatesInfo()) {
            // Gates without an id are skipped, and a null gateId matches none, since equals(null)
            // is false.
            if (gate.getId() != null && gate.getId().equals(gateId)) {
                return gate;
            }
        }
        return null;
    }
}
