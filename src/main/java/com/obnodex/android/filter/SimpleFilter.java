package com.obnodex.android.filter;

import android.content.Context;

/**
 * Filter for a one-way or round-trip search: the second segment of a proposal is the return.
 */
public class SimpleFilter extends ProposalFilter2 {

    public SimpleFilter(Context context) {
        super(context);
    }

    public SimpleFilter(Context context, SimpleFilter oldFilter) {
        super(context, oldFilter);
    }

    @Override
    public ProposalFilter copy(Context context) {
        return new SimpleFilter(context, this);
    }
}
