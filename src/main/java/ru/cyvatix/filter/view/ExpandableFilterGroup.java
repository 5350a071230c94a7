/*
 * Vertical layout that shows a clickable header with, beneath it, a content container holding a
 * select-all view and one view per adapter position. setAdapter must be called first: it builds
 * the header and the content container, then registers a ChangeObserver. That observer either
 * pushes a select-all value to every item view or recomputes the select-all state after a single
 * item change. On the first build no item views exist, so they are created on the first expand,
 * when updateHeader finds none. Clicking the header toggles between expand and collapse, which
 * show or hide the content container and notify the ExpandListener.
 */
package ru.cyvatix.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.cyvatix.filter.R;
import ru.cyvatix.filter.adapter.FilterListAdapter;

public class ExpandableFilterGroup extends LinearLayout {

    public static final int ICON_UP = R.drawable.ic_filters_up;
    public static final int ICON_DOWN = R.drawable.ic_filters_down;

    public static final int COLLAPSED_COLOR = R.color.gray_A7A7A7;
    public static final int EXPANDED_COLOR = R.color.gray_A7A7A7;
    private ExpandListener expandListener;
    private ItemClickListener itemClickListener;
    private FilterListAdapter adapter;
    private View headerView;
    private View selectAllView;
    private boolean expanded;
    private ViewGroup contentContainer;
    private TextView titleView;
    private ImageView arrowView;

    /**
     * Item views in position order. The list stays empty until the first expand, and its size
     * tells setUpItems whether to create views or rebind them.
     */
    private List<View> itemViews = new ArrayList<>();

    public ExpandableFilterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = false;
        this.setOrientation(VERTICAL);
    }

    private void buildViews() {
        setUpHeader();
        setUpContent();
        // On a first build this list is empty, so only a repeated setAdapter call rebinds the
        // select-all and item views here.
        if (!itemViews.isEmpty()) {
            setUpSelectAll();
            setUpItems();
        }
        updateHeader();
    }

    private void setUpHeader() {
        if (headerView == null) {
            // Runs only while headerView is null. The returned layout must contain the title and
            // arrow views, because updateHeader uses them.
            headerView = adapter.getContainer(headerView, this);

            titleView = (TextView) headerView.findViewById(R.id.txtv_airports_view_list_title);
            arrowView = (ImageView) headerView.findViewById(R.id.img_airports_view_list_isopened);

            this.addView(headerView);

            // updateHeader runs after the toggle, so the arrow, the title colour and, on the first
            // expand, the items all reflect the new state.
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded) {
                        collapse();
                    } else {
                        expand();
                    }
                    updateHeader();
                }
            });
        }
    }

    private void setUpSelectAll() {
        if (selectAllView == null) {
            // The select-all view goes into the content container ahead of any item views that
            // setUpItems adds later.
            selectAllView = adapter.getHeaderView(selectAllView, contentContainer);
            contentContainer.addView(selectAllView);
        }else{
            // rebinds the existing view; the returned view is not kept
            adapter.getHeaderView(selectAllView, contentContainer);
        }
    }

    private void setUpContent() {
        if (contentContainer == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with attachToRoot false so that the inflated root itself is returned and
            // can be kept and added explicitly.
            View v = inflater.inflate(R.layout.expanded_listview_content, this, false);
            contentContainer = (ViewGroup) v;
            this.addView(contentContainer);
        }
    }

    public void setAdapter(FilterListAdapter adapter) {
        this.adapter = adapter;
        this.buildViews();
        this.adapter.setObserver(new FilterListAdapter.ChangeObserver() {
            @Override
            public void onValueChanged(Object value) {
                // The value must be a Boolean. Each item view and its FilterItem take it, and then
                // the click listener is told.
                for (View v: itemViews) {
                    ((FilterItemView) v).setChecked((Boolean) value);
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick();
                }
            }

            // Called after a single item changes. The select-all view becomes checked only if
            // every position is checked, and selectAllView must already exist, which holds once
            // the group has been expanded.
            @Override
            public void onChanged() {
                ((SelectAllFilterView) selectAllView).setChecked(areAllChecked());
                if (itemClickListener != null)
                    itemClickListener.onItemClick();
            }
        });
    }

    private void setUpItems() {
        // The first call creates and adds the views. Later calls rebind the existing views by
        // position and add views for positions beyond them.
        if (itemViews.size() == 0) {
            // In this branch itemViews never holds more than i entries at position i, so
            // convertView is always null here.
            for (int i = 0; i < adapter.getCount(); i++) {
                View currentView = adapter.getItemView(itemViews.size() > i ? itemViews.get(i) : null, this, i);
                if (!itemViews.contains(currentView)) {
                    itemViews.add(currentView);
                }
                // An adapter that returns true from isExpandable must override
                // getExpandedPositions, whose default is null. A position's footer view is added
                // just before its item view: with position 2 expanded, the order is item 0, item
                // 1, footer 2, item 2.
                if(adapter.isExpandable() && adapter.getExpandedPositions().contains(i)) {
                    contentContainer.addView(adapter.getFooterView(i));
                }
                contentContainer.addView(currentView);
            }
        }else{
            for (int i = 0; i < adapter.getCount(); i++) {
                // Worked case: with three existing views and a count of five, positions 0 to 2 are
                // rebound using their views as convertView, and positions 3 and 4 get null.
                View currentView = adapter.getItemView(itemViews.size() > i ? itemViews.get(i) : null, this, i);
                // For existing positions the returned view is dropped, so only changes made to the
                // passed convertView show. New positions are appended together with their footers.
                if (i >= itemViews.size()) {
                    itemViews.add(currentView);
                    if(adapter.isExpandable() && adapter.getExpandedPositions().contains(i)) {
                        contentContainer.addView(adapter.getFooterView(i));
                    }
                    contentContainer.addView(currentView);
                }
            }
        }
    }

    /**
     * Notifies the listener before showing the content but does not refresh the header; callers
     * other than the header click should follow with updateHeader.
     */
    public void expand() {
        if (expandListener != null) {
            expandListener.onExpand();
        }
        expanded = true;
        contentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same order as expand: listener first, then the container is hidden; the header is left as it
     * was.
     */
    public void collapse() {
        if (expandListener != null) {
            expandListener.onCollapse();
        }
        expanded = false;
        contentContainer.setVisibility(View.GONE);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Same check as FilterListAdapter.isAllChecked, and true for an empty adapter.
     */
    public Boolean areAllChecked() {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!adapter.isItemChecked(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Needs setAdapter to have run, because arrowView and titleView come from the header layout.
     */
    public void updateHeader() {
        if (expanded) {
            // item views are built lazily on first expand
            if (itemViews.size() == 0 && adapter.getCount() != 0) {
                setUpSelectAll();
                setUpItems();
            }
            arrowView.setImageResource(ICON_UP);
            titleView.setTextColor(ContextCompat.getColor(getContext(), COLLAPSED_COLOR));
        } else {
            arrowView.setImageResource(ICON_DOWN);
            titleView.setTextColor(ContextCompat.getColor(getContext(), EXPANDED_COLOR));
        }
    }

    interface ExpandListener {
        void onExpand();

        void onCollapse();
    }

    public interface ItemClickListener {
        void onItemClick();
    }
}
