package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.model.pojo.Airline
import com.obnodex.android.progressivesearch.model.pojo.Flight
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

/**
 * Operating carriers of a search. An unchecked airline is one the user excluded, and a proposal
 * with any flight of it is filtered out.
 */
class AirlinesFilter() : BaseListFilter() {

    @get:Synchronized
    val airlineList: MutableList<FilterCheckedAirline> = mutableListOf()

    override val checkedTextList: List<CheckedFilterItem>
        @Synchronized get() = airlineList

    /**
     * Builds a separate FilterCheckedAirline from each source entry, so check changes on the copy
     * do not reach the source.
     */
    constructor(airlinesFilter: AirlinesFilter) : this() {
        airlinesFilter.airlineList.forEach {
            synchronized(this) {
                // The copy constructor keeps the code as the name, so the display name is copied too.
                airlineList.add(FilterCheckedAirline(it).also { copy -> copy.name = it.name })
            }
        }
    }

    /**
     * True unless the carrier is one the user unchecked; a carrier missing from the list passes.
     */
    fun isActual(carrier: String?): Boolean = airlineList.none { it.airline == carrier && !it.isChecked }

    /**
     * Adds the operating carrier of each flight once, named from airlinesData when the code is
     * known there, and keeps the list ordered by name.
     */
    fun addAirlinesData(airlinesData: Map<String, Airline>, flights: List<Flight>) {
        for (flight in flights) {
            val code = flight.operatingCarrier
            if (code.isNullOrEmpty()) continue
            synchronized(this) {
                if (airlineList.none { it.airline == code }) {
                    val airline = FilterCheckedAirline(code)
                    airline.name = airlinesData[code]?.name?.takeIf { it.isNotEmpty() } ?: code
                    airlineList.add(airline)
                }
            }
        }
        synchronized(this) {
            airlineList.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { airline -> airline.name })
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AirlinesFilter) return false

        return airlineList == other.airlineList
    }

    override fun hashCode(): Int {
        return airlineList.hashCode()
    }
}
