/*
 * Orders proposals by their return departure value, ascending, so the proposal with the smaller
 * value sorts first.
 */
package com.obnodex.android.progressivesearch.model.sort;

import com.obnodex.android.progressivesearch.model.pojo.Proposal;

import java.util.Comparator;

public class ProposalDepartureOnReturnComparator implements Comparator<Proposal> {
    @Override
    public int compare(Proposal first, Proposal second) {
        return (int) (first.getReturnDeparture() - second.getReturnDeparture());
    }
}
