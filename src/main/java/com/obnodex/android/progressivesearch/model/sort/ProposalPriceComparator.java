/*
 * Orders proposals by current best price, ascending. Ties are broken by ticket duration and then
 * by departure time, both ascending.
 */
package com.obnodex.android.progressivesearch.model.sort;

import com.obnodex.android.progressivesearch.model.pojo.Proposal;

import java.util.Comparator;

public class ProposalPriceComparator implements Comparator<Proposal> {
    @Override
    public int compare(Proposal o1, Proposal o2) {
        // For example, two proposals both priced 120 fall through to duration. If both durations
        // are also 300, the one with the smaller departure time sorts first.
        if (o1.getCurrentBestPrice() == o2.getCurrentBestPrice()) {
            return compareDurations(o1, o2);
        }

        return (int) (o1.getCurrentBestPrice() - o2.getCurrentBestPrice());
    }

    private int compareDurations(Proposal o1, Proposal o2) {
        int firstDepartureDuration = o1.getTicketDuration();
        int secondDepartureDuration = o2.getTicketDuration();

        if (firstDepartureDuration == secondDepartureDuration) {
            return compareDepartureTime(o1, o2);
        }

        return firstDepartureDuration - secondDepartureDuration;
    }

    private int compareDepartureTime(Proposal o1, Proposal o2) {
        return (int) (getDepartureTime(o1) - getDepartureTime(o2));
    }

    private Long getDepartureTime(Proposal proposal) {
        return proposal.getDepartureTime();
    }
}
