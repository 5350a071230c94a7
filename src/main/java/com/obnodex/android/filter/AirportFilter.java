/*
 * Groups every airport in a search's proposals into outward, inward and stop-over lists of
 * checkable items, and says for each airport whether flights through it pass. setAirports fills
 * the lists, sortAirports orders them by name, and the copy constructor duplicates each item so
 * that a copy can be edited on its own. matches looks an airport up across all three lists;
 * isActive and reset walk all of them.
 */
package com.obnodex.android.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.AirportData;
import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.filter.view.FilterItem;

/**
 * Filters flights by the airports they use, in three groups: outward (where the trip starts,
 * and where its last segment lands), inward (where the first segment lands, and where the last
 * segment starts) and stop-over (all others). Active while any airport is unchecked.
 */
public class AirportFilter implements Serializable {

    /**
     * Each airport code sits in at most one of these lists, because setAirports places each code
     * once.
     */
    private final List<AirportItem> outwardAirports = new ArrayList<>();
    private final List<AirportItem> inwardAirports = new ArrayList<>();
    private final List<AirportItem> stopOverAirports = new ArrayList<>();

    public AirportFilter() {
    }

    public AirportFilter(AirportFilter other) {
        copyItems(other.outwardAirports, outwardAirports);
        copyItems(other.inwardAirports, inwardAirports);
        copyItems(other.stopOverAirports, stopOverAirports);
    }

    private static void copyItems(List<AirportItem> from, List<AirportItem> to) {
        for (AirportItem item : from) {
            to.add(new AirportItem(item));
        }
    }

    /**
     * Sorts every airport of the proposals into the three groups; airportsData gives names,
     * countries and ratings (an airport missing there is named by its code).
     */
    public void setAirports(Map<String, AirportData> airportsData, List<Proposal> proposals) {
        outwardAirports.clear();
        inwardAirports.clear();
        stopOverAirports.clear();
        // Codes are gathered here before any items are built; addOnce keeps each one unique and
        // skips null codes.
        List<String> outward = new ArrayList<>();
        List<String> inward = new ArrayList<>();
        List<String> all = new ArrayList<>();
        if (proposals != null) {
            for (Proposal proposal : proposals) {
                int segments = proposal.getSegments().size();
                for (int i = 0; i < segments; i++) {
                    List<Flight> flights = proposal.getSegmentFlights(i);
                    // A segment with no flights adds no airports and marks none as outward or
                    // inward.
                    if (flights.isEmpty()) {
                        continue;
                    }
                    String first = flights.get(0).getDeparture();
                    String last = flights.get(flights.size() - 1).getArrival();
                    // Only the first and last segments feed the two groups, and with a single
                    // segment only this first branch runs. Round trip MOW to LED and back: segment
                    // 0 gives outward MOW and inward LED, segment 1 gives inward LED and outward
                    // MOW, and a change in HEL falls to stop-over.
                    if (i == 0) {
                        addOnce(outward, first);
                        addOnce(inward, last);
                    } else if (i == segments - 1) {
                        addOnce(inward, first);
                        addOnce(outward, last);
                    }
                    for (Flight flight : flights) {
                        addOnce(all, flight.getDeparture());
                        addOnce(all, flight.getArrival());
                    }
                }
            }
        }
        // Outward is tested first, so a code in both the outward and inward lists becomes an
        // outward item.
        for (String iata : all) {
            AirportItem item = createItem(iata, airportsData.get(iata));
            if (outward.contains(iata)) {
                outwardAirports.add(item);
            } else if (inward.contains(iata)) {
                inwardAirports.add(item);
            } else {
                stopOverAirports.add(item);
            }
        }
    }

    private static void addOnce(List<String> list, String iata) {
        if (iata != null && !list.contains(iata)) {
            list.add(iata);
        }
    }

    private static AirportItem createItem(String iata, AirportData data) {
        if (data == null) {
            // For an unknown airport, the code doubles as the name, the country is empty and the
            // rating is 0.
            return new AirportItem(iata, iata, "", 0f);
        }
        String name = data.getName() == null ? iata : data.getName();
        String country = data.getCountry() == null ? "" : data.getCountry();
        return new AirportItem(iata, name, country, data.getAverageRate().floatValue());
    }

    public void sortAirports() {
        Collections.sort(outwardAirports, FilterItem.NAME_COMPARATOR);
        Collections.sort(inwardAirports, FilterItem.NAME_COMPARATOR);
        Collections.sort(stopOverAirports, FilterItem.NAME_COMPARATOR);
    }

    public boolean isActive() {
        return hasUnchecked(outwardAirports) || hasUnchecked(inwardAirports) || hasUnchecked(stopOverAirports);
    }

    private static boolean hasUnchecked(List<AirportItem> items) {
        for (AirportItem item : items) {
            // A null check state counts as unchecked, so such an item makes the filter active.
            if (!Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An airport without an item is accepted.
     */
    public boolean matches(String iata) {
        AirportItem item = find(iata);
        // A null check state here rejects the airport, in line with how isActive counts it.
        return item == null || Boolean.TRUE.equals(item.getChecked());
    }

    private AirportItem find(String iata) {
        AirportItem item = findIn(outwardAirports, iata);
        if (item == null) {
            item = findIn(inwardAirports, iata);
        }
        if (item == null) {
            item = findIn(stopOverAirports, iata);
        }
        return item;
    }

    private static AirportItem findIn(List<AirportItem> items, String iata) {
        for (AirportItem item : items) {
            // Item codes are never null, because addOnce skips null codes, so a null argument
            // finds no item and matches accepts it.
            if (item.getIata().equals(iata)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Checks every item in all three lists; the lists themselves stay as setAirports built them.
     */
    public void reset() {
        for (AirportItem item : outwardAirports) {
            item.setChecked(true);
        }
        for (AirportItem item : inwardAirports) {
            item.setChecked(true);
        }
        for (AirportItem item : stopOverAirports) {
            item.setChecked(true);
        }
    }
}
