/*
 * Pairs a replaceable SearchFilterSet with a read-only, nullable list of segments.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.obnodex.android.progressivesearch.model.filters.SearchFilterSet

data class FilterData (
    var filtersSet : SearchFilterSet,
    val segments : List<Segment>?
)
