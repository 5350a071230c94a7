/*
 * Callbacks a progressive flight search uses to report result counts, filters, progress, partial
 * and final proposal batches, cancellation and errors.
 */
package com.obnodex.android.progressivesearch.model

import com.obnodex.android.progressivesearch.model.pojo.FilterData
import com.obnodex.android.progressivesearch.model.pojo.ProposalsData

interface FlightSearchListener {
    fun onResultsCountUpdated(count: Int)
    fun onFilterCreated(filterData: FilterData)
    fun onSearchPartReceived(proposalsData: ProposalsData)
    fun onComplete(proposalsData: ProposalsData)
    fun onCancelled()
    fun onError(error: SearchError)
    fun onProgressUpdated(progress: Int)
}
