package com.obnodex.android.utils;

import com.obnodex.android.progressivesearch.model.pojo.Proposal;
import com.obnodex.android.progressivesearch.model.sort.ProposalArrivalOnReturnComparator;
import com.obnodex.android.progressivesearch.model.sort.ProposalDepartureComparator;
import com.obnodex.android.progressivesearch.model.sort.ProposalDepartureOnReturnComparator;
import com.obnodex.android.progressivesearch.model.sort.ProposalDurationComparator;
import com.obnodex.android.progressivesearch.model.sort.ProposalPriceComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts progressive search proposals in place. The sort types are those of SortDialogFragment:
 * 0 price, 1 departure, 2 arrival, 3 departure on the way back, 4 arrival on the way back,
 * 5 duration, 6 rating. sortType holds the user's choice for the current search.
 */
public class ProposalSorter {

    static final int SORT_BY_PRICE = 0;
    static final int SORT_BY_DEPARTURE = 1;
    static final int SORT_BY_ARRIVAL = 2;
    static final int SORT_BY_DEPARTURE_ON_RETURN = 3;
    static final int SORT_BY_ARRIVAL_ON_RETURN = 4;
    static final int SORT_BY_DURATION = 5;
    static final int SORT_BY_RATING = 6;

    public static int sortType = SORT_BY_PRICE;

    private ProposalSorter() {
    }

    /**
     * Back to price order, for a new search.
     */
    public static void reset() {
        sortType = SORT_BY_PRICE;
    }

    public static void sort(List<Proposal> proposals, boolean isComplex) {
        sort(proposals, sortType, isComplex);
    }

    /**
     * A null list is left as is. A complex (multi-city) search has no way back, so the two
     * return-leg orders fall back to price order there; so does an unknown type.
     */
    public static void sort(List<Proposal> proposals, int type, boolean isComplex) {
        if (proposals == null || proposals.isEmpty()) {
            return;
        }
        switch (type) {
            case SORT_BY_DEPARTURE:
                Collections.sort(proposals, new ProposalDepartureComparator());
                break;
            case SORT_BY_ARRIVAL:
                Collections.sort(proposals, (first, second) -> Long.compare(first.getArrival(), second.getArrival()));
                break;
            case SORT_BY_DEPARTURE_ON_RETURN:
                Collections.sort(proposals, isComplex ? new ProposalPriceComparator() : new ProposalDepartureOnReturnComparator());
                break;
            case SORT_BY_ARRIVAL_ON_RETURN:
                Collections.sort(proposals, isComplex ? new ProposalPriceComparator() : new ProposalArrivalOnReturnComparator());
                break;
            case SORT_BY_DURATION:
                Collections.sort(proposals, new ProposalDurationComparator());
                break;
            case SORT_BY_RATING:
                sortByRating(proposals);
                break;
            default:
                Collections.sort(proposals, new ProposalPriceComparator());
                break;
        }
    }

    /**
     * The rating compares each ticket with the cheapest one (see Proposal.getRating), so the list
     * is put in price order first and its head taken as the reference. Lower ratings come first.
     */
    private static void sortByRating(List<Proposal> proposals) {
        Collections.sort(proposals, new ProposalPriceComparator());
        final Proposal reference = proposals.get(0);
        Comparator<Proposal> byRating = (first, second) ->
                Double.compare(first.getRating(reference), second.getRating(reference));
        Collections.sort(proposals, byRating);
    }
}
