/*
 * Orders proposals by getDurationInMinutes, ascending, so the shorter duration sorts first.
 */
package com.obnodex.android.progressivesearch.model.sort;

import com.obnodex.android.progressivesearch.model.pojo.Proposal;

import java.util.Comparator;

public class ProposalDurationComparator implements Comparator<Proposal> {
    @Override
    public int compare(Proposal first, Proposal second) {
        return first.getDurationInMinutes() - second.getDurationInMinutes();
    }
}
