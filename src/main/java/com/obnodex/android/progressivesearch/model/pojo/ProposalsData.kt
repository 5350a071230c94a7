/*
 * Pairs a nullable proposal list with its flight search data; clear() nulls only the proposals.
 */
package com.obnodex.android.progressivesearch.model.pojo

data class ProposalsData(var proposals: List<Proposal>?,
                         val flightSearchData: FlightSearchData
) {
    fun clear() {
        proposals = null
    }
}
