/*
 * Abstract source of views and checked state for an expandable filter group. Subclasses supply the
 * container, header and item views plus a count, and receive a ChangeObserver through which they
 * report changes back to the group.
 */
package ru.cyvatix.filter.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class FilterListAdapter {

    public View getFooterView(int position) {
        return null;
    }

    public List<Integer> getExpandedPositions() {
        return null;
    }

    public abstract Boolean isExpandable();

    public abstract View getItemView(View convertView, ViewGroup parent, int position);

    public abstract ViewGroup getContainer(View convertView, ViewGroup parent);

    public abstract View getHeaderView(View convertView, ViewGroup parent);

    public abstract int getCount();

    /**
     * Returns true when every position is checked, and also when getCount is zero.
     */
    public Boolean isAllChecked() {
        for (int i = 0; i < getCount(); i++) {
            if (!isItemChecked(i))
                return false;
        }

        return true;
    }

    public abstract Boolean isItemChecked(int i);

    public abstract void setObserver(ChangeObserver runnable);

    public interface ChangeObserver {
        void onChanged();

        void onValueChanged(Object value);
    }
}
