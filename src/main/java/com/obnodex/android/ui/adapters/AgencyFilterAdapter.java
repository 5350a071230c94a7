package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;
import com.obnodex.android.filter.AgencyItem;

import java.util.List;

/**
 * Filter adapter over agency items. The list is kept by reference, so the row count and rows
 * follow changes the caller makes to it.
 */
public class AgencyFilterAdapter extends ru.cyvatix.a.a.a_2 {

    private final List<AgencyItem> agencies;
    private final boolean multiSelect;
    private final Context context;
    private final ru.cyvatix.a.d.a_2 selectAllItem;
    private ru.cyvatix.a.a.a_2.a_3 observer;

    public AgencyFilterAdapter(Context context, List<AgencyItem> agencies, boolean multiSelect) {
        this.context = context;
        this.agencies = agencies;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.a.d.a_2();
        // The select-all label is built once: with 12 agencies it reads the select_all string
        // followed by " (12)". Agencies added later do not change the number.
        selectAllItem.a(d());
        selectAllItem.c(context.getString(R.string.select_all) + " (" + Integer.toString(agencies.size()) + ")");
    }

    @Override
    public View a(View convertView, ViewGroup container, int position) {
        // The row view and its click listener are created only when no view is recycled. A
        // recycled view keeps the listener it got when it was first built.
        if (convertView == null) {
            convertView = new ru.cyvatix.a.d.b_2(context);
            ((ru.cyvatix.a.d.b_2) convertView).setOnClickListener(new ru.cyvatix.a.b.a_2() {
                @Override
                public void a() {
                    // observer is set after construction, so it can still be null when a row is
                    // clicked.
                    if (observer != null) {
                        observer.a();
                    }
                }
            });
        }
        ru.cyvatix.a.d.a_2 filterItem = (ru.cyvatix.a.d.a_2) getItem(position);

        ((ru.cyvatix.a.d.b_2) convertView).setCheckedText(filterItem);
        return convertView;
    }

    @Override
    public View a(View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = new ru.cyvatix.a.d.d_2(context);

            ((ru.cyvatix.a.d.d_2) convertView).setOnClickListener(new ru.cyvatix.a.c.a_2() {
                @Override
                public void a(Object obj) {
                    if (observer != null) {
                        observer.a(obj);
                    }
                }
            });
        }

        // Re-read from d() on every bind, so the header does not show the value captured in the
        // constructor.
        selectAllItem.a(d());
        ((ru.cyvatix.a.d.d_2) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.a.d.d_2) convertView).setText(selectAllItem.e());
        return convertView;
    }

    public Object getItem(int position) {
        return agencies.get(position);
    }

    @Override
    public Boolean b(int position) {
        return agencies.get(position).f();
    }

    @Override
    public int a() {
        return agencies.size();
    }

    @Override
    public ViewGroup b(View convertView, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing container with attachToRoot false gives the title proper layout params without
        // attaching it.
        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.agencies);
        return (ViewGroup) view;
    }

    @Override
    public void a(ru.cyvatix.a.a.a_2.a_3 observer) {
        this.observer = observer;
    }

    @Override
    public Boolean b() {
        return false;
    }
}
