/*
 * Wraps a nullable flight list that defaults to empty, not null.
 */
package com.obnodex.android.progressivesearch.model.pojo

data class SegmentX(
    var flight: List<Flight>? = emptyList()
)
