package com.obnodex.android.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.filter.view.FilterItem;

/**
 * Filters proposals by their validating carrier (the airline that issues the ticket). Active
 * while any airline is unchecked.
 */
public class ValidatingCarrierFilter implements Serializable {

    private final List<AirlineItem> airlines = new ArrayList<>();

    public ValidatingCarrierFilter() {
    }

    public ValidatingCarrierFilter(ValidatingCarrierFilter other) {
        for (AirlineItem item : other.airlines) {
            airlines.add(new AirlineItem(item));
        }
    }

    /**
     * One checked item per airline code; the name falls back to the code when the airline has
     * no name.
     */
    public void setAirlines(Map<String, AirlineData> airlinesData) {
        airlines.clear();
        for (Map.Entry<String, AirlineData> airline : airlinesData.entrySet()) {
            AirlineData data = airline.getValue();
            String name = data == null || data.getName() == null ? airline.getKey() : data.getName();
            float rating = data == null ? 0f : data.getAverageRate().floatValue();
            airlines.add(new AirlineItem(airline.getKey(), name, rating));
        }
    }

    public List<AirlineItem> getAirlines() {
        return airlines;
    }

    public void sortCarriers() {
        Collections.sort(airlines, FilterItem.NAME_COMPARATOR);
    }

    public boolean isActive() {
        for (AirlineItem item : airlines) {
            if (!Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A carrier without an item (not in the airline data) is accepted.
     */
    public boolean matches(String carrier) {
        for (AirlineItem item : airlines) {
            if (item.getCode().equals(carrier)) {
                return Boolean.TRUE.equals(item.getChecked());
            }
        }
        return true;
    }

    public void reset() {
        for (AirlineItem item : airlines) {
            item.setChecked(true);
        }
    }
}
