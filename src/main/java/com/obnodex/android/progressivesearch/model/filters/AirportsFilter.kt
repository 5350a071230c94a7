/*
 * Keeps two lists of checkable airports for filtering flights: endpoint airports (the first
 * departure and the last arrival of a flight list) and layover airports (the departure of every
 * leg after the first). addMissingAirportsToHashMap fills both lists from a map keyed by IATA
 * code. It skips codes with no data and codes already listed, then sorts each list by city. The
 * filter is active while any airport is unchecked, and clearFilter checks them all again. The copy
 * constructor builds new FilterCheckedAirport items from the source's items, and equality compares
 * both lists in order.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.model.pojo.Airport
import com.obnodex.android.progressivesearch.model.pojo.Flight
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

class AirportsFilter() : BaseListFilter() {

    @get:Synchronized
    val departureArrivalAirportList: MutableList<FilterCheckedAirport> =
        mutableListOf()
    @get:Synchronized
    val layoverAirportList: MutableList<FilterCheckedAirport> =
        mutableListOf()

    @get:Synchronized
    override val checkedTextList: List<CheckedFilterItem> get() {
        // Builds a new list on each read, with endpoint airports first and layover airports after
        // them.
        return departureArrivalAirportList + layoverAirportList
    }

    constructor(airportsFilter: AirportsFilter) : this() {
        airportsFilter.layoverAirportList.forEach {
            synchronized(this) {
                layoverAirportList.add(FilterCheckedAirport(it))
            }
        }

        airportsFilter.departureArrivalAirportList.forEach {
            synchronized(this) {
                departureArrivalAirportList.add(FilterCheckedAirport(it))
            }
        }
    }

    @Synchronized
    override fun isActive(): Boolean {
        // Two empty lists give false, so a filter with no airports is never active.
        return (departureArrivalAirportList.any { airport -> !airport.isChecked } ||
                layoverAirportList.any { airport -> !airport.isChecked })
    }

    fun isActual(iata: String, isLayover: Boolean): Boolean {

        val airportList: List<FilterCheckedAirport> = if (isLayover)
            layoverAirportList
        else
            departureArrivalAirportList

        // An IATA code that is not in the chosen list gives false, as does a code whose airport is
        // checked.
        return airportList.any { airport -> airport.iata == iata && !airport.isChecked }
    }

    override fun clearFilter() {
        departureArrivalAirportList.forEach { airport -> airport.isChecked = true }
        layoverAirportList.forEach { airport -> airport.isChecked = true }
    }

    fun addMissingAirportsToHashMap(
        flights: List<Flight>,
        airportsData: Map<String, Airport>
    ) {

        // The flights list must be non-empty, since first() throws on an empty list.
        flights.first().departure?.let { addToDepartureArrivalList(it, airportsData) }
        flights.last().arrival?.let { addToDepartureArrivalList(it, airportsData) }

        // Starts at index 1 because the first leg's departure is an endpoint. For legs A→B and
        // B→C, B becomes a layover; a single flight adds no layovers.
        for (i in 1 until flights.size) {
            flights[i].departure?.let { key -> addToLayoverList(key, airportsData) }
        }

        sortLayover()
        sortDepartureArrival()
    }

    private fun addToLayoverList(
        key: String,
        airportsData: Map<String, Airport>
    ) {
        val airport = createAirport(key, airportsData)

        synchronized(this) {
            // The duplicate check and the add happen under the same lock, so each IATA code
            // appears at most once per list.
            if (airport != null && !containsIata(layoverAirportList, key))
                layoverAirportList.add(airport)
        }
    }

    private fun addToDepartureArrivalList(
        key: String,
        airportsData: Map<String, Airport>
    ) {
        val airport = createAirport(key, airportsData)

        synchronized(this) {
            if (airport != null && !containsIata(departureArrivalAirportList, key))
                departureArrivalAirportList.add(airport)
        }
    }

    private fun containsIata(
        list: List<FilterCheckedAirport>,
        key: String
    ): Boolean {
        return list.any { x -> x.iata == key }
    }

    private fun createAirport(
        iata: String,
        airportsData: Map<String, Airport>
    ): FilterCheckedAirport? {
        val airportData = airportsData[iata]
        var airport: FilterCheckedAirport? = null
        // A code missing from airportsData gives null and is never added; missing city, country or
        // name fields become empty strings.
        if (airportData != null) {
            airport = FilterCheckedAirport(iata)
            airport.apply {
                city = airportData.city ?: ""
                country = airportData.country ?: ""
                name = airportData.name ?: ""
            }
        }
        return airport
    }

    // Sorted by city name, ignoring case; a missing city sorts as an empty string
    private fun sortDepartureArrival() {
        departureArrivalAirportList.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { airport -> airport.city ?: "" })
    }

    private fun sortLayover() {
        layoverAirportList.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { airport -> airport.city ?: "" })
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AirportsFilter) return false

        // List equality depends on element order and on FilterCheckedAirport's equals.
        return (departureArrivalAirportList == other.departureArrivalAirportList &&
                layoverAirportList == other.layoverAirportList)
    }

    override fun hashCode(): Int {
        var result = departureArrivalAirportList.hashCode()
        result = 31 * result + layoverAirportList.hashCode()
        return result
    }

}
