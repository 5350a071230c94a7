/*
 * Holds, for the whole process, the current proposal list and the active ProposalFilter, and
 * filters off the main thread on a lazily created cached thread pool. initAsync chooses
 * ComplexFilter or SimpleFilter from the search data, sets its ranges, resets it, filters, and
 * sorts with ProposalManager's comparator. It then posts InitCallback to the caller's thread.
 * filterAsync runs a given filter and posts the result through ResultsPoster to the most recently
 * registered FilteringCallback. proposals and searchFilter are written from pool threads and read
 * through plain getters.
 */
package com.obnodex.android.search.filter;

import android.content.Context;
import android.os.Handler;

import com.obnodex.android.filter.ComplexFilter;
import com.obnodex.android.filter.ProposalFilter;
import com.obnodex.android.filter.SimpleFilter;
import com.obnodex.android.managers.ProposalManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;

public class FilterManager {
    /**
     * The callback is read when run() executes, not when the filtering was submitted, so results
     * go to whichever callback was set last. With no callback, the results are dropped.
     */
    public class ResultsPoster implements Runnable {
        private List<Proposal> proposals;

        public ResultsPoster(List<Proposal> proposals) {
            this.proposals = proposals;
        }

        @Override
        public void run() {
            if (FilterManager.this.filteringCallback != null) {
                FilterManager.this.filteringCallback.onFilteringFinished(this.proposals);
            }
        }
    }

    /**
     * Created eagerly when the class initializes, so getInstance never returns null.
     */
    private static volatile FilterManager instance = new FilterManager();
    private FilteringCallback filteringCallback;
    private ExecutorService executor;
    /**
     * Handler() binds to the Looper of the thread constructing the singleton. The first use of
     * this class must therefore happen on a thread that has a Looper, and filter results are
     * posted there.
     */
    private Handler handler = new Handler();
    private List<Proposal> proposals;
    private ProposalFilter searchFilter;

    public interface FilteringCallback {
        void onFilteringFinished(List<Proposal> list);
    }

    public interface InitCallback {
        void onFilterInitialized();
    }

    public static FilterManager getInstance() {
        return instance;
    }

    public void setProposals(List<Proposal> proposals) {
        this.proposals = proposals;
    }

    public void setFilter(ProposalFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    public void filterAsync(final ProposalFilter filter, final SearchData searchData, FilteringCallback callback) {
        // Each call replaces the callback, so a still-running earlier filterAsync delivers its
        // results to this newer callback.
        this.filteringCallback = callback;
        ensureExecutor();
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                FilterManager.this.handler.post(new ResultsPoster(filter.filter(searchData)));
            }
        });
    }

    private void ensureExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newCachedThreadPool();
        }
    }

    public List<Proposal> getProposals() {
        return this.proposals;
    }

    public ProposalFilter getFilter() {
        return this.searchFilter;
    }

    public void initAsync(SearchData searchData, Context context, InitCallback callback) {
        ensureExecutor();
        // The raw list is exposed at once, so getProposals returns it until the background pass
        // swaps in the filtered, sorted list.
        this.proposals = searchData.getProposals();
        // Created on the caller's thread, so InitCallback runs on that thread rather than on the
        // pool.
        Handler handler = new Handler();
        this.executor.submit(() -> initInBackground(context, handler, callback, searchData));
    }

    private void initInBackground(Context context, Handler handler, InitCallback callback, SearchData searchData) {
        // Without a context no filter is built, but the callback is still posted so the caller
        // isn't left waiting.
        if (context == null) {
            handler.post(() -> notifyInitialized(callback));
            return;
        }
        // When the search data has no proposals, filter and list are left untouched, yet the
        // callback below still fires.
        if (searchData.getProposals() != null) {
            if (searchData.isComplexSearch()) {
                this.searchFilter = new ComplexFilter(context);
            } else {
                this.searchFilter = new SimpleFilter(context);
            }
            // Ranges are computed from the full proposal list before reset and before the first
            // filter pass.
            this.searchFilter.updateRanges(context, searchData, searchData.getProposals());
            this.searchFilter.reset();
            List<Proposal> proposals = this.searchFilter.filter(searchData);
            // Sorts the list returned by the filter in place before storing it as the current
            // proposals.
            Collections.sort(proposals, ProposalManager.getInstance().getComparator());
            this.proposals = proposals;
        }
        handler.post(() -> notifyInitializedIfSet(callback));
    }

    private static void notifyInitialized(InitCallback callback) {
        callback.onFilterInitialized();
    }

    private static void notifyInitializedIfSet(InitCallback callback) {
        if (callback != null) {
            callback.onFilterInitialized();
        }
    }
}
