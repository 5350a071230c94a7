package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;

import java.util.List;

/**
 * Pay-type filter over a_2 items, held by reference, so count and rows track the caller's list.
 */
public class PayTypeFilterAdapter extends ru.cyvatix.a.a.a_2 {

    private final List<ru.cyvatix.a.d.a_2> payTypes;
    private final boolean multiSelect;
    private final Context context;
    private final ru.cyvatix.a.d.a_2 selectAllItem;
    private ru.cyvatix.a.a.a_2.a_3 observer;

    public PayTypeFilterAdapter(Context context, List<ru.cyvatix.a.d.a_2> payTypes, boolean multiSelect) {
        this.context = context;
        this.payTypes = payTypes;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.a.d.a_2();
        // The count in the label is fixed at construction: 4 pay types give the select_all string
        // plus " (4)". Later list changes do not alter it.
        selectAllItem.a(d());
        selectAllItem.c(context.getString(R.string.select_all) + " (" + Integer.toString(payTypes.size()) + ")");
    }

    @Override
    public View a(View convertView, ViewGroup container, int position) {
        // The row view and its listener are created once per fresh view. Recycled views keep the
        // original listener.
        if (convertView == null) {
            convertView = new ru.cyvatix.a.d.b_2(context);
            ((ru.cyvatix.a.d.b_2) convertView).setOnClickListener(new ru.cyvatix.a.b.a_2() {
                @Override
                public void a() {
                    // observer is assigned later through a(observer) and may be null at click
                    // time.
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

        // Re-read from d() on each bind rather than reusing the constructor's value.
        selectAllItem.a(d());
        ((ru.cyvatix.a.d.d_2) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.a.d.d_2) convertView).setText(selectAllItem.e());
        return convertView;
    }

    public Object getItem(int position) {
        return payTypes.get(position);
    }

    @Override
    public Boolean b(int position) {
        return payTypes.get(position).f();
    }

    @Override
    public int a() {
        return payTypes.size();
    }

    @Override
    public ViewGroup b(View convertView, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated unattached (attachToRoot false) but with container's layout params.
        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.pay_type);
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
