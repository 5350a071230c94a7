package com.obnodex.android.filter;

import android.content.Context;

import ru.cyvatix.core.search.object.Proposal;

/**
 * Filter for a multi-city search. Its second segment is just another leg, not a return, so the
 * return departure and arrival time filters accept every proposal.
 */
public class ComplexFilter extends ProposalFilter2 {

    public ComplexFilter(Context context) {
        super(context);
    }

    public ComplexFilter(Context context, ComplexFilter oldFilter) {
        super(context, oldFilter);
    }

    @Override
    public boolean matchesReturnDeparture(Proposal proposal) {
        return true;
    }

    @Override
    public boolean matchesReturnArrival(Proposal proposal) {
        return true;
    }

    @Override
    public ProposalFilter copy(Context context) {
        return new ComplexFilter(context, this);
    }
}
