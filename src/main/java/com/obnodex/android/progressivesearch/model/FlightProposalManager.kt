/*
 * Holds the ticket details for the current proposal as process-wide state. init replaces them with
 * a new TicketDetailsData built from the given proposal, search data and form, and clear sets them
 * back to null.
 */
package com.obnodex.android.progressivesearch.model

import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.model.pojo.TicketDetailsData
import com.obnodex.android.ui.search.SearchFormData

object FlightProposalManager {
    var ticketDetailsData: TicketDetailsData? = null
        private set

    fun init(proposal: Proposal, flightSearchData: FlightSearchData, searchFormData: SearchFormData) {
        ticketDetailsData = TicketDetailsData(proposal, flightSearchData, searchFormData)
    }

    fun clear() {
        ticketDetailsData = null
    }
}
