/*
 * Builds an alliance filter for the filter library from a caller-supplied list, with one checkable
 * row per alliance, a select-all header and a titled container. The library reads rows by position
 * through getCount, getItem and isItemChecked, and gets views from getItemView, getHeaderView and
 * getContainer. Both row and header clicks go to the ChangeObserver stored by setObserver, and
 * they are dropped while it is null. The list is held by reference, so the rows follow the
 * caller's changes to it.
 */
package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;

import java.util.List;

/**
 * Alliance filter whose rows are FilterItem items, the same type as the select-all row.
 */
public class AllianceFilterAdapter extends ru.cyvatix.filter.adapter.FilterListAdapter {

    /**
     * The caller's list itself, not a copy. Filter position i is index i here.
     */
    private final List<ru.cyvatix.filter.view.FilterItem> alliances;
    private final boolean multiSelect;
    private final Context context;
    /**
     * Header backing item. Its check state is recomputed in getHeaderView, while its name is set
     * once below.
     */
    private final ru.cyvatix.filter.view.FilterItem selectAllItem;
    private ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer;

    public AllianceFilterAdapter(Context context, List<ru.cyvatix.filter.view.FilterItem> alliances, boolean multiSelect) {
        this.context = context;
        this.alliances = alliances;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.filter.view.FilterItem();
        selectAllItem.setChecked(isAllChecked());
        // Unlike the other filters, this label has no item count appended. It is just the
        // select_all_alliances string.
        selectAllItem.setName(context.getString(R.string.select_all_alliances));
    }

    @Override
    public View getItemView(View convertView, ViewGroup container, int position) {
        // The view and its listener are created only when there is no view to reuse. The listener
        // reads observer when it fires, so it still works if setObserver is called after the view
        // was made.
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
        // The list is typed as FilterItem, so this cast always succeeds for a valid position. An
        // index outside 0..getCount()-1 makes the list's get throw.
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

        // Refreshed from isAllChecked() on every bind instead of trusting the constructor's value.
        selectAllItem.setChecked(isAllChecked());
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setText(selectAllItem.getName());
        return convertView;
    }

    public Object getItem(int position) {
        return alliances.get(position);
    }

    @Override
    public Boolean isItemChecked(int position) {
        return alliances.get(position).getChecked();
    }

    @Override
    public int getCount() {
        return alliances.size();
    }

    @Override
    public ViewGroup getContainer(View convertView, ViewGroup container) {
        // Inflates a new title layout with the alliances label on every call and never reuses
        // convertView.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.alliances);
        return (ViewGroup) view;
    }

    @Override
    public void setObserver(ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public Boolean isExpandable() {
        // false: the alliances are not split into sections.
        return false;
    }
}
