/*
 * Pairs a nullable airport list with a boolean isRecentlySelected flag.
 */
package com.obnodex.android.airport.model

data class AirportsData(
        val airports: List<AirportData>?,
        val isRecentlySelected: Boolean
)
