/*
 * Keeps one shared filter set for flight search proposals and filters a FlightSearchData either at
 * once (initAndGet) or on a single background thread (filterSearchData). Background results return
 * through a Handler as an EndRunnable, which calls the stored listener. Both paths go through
 * applyFilterAndInit, which filters and then fills in each proposal's best price and agencies. The
 * instance, filter set, pool, handler and listener are all shared by every caller of getInstance.
 */
package com.obnodex.android.progressivesearch.model.filters.manager;

import android.os.Handler;

import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet;
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData;
import com.obnodex.android.progressivesearch.model.pojo.Proposal;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FiltersManager {

    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static FiltersManager instance;

    private SearchFilterSet filtersSet;

    private ExecutorService pool;
    private Handler mHandler;

    private OnFilterResultListener mOnFilterResultsListener;

    public static FiltersManager getInstance() {
        if (instance == null) {
            instance = new FiltersManager();
        }
        return instance;
    }

    public void setFiltersSet(SearchFilterSet filters) {
        this.filtersSet = filters;
    }

    public void resetFilterSet() {
        filtersSet = null;
    }

    /**
     * Tasks run one at a time on the pool's single thread, so overlapping calls finish in the
     * order they were made. This path filters with the filterSet argument, not the stored
     * filtersSet.
     */
    public void filterSearchData(final SearchFilterSet filterSet, final boolean resetFilters,
                                 final FlightSearchData data, OnFilterResultListener listener) {
        // Replaces any earlier listener, and EndRunnable reads this field only when it runs, so a
        // result still pending goes to the most recently set listener.
        mOnFilterResultsListener = listener;

        createPoolAndHandler();

        pool.submit(() -> {
            if (resetFilters) {
                filterSet.clearFilters();
            }

            List<Proposal> filteredTickets = applyFilterAndInit(filterSet, data);

            mHandler.post(new EndRunnable(filteredTickets));
        });
    }

    private void createPoolAndHandler() {
        if (pool == null) {
            pool = Executors.newSingleThreadExecutor();
        }
        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // Looper thread, and every later result is posted back to that thread.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    public SearchFilterSet getFiltersSet() {
        return filtersSet;
    }

    public List<Proposal> initAndGet(FlightSearchData data) {
        List<Proposal> filteredProposals = null;
        // With no proposals this returns null and leaves filtersSet as it was.
        if (data.getProposals() != null) {
            boolean shouldClearFilters = false;
            // An existing set keeps its selections and only gets new bounds from data. A new set
            // is cleared only after initMinAndMaxValues has run.
            if (filtersSet == null) {
                shouldClearFilters = true;
                filtersSet = new SearchFilterSet();
            }
            filtersSet.initMinAndMaxValues(data);

            if (shouldClearFilters) {
                filtersSet.clearFilters();
            }

            filteredProposals = applyFilterAndInit(filtersSet, data);
        }

        return filteredProposals;
    }

    private List<Proposal> applyFilterAndInit(SearchFilterSet filterSet, FlightSearchData data) {
        List<Proposal> filteredTickets = filterSet.applyFilters(data);

        // Each returned proposal is changed in place.
        for (Proposal proposal : filteredTickets) {
            proposal.calculateBestPriceForFilter();
            proposal.initAgencies(data.getGatesInfo());
        }

        return filteredTickets;
    }

    public interface OnFilterResultListener {
        void onFilteringFinished(List<Proposal> filteredProposals);
    }

    public class EndRunnable implements Runnable {
        private List<Proposal> filteredTickets;

        EndRunnable(List<Proposal> filteredTickets) {
            this.filteredTickets = filteredTickets;
        }

        @Override
        public void run() {
            if (mOnFilterResultsListener != null) {
                mOnFilterResultsListener.onFilteringFinished(filteredTickets);
            }
        }
    }
}
