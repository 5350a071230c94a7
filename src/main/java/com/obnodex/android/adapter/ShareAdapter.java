/*
 * Supplies a fixed list of three share targets, Facebook, Twitter and Instagram, to a list or grid
 * view. The useGrid flag picks the row layout, and each row's views are cached in an ItemHolder
 * stored as the view's tag.
 */
package com.obnodex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnodex.android.R;

public class ShareAdapter extends BaseAdapter {

    private boolean useGrid;
    private LayoutInflater inflater;

    public ShareAdapter(Context context, boolean useGrid) {
        this.inflater = LayoutInflater.from(context);
        this.useGrid = useGrid;
    }


    @Override
    public Object getItem(int position) {
        // Items have no model object; the position itself is returned, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        // A view is inflated only when none is offered for reuse. The layout chosen here depends
        // on useGrid, which is fixed for the adapter's lifetime, so reused views always match it.
        if (convertView == null) {
            if (useGrid) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }
            holder = new ItemHolder();
            holder.label = convertView.findViewById(R.id.text_view);
            holder.icon = convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        // Position 0 is Facebook, 1 is Twitter and 2 is Instagram; getCount returns 3, so no other
        // position is requested.
        switch (position) {
            case 2:
                holder.label.setText(R.string.instagram);
                holder.icon.setImageResource(R.drawable.ic_instagram);
                break;
            case 1:
                holder.label.setText(R.string.twitter);
                holder.icon.setImageResource(R.drawable.ic_twitter);
                break;
            case 0:
                holder.label.setText(R.string.facebook);
                holder.icon.setImageResource(R.drawable.ic_facebook);
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Must match the cases in getView; a position without a case would keep a reused view's
        // old label and icon, or the layout's defaults.
        return 3;
    }

    static class ItemHolder {
        TextView label;
        ImageView icon;
    }
}
