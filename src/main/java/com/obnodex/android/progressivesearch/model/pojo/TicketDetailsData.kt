/*
 * Groups one proposal with its flight search data and search form data.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.obnodex.android.ui.search.SearchFormData

data class TicketDetailsData(
    val proposal: Proposal,
    val flightSearchData: FlightSearchData,
    val searchFormData: SearchFormData
)
