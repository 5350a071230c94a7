package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnodex.android.R;

import java.util.List;

/**
 * Alliance filter whose rows are a_2 items, the same type as the select-all row.
 */
public class AllianceFilterAdapter extends ru.cyvatix.a.a.a_2 {

    private final List<ru.cyvatix.a.d.a_2> alliances;
    private final boolean multiSelect;
    private final Context context;
    private final ru.cyvatix.a.d.a_2 selectAllItem;
    private ru.cyvatix.a.a.a_2.a_3 observer;

    public AllianceFilterAdapter(Context context, List<ru.cyvatix.a.d.a_2> alliances, boolean multiSelect) {
        this.context = context;
        this.alliances = alliances;
        this.multiSelect = multiSelect;
        selectAllItem = new ru.cyvatix.a.d.a_2();
        // Unlike the other filter adapters, the label uses select_all_alliances and shows no item
        // count.
        selectAllItem.a(d());
        selectAllItem.c(context.getString(R.string.select_all_alliances));
    }

    @Override
    public View a(View convertView, ViewGroup container, int position) {
        // The view and click listener are made only when nothing is recycled. A reused row keeps
        // its first listener.
        if (convertView == null) {
            convertView = new ru.cyvatix.a.d.b_2(context);
            ((ru.cyvatix.a.d.b_2) convertView).setOnClickListener(new ru.cyvatix.a.b.a_2() {
                @Override
                public void a() {
                    // The observer can be unset when a click arrives, so the null check is
                    // required.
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

        // Refreshed from d() on every bind instead of trusting the constructor's value.
        selectAllItem.a(d());
        ((ru.cyvatix.a.d.d_2) convertView).setCheckedText(selectAllItem);
        ((ru.cyvatix.a.d.d_2) convertView).setText(selectAllItem.e());
        return convertView;
    }

    public Object getItem(int position) {
        return alliances.get(position);
    }

    @Override
    public Boolean b(int position) {
        return alliances.get(position).f();
    }

    @Override
    public int a() {
        return alliances.size();
    }

    @Override
    public ViewGroup b(View convertView, ViewGroup container) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot false: the title takes container's layout params but stays unattached.
        View view = inflater.inflate(R.layout.expanded_listview_title, container, false);
        ((TextView) view.findViewById(R.id.txtv_airports_view_list_title)).setText(R.string.alliances);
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
