/*
 * Wraps another RecyclerView adapter and can add one extra footer row after its items. The footer
 * shows a custom message, a no-internet message or a loading state. A data observer registered on
 * the wrapped adapter passes full and range change notifications on to this adapter. Footer
 * handling depends on two things: view type 0 is reserved for the footer, and the footer, when
 * visible, is always the last position. Because the footer comes after the wrapped rows, wrapped
 * positions are used unchanged.
 */
package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.R;
import com.obnodex.android.ui.view.DestinationLocationView;
import com.obnodex.android.utils.Utils;

public class FooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * All non-footer work (creating, binding, view types, ids and counts) is delegated to this
     * adapter.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;
    private Context context;
    private String footerText;
    /**
     * Starts false, so by default the wrapper shows exactly the wrapped items.
     */
    private boolean footerVisible = false;

    public FooterWrapperAdapter(Context context, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        wrapped = adapter;
        this.context = context;
        // Only onChanged and onItemRangeChanged are relayed. Ranges pass through with the same
        // positions, because wrapped position i is also position i here.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                FooterWrapperAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                FooterWrapperAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    public void setFooterTextResource(int resource) {
        footerText = context.getResources().getString(resource);
    }

    public void setFooterText(String text) {
        footerText = text;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the footer. Any other type is shifted back down by one before being passed to
        // the wrapped adapter, which reverses the +1 added in getItemViewType.
        if (viewType == 0) {
            DestinationLocationView footerView = new DestinationLocationView(context);
            return new FooterViewHolder(footerView);
        }

        return wrapped.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The message options are checked in order. A set footerText wins, then the no-internet
        // resource if the device is offline, and otherwise the footer shows a disabled,
        // non-clickable loading state.
        if (isFooterPosition(position)) {
            if (footerText != null && isFooterWithMessage(position)) {
                ((FooterViewHolder) holder).footerView.setMessage(footerText);
            } else if (isFooterWithMessage(position) && !Utils.isOnline(context)) {
                ((FooterViewHolder) holder).footerView.setMessageResource(R.string.no_internet_connection_available);
            } else if (isFooterWithMessage(position)) {
                ((FooterViewHolder) holder).footerView.showLoading();
                ((FooterViewHolder) holder).footerView.restartLoading();
                ((FooterViewHolder) holder).footerView.setViewEnabled(false);
                ((FooterViewHolder) holder).footerView.setClickEnabled(false);
            }
        } else {
            wrapped.onBindViewHolder(holder, getWrappedPosition(position));
        }
    }

    // View type 0 is the footer; the wrapped adapter's view types are shifted up by one.
    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? 0 : wrapped.getItemViewType(getWrappedPosition(position)) + 1;
    }

    private boolean isFooterWithMessage(int position) {
        // True only for the last position, and only while the footer is visible. For example, with
        // 5 wrapped items and the footer visible, position 5 is the footer.
        return footerVisible && position == getItemCount() - 1;
    }

    public boolean isFooterPosition(int position) {
        return footerVisible && position == getItemCount() - 1;
    }

    @Override
    public long getItemId(int position) {
        // The footer gets the fixed id Integer.MAX_VALUE, while other rows keep the wrapped
        // adapter's ids.
        return isFooterPosition(position) ? Integer.MAX_VALUE : wrapped.getItemId(getWrappedPosition(position));
    }

    @Override
    public int getItemCount() {
        int count = wrapped.getItemCount();
        // Adds one row for the footer when it is visible. This extra row is what makes the
        // last-position checks above point at the footer.
        return footerVisible ? count + 1 : count;
    }

    /**
     * This only sets the flag. getItemCount and the footer checks read it on their next call.
     */
    public void setFooterVisible(boolean visible) { footerVisible = visible; }

    public int getWrappedPosition(int position) {
        // An identity mapping, because the footer sits after all wrapped rows and no rows are
        // inserted before them.
        return position;
    }

    /**
     * The holder keeps the DestinationLocationView directly, since the footer view is the item
     * view itself.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        DestinationLocationView footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerView = (DestinationLocationView) itemView;
        }
    }
}
