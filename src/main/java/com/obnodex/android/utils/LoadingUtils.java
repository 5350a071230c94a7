package com.obnodex.android.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.cyvatix.core.search.object.Flight;
import ru.cyvatix.core.search.object.Proposal;

/**
 * Result-list helpers of the search screens: the sort order the user chose last and the
 * sorting itself. The sort types are those of SortDialogFragment: 0 price, 1 departure,
 * 2 arrival, 3 departure on the way back, 4 arrival on the way back, 5 duration, 6 rating
 * (the constants of ProposalSorter).
 */
public class LoadingUtils {

    private static int sortType = ProposalSorter.SORT_BY_PRICE;

    /**
     * Called when a search has delivered its results. No loading indicator outlives the searching
     * screen in this version, so there is nothing left to hide.
     */
    public static void hide() {
    }

    /**
     * The sort type last applied by sortProposals; price order until then.
     */
    public static int getSortType() {
        return sortType;
    }

    /**
     * Sorts proposals in place and remembers type as the current order. withFilters compares the
     * prices the filters leave (totalWithFilters) instead of the best prices. A ticket without the
     * leg a time order needs (no way back on a one-way search) goes last; an unknown type means
     * price order.
     */
    public static void sortProposals(List<Proposal> proposals, int type, boolean withFilters) {
        sortType = type;
        if (proposals == null || proposals.isEmpty()) {
            return;
        }
        Comparator<Proposal> byPrice = (first, second) -> Long.compare(price(first, withFilters), price(second, withFilters));
        switch (type) {
            case ProposalSorter.SORT_BY_DEPARTURE:
                Collections.sort(proposals, (first, second) -> Long.compare(departure(first, 0), departure(second, 0)));
                break;
            case ProposalSorter.SORT_BY_ARRIVAL:
                Collections.sort(proposals, (first, second) -> Long.compare(arrival(first, 0), arrival(second, 0)));
                break;
            case ProposalSorter.SORT_BY_DEPARTURE_ON_RETURN:
                Collections.sort(proposals, (first, second) -> Long.compare(departure(first, 1), departure(second, 1)));
                break;
            case ProposalSorter.SORT_BY_ARRIVAL_ON_RETURN:
                Collections.sort(proposals, (first, second) -> Long.compare(arrival(first, 1), arrival(second, 1)));
                break;
            case ProposalSorter.SORT_BY_DURATION:
                Collections.sort(proposals, (first, second) -> Long.compare(duration(first), duration(second)));
                break;
            case ProposalSorter.SORT_BY_RATING:
                sortByRating(proposals, withFilters, byPrice);
                break;
            default:
                Collections.sort(proposals, byPrice);
                break;
        }
    }

    /**
     * Rates each ticket against the cheapest one: duration ratio times price ratio, so a ticket
     * twice as long for the same price rates 2. Lower ratings come first.
     */
    private static void sortByRating(List<Proposal> proposals, boolean withFilters, Comparator<Proposal> byPrice) {
        Collections.sort(proposals, byPrice);
        final Proposal reference = proposals.get(0);
        final double referencePrice = Math.max(1, price(reference, withFilters));
        final double referenceDuration = Math.max(1, duration(reference));
        Collections.sort(proposals, (first, second) -> Double.compare(
                duration(first) / referenceDuration * price(first, withFilters) / referencePrice,
                duration(second) / referenceDuration * price(second, withFilters) / referencePrice));
    }

    private static long price(Proposal proposal, boolean withFilters) {
        return withFilters ? proposal.getTotalWithFilters() : proposal.getBestPrice();
    }

    private static long duration(Proposal proposal) {
        Integer total = proposal.getTotalDuration();
        return total == null ? Long.MAX_VALUE : total;
    }

    private static long departure(Proposal proposal, int segment) {
        List<Flight> flights = flightsOf(proposal, segment);
        return flights == null ? Long.MAX_VALUE : flights.get(0).getLocalDepartureTimestamp();
    }

    private static long arrival(Proposal proposal, int segment) {
        List<Flight> flights = flightsOf(proposal, segment);
        return flights == null ? Long.MAX_VALUE : flights.get(flights.size() - 1).getLocalArrivalTimestamp();
    }

    private static List<Flight> flightsOf(Proposal proposal, int segment) {
        if (proposal.getSegments() == null || proposal.getSegments().size() <= segment) {
            return null;
        }
        List<Flight> flights = proposal.getSegmentFlights(segment);
        return flights == null || flights.isEmpty() ? null : flights;
    }
}
