/*
 * Adapts a list of AgencyItem rows to the filter library's FilterListAdapter as one flat,
 * checkable list with a select-all header and a titled container. The library reads rows by
 * position through getCount, getItem and isItemChecked, and asks for views through getItemView,
 * getHeaderView and getContainer. Clicks on rows and on the header are passed to the
 * ChangeObserver given to setObserver, which is the only field that changes after construction.
 * Until setObserver is called, clicks reach nobody. The list is kept by reference, so rows follow
 * any later edits the caller makes to it.
 */
package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.filter.AgencyItem;

import java.util.List;

public class AgencyFilterAdapter extends ru.cyvatix.filter.adapter.FilterListAdapter {

    /**
     * Held by reference, not copied: filter position i is index i of this list, and getItem,
     * isItemChecked and getCount all read it directly.
     */
    private final List<AgencyItem> agencies;
    private final boolean multiSelect;
    private final Context context;
    /**
     * Backing item for the header row. Its checked flag is rewritten on every header bind, but its
     * name is set only once, in the constructor.
     */
    private final ru.cyvatix.filter.view.FilterItem selectAllItem;
    private ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer;

    public AgencyFilterAdapter(Context context, List<AgencyItem> agencies, boolean multiSelect) {
        this.context = context;
        this.agencies = agencies;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.filter.view.FilterItem();
        selectAllItem.setChecked(isAllChecked());
        // The label is the select_all string followed by the list size at construction time. For
        // example, 12 agencies give the select_all text plus " (12)". The number is not updated if
        // the caller's list later grows or shrinks.
        selectAllItem.setName(context.getString(R.string.select_all) + " (" + Integer.toString(agencies.size()) + ")");
    }

    @Override
    public View getItemView(View convertView, ViewGroup container, int position) {
        // A view and its listener are built only when there is no view to recycle. A recycled view
        // keeps the listener attached here, and that listener reads the observer field at click
        // time, so a later setObserver still takes effect for it.
        if (convertView == null) {
            convertView = new ru.cyvatix.filter.view.FilterItemView(context);
            ((ru.cyvatix.filter.view.FilterItemView) convertView).setOnClickListener(new ru.cyvatix.filter.listener.ActionListener() {
                @Override
                public void onAction() {
                    if (observer != null) {
                        observer.onChanged();
                    }
                }
            });
        }
        // The row is rebound on every call, so a recycled view always shows this position's item
        // instead of whatever it showed before.
        ru.cyvatix.filter.view.FilterItem filterItem = (ru.cyvatix.filter.view.FilterItem) getItem(position);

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

        // Re-read from isAllChecked() on every bind, so the header does not show the value captured in the
        // constructor.
        selectAllItem.setChecked(isAllChecked());
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setText(selectAllItem.getName());
        return convertView;
    }

    public Object getItem(int position) {
        return agencies.get(position);
    }

    @Override
    public Boolean isItemChecked(int position) {
        return agencies.get(position).getChecked();
    }

    @Override
    public int getCount() {
        return agencies.size();
    }

    @Override
    public ViewGroup getContainer(View convertView, ViewGroup container) {
        // convertView is ignored. Each call inflates a new title layout for container without
        // attaching it, then sets the title to the agencies string.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.agencies);
        return (ViewGroup) view;
    }

    @Override
    public void setObserver(ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public Boolean isExpandable() {
        // Returning false means this list has no sections, and this class overrides neither
        // getExpandedPositions nor getFooterView.
        return false;
    }
}
