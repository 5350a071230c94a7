/*
 * Provides a pay-type filter for the filter library: one checkable row per FilterItem, a
 * select-all header showing the item count, and a titled container. The library reads rows by
 * position through getCount, getItem and isItemChecked, and gets views from getItemView,
 * getHeaderView and getContainer. Row clicks call observer.onChanged, while header clicks pass
 * their value to observer.onValueChanged. The observer is set through setObserver and can be
 * replaced at any time.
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
 * Pay-type filter over FilterItem items, held by reference, so count and rows track the
 * caller's list.
 */
public class PayTypeFilterAdapter extends ru.cyvatix.filter.adapter.FilterListAdapter {

    private final List<ru.cyvatix.filter.view.FilterItem> payTypes;
    private final boolean multiSelect;
    private final Context context;
    /**
     * Backing item for the header row. Its check state is refreshed on each header bind.
     */
    private final ru.cyvatix.filter.view.FilterItem selectAllItem;
    /**
     * The only field that changes after construction. Listeners read it when they fire, not when
     * they are created.
     */
    private ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer;

    public PayTypeFilterAdapter(Context context, List<ru.cyvatix.filter.view.FilterItem> payTypes, boolean multiSelect) {
        this.context = context;
        this.payTypes = payTypes;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.filter.view.FilterItem();
        selectAllItem.setChecked(isAllChecked());
        // Unlike the rows, the count in this label is fixed at construction. For example, 3 pay
        // types give the select_all string plus " (3)", even if the list later changes.
        selectAllItem.setName(context.getString(R.string.select_all) + " (" + Integer.toString(payTypes.size()) + ")");
    }

    @Override
    public View getItemView(View convertView, ViewGroup container, int position) {
        // Views are built only when there is no view to recycle. The listener attached here stays
        // with the view for its whole life.
        if (convertView == null) {
            convertView = new ru.cyvatix.filter.view.FilterItemView(context);
            ((ru.cyvatix.filter.view.FilterItemView) convertView).setOnClickListener(new ru.cyvatix.filter.listener.ActionListener() {
                @Override
                public void onAction() {
                    // observer is assigned later through setObserver(observer) and may be null at click
                    // time.
                    if (observer != null) {
                        observer.onChanged();
                    }
                }
            });
        }
        // The list is typed as FilterItem, so this cast cannot fail for a position in range.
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

        // Re-read from isAllChecked() on each bind rather than reusing the constructor's value.
        selectAllItem.setChecked(isAllChecked());
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.filter.view.SelectAllFilterView) convertView).setText(selectAllItem.getName());
        return convertView;
    }

    public Object getItem(int position) {
        return payTypes.get(position);
    }

    @Override
    public Boolean isItemChecked(int position) {
        return payTypes.get(position).getChecked();
    }

    @Override
    public int getCount() {
        return payTypes.size();
    }

    @Override
    public ViewGroup getContainer(View convertView, ViewGroup container) {
        // Each call inflates a new title layout for container without attaching it. convertView is
        // ignored, and the title is the pay_type string.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.pay_type);
        return (ViewGroup) view;
    }

    @Override
    public void setObserver(ru.cyvatix.filter.adapter.FilterListAdapter.ChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public Boolean isExpandable() {
        // false: pay types form one flat list without sections.
        return false;
    }
}
