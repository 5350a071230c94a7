/*
 * Adapts a list of AirlineItem rows to the filter library's FilterListAdapter as a flat, checkable
 * list with a select-all header and a titled container. Each row is an AirlineFilterView that
 * shows a check state, a label and the airline's rating on a rating bar. The library reads rows by
 * position through getCount, getItem and isItemChecked, and asks for views through getItemView,
 * getHeaderView and getContainer. Clicks on rows and on the header are forwarded to the
 * ChangeObserver set through setObserver, which is the only state that changes after construction.
 */
package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.filter.AirlineItem;
import com.obnodex.android.ui.view.filters.airlines.AirlineFilterView;

import java.util.List;

public class AirlineFilterAdapter extends ru.cyvatix.filter.adapter.FilterListAdapter {

    /**
     * Kept by reference: every position-based method indexes straight into this list, so caller
     * edits show up on the next bind.
     */
    private final List<AirlineItem> airlines;
    private final boolean multiSelect;
    private final Context context;
    /**
     * Backing item for the header. Its checked flag is refreshed on each bind, while its name,
     * including the count, is fixed in the constructor.
     */
    private final ru.cyvatix.filter.view.FilterItem selectAllItem;
    private ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer;

    public AirlineFilterAdapter(Context context, List<AirlineItem> airlines, boolean multiSelect) {
        this.context = context;
        this.airlines = airlines;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.filter.view.FilterItem();
        selectAllItem.setChecked(isAllChecked());
        // The label is the select_all string plus the airline count at construction. For example,
        // 7 airlines give the select_all text followed by " (7)".
        selectAllItem.setName(context.getString(R.string.select_all) + " (" + Integer.toString(airlines.size())+ ")");
    }

    @Override
    public View getItemView(View convertView, ViewGroup container, int position) {
        // A new AirlineFilterView and its listener are created only when nothing is recycled.
        // Reused views keep this listener, which looks up the observer field each time it fires.
        if (convertView == null) {
            convertView = new AirlineFilterView(context);
            ((AirlineFilterView) convertView).setOnClickListener(new ru.cyvatix.filter.listener.ActionListener() {
                @Override
                public void onAction() {
                    // observer may still be null if a row is clicked before setObserver(observer) is called.
                    if (observer != null) {
                        observer.onChanged();
                    }
                }
            });
        }
        // The item is fetched again on every bind, so recycled views get both the rating and the
        // check text of the current position.
        AirlineItem filterItem = (AirlineItem) getItem(position);

        ((AirlineFilterView) convertView).getRatingBar().setRating(filterItem.getRating());
        ((ru.cyvatix.filter.view.FilterItemView) convertView).setCheckedText(filterItem);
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

        // Re-read from isAllChecked() on each bind instead of reusing the value from construction.
        selectAllItem.setChecked(isAllChecked());
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setText(selectAllItem.getName());
        return convertView;
    }

    public Object getItem(int position) {
        return airlines.get(position);
    }

    @Override
    public Boolean isItemChecked(int position) {
        return airlines.get(position).getChecked();
    }

    @Override
    public int getCount() {
        return airlines.size();
    }

    @Override
    public ViewGroup getContainer(View convertView, ViewGroup container) {
        // convertView is not used. A fresh title layout is inflated for container without
        // attaching it, and it is labelled with the airlines string.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.airlines);
        return (ViewGroup) view;
    }

    @Override
    public void setObserver(ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public Boolean isExpandable() {
        // false: the airline list is shown flat, without section positions or section header
        // views.
        return false;
    }
}
