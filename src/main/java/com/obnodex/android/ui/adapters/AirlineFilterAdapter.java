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

/**
 * Filter adapter over airline items, kept by reference, so count and rows follow the caller's
 * list.
 */
public class AirlineFilterAdapter extends ru.cyvatix.a.a.a_2 {

    private final List<AirlineItem> airlines;
    private final boolean multiSelect;
    private final Context context;
    private final ru.cyvatix.a.d.a_2 selectAllItem;
    private ru.cyvatix.a.a.a_2.a_3 observer;

    public AirlineFilterAdapter(Context context, List<AirlineItem> airlines, boolean multiSelect) {
        this.context = context;
        this.airlines = airlines;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.a.d.a_2();
        // The label count is fixed here: 7 airlines give the select_all string plus " (7)". The
        // number does not follow later list changes.
        selectAllItem.a(d());
        selectAllItem.c(context.getString(R.string.select_all) + " (" + Integer.toString(airlines.size())+ ")");
    }

    @Override
    public View a(View convertView, ViewGroup container, int position) {
        // View and click listener are created only for a fresh row. Recycled rows keep their
        // original listener.
        if (convertView == null) {
            convertView = new AirlineFilterView(context);
            ((AirlineFilterView) convertView).setOnClickListener(new ru.cyvatix.a.b.a_2() {
                @Override
                public void a() {
                    // observer may still be null if a row is clicked before a(observer) is called.
                    if (observer != null) {
                        observer.a();
                    }
                }
            });
        }
        // The rating is set on every bind because a recycled view still shows the previous
        // airline's rating.
        AirlineItem filterItem = (AirlineItem) getItem(position);

        ((AirlineFilterView) convertView).getRatingBar().setRating(filterItem.getRating());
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

        // Re-read from d() on each bind instead of reusing the value from construction.
        selectAllItem.a(d());
        ((ru.cyvatix.a.d.d_2) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.a.d.d_2) convertView).setText(selectAllItem.e());
        return convertView;
    }

    public Object getItem(int position) {
        return airlines.get(position);
    }

    @Override
    public Boolean b(int position) {
        return airlines.get(position).f();
    }

    @Override
    public int a() {
        return airlines.size();
    }

    @Override
    public ViewGroup b(View convertView, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the title gets container's layout params but is returned
        // unattached.
        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.airlines);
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
