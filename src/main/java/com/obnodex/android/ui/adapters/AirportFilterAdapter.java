/*
 * Merges three airport lists (outward, inward and stop-over) into one checkable filter list for
 * the filter library, split into titled sections. The constructor joins the lists in that fixed
 * order and records, in sectionTitles, the start offset of each section together with its title.
 * getExpandedPositions and getFooterView later hand these offsets and titles back to the library.
 * Each row shows the airport's check state, rating, IATA code, name, and a city-and-country line
 * looked up in the CyvatixSDK search data. Clicks on rows and on the select-all header go to the
 * ChangeObserver set through setObserver.
 */
package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.filter.AirportItem;
import com.obnodex.android.ui.view.filters.airports.AirportFilterView;
import com.obnodex.android.ui.view.filters.airports.AirportSectionHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.object.AirportData;

public class AirportFilterAdapter extends ru.cyvatix.filter.adapter.FilterListAdapter {

    /**
     * A new list owned by this adapter: outward items first, then inward, then stop-over. Later
     * edits to the caller's three lists do not reach it.
     */
    private final List<AirportItem> airports;
    /**
     * Maps the first flat position of each section to that section's title text.
     */
    private final Map<Integer, String> sectionTitles;
    private final boolean multiSelect;
    private final Context context;
    private final ru.cyvatix.filter.view.FilterItem selectAllItem;
    private ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer;

    public AirportFilterAdapter(Context context, List<AirportItem> outward, List<AirportItem> inward,
                                List<AirportItem> stopOver, boolean multiSelect) {
        this.context = context;
        airports = new ArrayList<>();
        sectionTitles = new HashMap<>();
        // An empty outward list adds no section key. The key is the current size of the merged
        // list, which is 0 at this point.
        if (!outward.isEmpty()) {
            sectionTitles.put(airports.size(), outward.get(0).getName());
        }
        airports.addAll(outward);
        if(!inward.isEmpty()) {
            // The inward title is taken from the first inward item's name. For example, with 3
            // outward items it is stored under key 3.
            sectionTitles.put(airports.size(), inward.get(0).getName());
        }
        airports.addAll(inward);

        // Added even when stopOver is empty. In that case its key equals the total size and points
        // one past the last row. Example: 3 outward, 2 inward and 4 stop-over items give keys 0, 3
        // and 5 for 9 rows.
        sectionTitles.put(airports.size(), context.getResources().getString(R.string.stop_over));
        airports.addAll(stopOver);
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.filter.view.FilterItem();
        selectAllItem.setChecked(isAllChecked());
        // The count comes from the three input lists, which matches airports.size() at
        // construction. With 3, 2 and 4 items the label ends in " (9)".
        selectAllItem.setName(context.getString(R.string.select_all) + " (" + Integer.toString(outward.size() + inward.size() + stopOver.size()) + ")");
    }

    @Override
    public View getItemView(View convertView, ViewGroup container, int position) {
        if (convertView == null) {
            convertView = new AirportFilterView(context);
            ((ru.cyvatix.filter.view.FilterItemView) convertView).setOnClickListener(new ru.cyvatix.filter.listener.ActionListener() {
                @Override
                public void onAction() {
                    if (observer != null) {
                        observer.onChanged();
                    }
                }
            });
        }
        // Every field of the row is rewritten on each bind, so a recycled AirportFilterView
        // carries nothing over from its previous position.
        AirportItem filterItem = (AirportItem) getItem(position);
        AirportFilterView airportView = (AirportFilterView) convertView;
        airportView.setCheckedText(filterItem);
        airportView.setRating(filterItem.getRating());
        airportView.setIata(filterItem.getIata());
        airportView.setAirportName(filterItem.getName());
        // The global search data's airport map is queried by this row's IATA code and its value is
        // cast to AirportData.
        AirportData city = (AirportData) CyvatixSDK.getInstance().getSearchData().getAirports().get(filterItem.getIata());
        // When there is no entry for the code, the city line uses the airport's own name instead
        // of a city name, still followed by the country.
        if(city == null){
            airportView.setCityText(filterItem.getName() + ", "+filterItem.getCountry());
        } else {
            airportView.setCityText(city.getName() + ", "+filterItem.getCountry());
        }

        return convertView;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = new ru.cyvatix.filter.view.SelectAllFilterView(context);

            ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setOnClickListener(new ru.cyvatix.filter.callback.ValueListener() {
                @Override
                public void onValue(Object obj) {
                    if (observer != null) {
                        observer.onValueChanged(obj);
                    }
                }
            });
        }

        // Re-read from isAllChecked() on each bind rather than kept from the constructor.
        selectAllItem.setChecked(isAllChecked());
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setText(selectAllItem.getName());
        return convertView;
    }

    public Object getItem(int position) {
        return airports.get(position);
    }

    @Override
    public Boolean isItemChecked(int position) {
        return airports.get(position).getChecked();
    }

    @Override
    public int getCount() {
        return airports.size();
    }

    @Override
    public ViewGroup getContainer(View convertView, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.airports);
        return (ViewGroup) view;
    }

    @Override
    public void setObserver(ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public Boolean isExpandable() {
        // true makes the library ask for section positions and section views through the two
        // methods below.
        return true;
    }

    @Override
    public List<Integer> getExpandedPositions() {
        // A copy of the key set, so callers can change the returned list without touching
        // sectionTitles. A HashMap keeps no particular key order.
        return new ArrayList<>(sectionTitles.keySet());
    }

    /**
     * A new header view is built on every call. position must be one of the keys from getExpandedPositions(), or the
     * header text comes back null.
     */
    @Override
    public View getFooterView(int position) {
        AirportSectionHeaderView view = new AirportSectionHeaderView(context);
        view.setHeaderText(sectionTitles.get(position));
        return view;
    }
}
