/*
 * Shows which providers are being searched during a flight search. setData hides the progress bar
 * and reveals the provider list once a response with data arrives. The list gets a vertical
 * LinearLayoutManager at construction, and each non-empty response installs a fresh
 * SearchingProvidersAdapter built from it. show and hide fulfil SearchingStateView by toggling the
 * whole view.
 */
package com.obnodex.android.progressivesearch.view.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnodex.android.R
import com.obnodex.android.ViewIds
import com.obnodex.android.progressivesearch.adapter.SearchingProvidersAdapter
import com.obnodex.android.progressivesearch.model.pojo.SearchingProvidersResponse

/**
 * Custom view to show info about searching by providers during the flights search.
 */

class FlightSearchingInfoView(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SearchingStateView {

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_flight_searching_info, this, true)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.Id.rvFlightsSearchingInfo)
            ?.apply {
                layoutManager = LinearLayoutManager(this@FlightSearchingInfoView.context)
            }
    }

    fun setData(response: SearchingProvidersResponse?) {
        // Null or empty data returns early, leaving the progress bar as it is and any earlier
        // adapter untouched.
        if (response == null || response.data.isNullOrEmpty()) return

        showResults()

        // A new adapter replaces the old one on each call rather than updating it, so the list
        // reflects only the latest response.
        findViewById<RecyclerView>(ViewIds.Id.rvFlightsSearchingInfo)?.setAdapter(
            SearchingProvidersAdapter(
                response,
                context
            )
        )
    }

    private fun showResults() {
        findViewById<RecyclerView>(ViewIds.Id.rvFlightsSearchingInfo)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.Id.searchingProgress)?.visibility = View.GONE
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }

    // This view doesn't show the result count
    fun setSearchResultCount(value: Int?) {}

}
