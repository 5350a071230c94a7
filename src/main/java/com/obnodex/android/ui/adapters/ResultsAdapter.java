/*
 * Shows search result Proposals in a RecyclerView as ResultsItemView cards, one per proposal. The
 * list is supplied at construction, can be replaced with updateResults and can be re-sorted in
 * place with sortResults, and both of these notify the view of a full data change. The withFilters
 * flag is fixed at construction and is passed to both binding and sorting. Clicks on a card are
 * reported to OnResultClickListener with the proposal and its position.
 */
package com.obnodex.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnodex.android.R;
import com.obnodex.android.ui.view.ResultsItemView;
import com.obnodex.android.utils.LoadingUtils;

import java.util.ArrayList;
import java.util.List;

import ru.cyvatix.core.search.object.Proposal;

public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The initial empty list is replaced by the constructor's argument, which can be null.
     * getItemCount and sortResults both allow for null.
     */
    private List<Proposal> results = new ArrayList<>();
    private OnResultClickListener listener;
    private boolean withFilters;

    public ResultsAdapter(Context context, List<Proposal> proposals, boolean withFilters) {
        // Only the application context is kept. Row layouts are inflated with the parent's context
        // instead.
        this.context = context.getApplicationContext();
        // Kept by reference, so sortResults reorders the caller's own list.
        this.results = proposals;
        this.withFilters = withFilters;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.result_item, viewGroup, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        bindResult((ResultViewHolder) viewHolder, i);
    }

    private void bindResult(ResultViewHolder viewHolder, final int i) {
        ResultsItemView view = viewHolder.resultView;

        // The proposal is bound with the adapter's withFilters flag. The alternative price then
        // comes from getTotalWithFilters, whatever the value of that flag.
        view.bindProposal(getItem(i), withFilters);

        view.setAlternativePrice(getItem(i).getTotalWithFilters());

        // A new listener is set on every bind. It captures the position i given to this bind and
        // looks up the item again when clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onClick(getItem(i), i);
                }
            }
        });

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.resultView.getLayoutParams();
        int itemMargin = (int) viewHolder.resultView.getContext().getResources().getDimension(R.dimen.search_results_item_margin);
        int bottomMargin = (int)viewHolder.resultView.getContext().getResources().getDimension(R.dimen.search_results_bottom_action_bar_height);

        // Only the last row gets extra bottom space, equal to the action-bar height dimension plus
        // the normal margin. For example, with an 8 px margin and a 56 px bar, its bottom margin
        // is 64 px and every other row gets 0. Both branches set margins because rows are
        // recycled.
        if (i == results.size() - 1) {
            lp.setMargins(itemMargin, itemMargin, itemMargin, bottomMargin + itemMargin);
        } else {
            lp.setMargins(itemMargin, itemMargin, itemMargin, 0);
        }
    }

    @Override
    public int getItemCount() {
        if (results != null) {
            return results.size();
        }
        return 0;
    }

    public Proposal getItem(int position) {
        return results.get(position);
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts in place with LoadingUtils.sortProposals, using this adapter's withFilters flag. It
     * then always redraws everything, even when results is null.
     */
    public void sortResults(int sortType) {
        if (results != null) {
            LoadingUtils.sortProposals(results, sortType, withFilters);
        }

        super.notifyDataSetChanged();
    }

    /**
     * Replaces the reference and then sorts, so new data always appears in sortType order and
     * triggers a single full refresh.
     */
    public void updateResults(List<Proposal> proposals, int sortType) {
        results = proposals;
        sortResults(sortType);
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        ResultsItemView resultView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            // The card is looked up by id inside the inflated result_item layout. It is not the
            // root view itself.
            resultView = (ResultsItemView) itemView.findViewById(R.id.cv_results_item);
        }
    }

    /**
     * The callback gets both the proposal and the position it was bound at.
     */
    public interface OnResultClickListener {
        void onClick(Proposal result, int position);
    }
}
