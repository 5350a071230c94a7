/*
 * Shows a list of rows, each with a title, a body that expands and collapses, and an arrow button.
 * Expansion is tracked per position in expandedStates and written back from the expandable
 * layout's pre-open and pre-close callbacks, so a rebound row restores its state. Rows that carry
 * a url act as links instead: clicks on the title and the button go to the OnUrlClickListener
 * rather than toggling the body.
 */
package com.obnodex.android.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.Utils;
import com.obnodex.android.R;
import com.obnodex.android.adapter.model.FaqItem;

import java.util.List;

public class ExpandableRecyclerAdapter extends RecyclerView.Adapter<ExpandableRecyclerAdapter.ItemViewHolder> {

    /**
     * Parent context captured each time a holder is inflated; bindItem needs it for colours, so
     * binding relies on inflation having run first.
     */
    private Context context;
    /**
     * Expanded flag per adapter position, set to false for each item at construction; positions
     * added later read as false by default.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    private final List<FaqItem> items;
    /**
     * May be null, in which case clicks on url rows do nothing.
     */
    private OnUrlClickListener listener = null;

    public ExpandableRecyclerAdapter(final List<FaqItem> items, final OnUrlClickListener listener) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            expandedStates.append(i, false);
        }
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public interface OnUrlClickListener {
        void onItemWithUrlClicked(String url);
    }

    /**
     * viewType plays no part in the layout choice, so every row uses the same layout.
     */
    public ItemViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        context = parent.getContext();
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.recycler_view_list_row, parent, false));
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        final FaqItem item = items.get(position);

        // Holders are not recycled, so each row keeps its own listeners and expandable layout
        // rather than a reused holder carrying another position's.
        holder.setIsRecyclable(false);

        holder.titleView.setText(item.title);
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onTitleClick(item, holder, v);
            }
        });
        holder.bodyView.setText(item.body);

        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, item.rowColorRes));
        holder.expandableLayout.setInRecyclerView(true);
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, item.expandedColorRes));
        holder.expandableLayout.setInterpolator(item.interpolator);
        // Restores the stored expanded flag for this position.
        holder.expandableLayout.setExpanded(expandedStates.get(position));
        holder.expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                createRotationAnimator(holder.buttonView, 90f, 270f).start();
                // The state is recorded when opening starts, not when the animation ends, so a
                // rebind in the middle of the animation already sees the row as open.
                expandedStates.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotationAnimator(holder.buttonView, 270f, 90f).start();
                expandedStates.put(position, false);
            }
        });
        holder.buttonView.setRotation(expandedStates.get(position) ? 180f : 0f);
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onButtonClick(item, holder, v);
            }
        });

        // The final arrow rotation depends only on the url: 0 degrees for link rows and 90 for
        // expandable rows, replacing the value set from the expanded flag above.
        if (!TextUtils.isEmpty(item.url)) {
            holder.buttonView.setRotation(0f);
        } else {
            holder.buttonView.setRotation(90f);
        }
    }

    /**
     * Link rows report their url; other rows open or close the body, which fires the pre-open or
     * pre-close callback set in bindItem. onButtonClick applies the same rule to the arrow.
     */
    private void onTitleClick(FaqItem item, ItemViewHolder holder, View view) {
        if (!TextUtils.isEmpty(item.url)) {
            notifyUrlClicked(item.url);
        } else {
            toggleRow(holder.expandableLayout);
        }
    }


    private void onButtonClick(FaqItem item, ItemViewHolder holder, View view) {
        if (!TextUtils.isEmpty(item.url)) {
            notifyUrlClicked(item.url);
        } else {
            toggleRow(holder.expandableLayout);
        }
    }

    private void notifyUrlClicked(String url) {
        if (listener != null) {
            listener.onItemWithUrlClicked(url);
        }
    }

    private void toggleRow(ExpandableLayout layout) {
        layout.toggle();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Animates the target's "rotation" property from start to end degrees over 300 ms; opening
     * goes from 90 to 270 and closing goes back from 270 to 90.
     */
    public ObjectAnimator createRotationAnimator(final View target, final float start, final float end) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", start, end);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    /**
     * Looks up the title, body, arrow button and expandable layout once for each inflated row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView bodyView;
        public RelativeLayout buttonView;
        public ExpandableLinearLayout expandableLayout;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textView);
            bodyView = itemView.findViewById(R.id.body);
            buttonView = itemView.findViewById(R.id.button);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
        }
    }
}
