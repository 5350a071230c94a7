package com.obnodex.android.filter;

import android.content.Context;

import java.util.List;

import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;

/**
 * A set of filters over the proposals of one search.
 */
public interface ProposalFilter {

    /**
     * Returns a new list with the proposals every active filter accepts. Filtering may lower a
     * proposal's total and filtered prices to the gates it keeps.
     */
    List<Proposal> filter(SearchData searchData);

    boolean isActive();

    /**
     * Makes every filter accept everything again, within the ranges last collected.
     */
    void reset();

    /**
     * Collects the bounds and choices (prices, times, airlines, gates, ...) from proposals.
     */
    void updateRanges(Context context, SearchData searchData, List<Proposal> proposals);

    /**
     * An independent copy, to be edited without changing this filter.
     */
    ProposalFilter copy(Context context);
}
