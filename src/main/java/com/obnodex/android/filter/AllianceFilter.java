package com.obnodex.android.filter;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.search.object.AirlineData;
import ru.cyvatix.filter.view.FilterItem;

/**
 * Filters flights by the alliance of their operating airline. One item per alliance found among
 * the airlines; airlines in no alliance are always accepted. Active while any alliance is
 * unchecked.
 */
public class AllianceFilter implements Serializable {

    private final List<FilterItem> alliances = new ArrayList<>();

    public AllianceFilter(Context context) {
    }

    public AllianceFilter(Context context, AllianceFilter other) {
        for (FilterItem item : other.alliances) {
            alliances.add(new FilterItem(item));
        }
    }

    public void setAirlines(Map<String, AirlineData> airlinesData) {
        alliances.clear();
        List<String> names = new ArrayList<>();
        for (AirlineData airline : airlinesData.values()) {
            String alliance = airline == null ? null : airline.getAllianceName();
            if (alliance != null && alliance.length() != 0 && !names.contains(alliance)) {
                names.add(alliance);
                alliances.add(new FilterItem(alliance));
            }
        }
    }

    public void sortAlliances() {
        Collections.sort(alliances, FilterItem.NAME_COMPARATOR);
    }

    public boolean isActive() {
        for (FilterItem item : alliances) {
            if (!Boolean.TRUE.equals(item.getChecked())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty alliance name (no alliance) and an alliance without an item are accepted.
     */
    public boolean matches(String allianceName) {
        if (allianceName == null || allianceName.length() == 0) {
            return true;
        }
        for (FilterItem item : alliances) {
            if (allianceName.equals(item.getName())) {
                return Boolean.TRUE.equals(item.getChecked());
            }
        }
        return true;
    }

    public void reset() {
        for (FilterItem item : alliances) {
            item.setChecked(true);
        }
    }
}
