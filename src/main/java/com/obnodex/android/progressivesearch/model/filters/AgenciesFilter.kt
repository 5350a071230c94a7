package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.model.pojo.GatesInfo
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.view.customviews.filters.CheckedFilterItem

/**
 * Booking agencies (gates) of a search. An unchecked agency is one the user excluded: its terms
 * are dropped from a proposal's filtered prices, and a proposal left without terms is filtered out.
 */
class AgenciesFilter() : BaseListFilter() {

    @get:Synchronized
    val agenciesList: MutableList<FilterCheckedAgency> = mutableListOf()

    override val checkedTextList: List<CheckedFilterItem>
        @Synchronized get() = agenciesList

    /**
     * Builds a separate FilterCheckedAgency from each source entry, so check changes on the copy
     * do not reach the source.
     */
    constructor(agenciesFilter: AgenciesFilter) : this() {
        agenciesFilter.agenciesList.forEach {
            synchronized(this) {
                agenciesList.add(FilterCheckedAgency(it))
            }
        }
    }

    /**
     * Removes the terms of unchecked agencies from the proposal's filtered prices. A term key may
     * carry a "-" that the agency id has not, as in SearchFilterSet.initMinAndMaxValues.
     */
    fun validateProposal(proposal: Proposal) {
        val filteredPrices = proposal.getFilteredNativePrices()
        filteredPrices.keys
            .filter { key -> !isAgencyAllowed(key.replace("-", "")) }
            .forEach { key -> filteredPrices.remove(key) }
    }

    /**
     * True when, after validateProposal, the proposal still has a term of an allowed agency.
     */
    fun isActual(proposal: Proposal): Boolean = proposal.getFilteredNativePrices().isNotEmpty()

    // An agency missing from the list was never offered for unchecking, so it stays allowed.
    private fun isAgencyAllowed(id: String): Boolean = agenciesList.none { it.id == id && !it.isChecked }

    /**
     * Adds each gate not yet in the list, named by its label, and keeps the list ordered by name.
     */
    fun addGates(gates: MutableMap<String, GatesInfo>) {
        for ((id, gate) in gates) {
            synchronized(this) {
                if (agenciesList.none { it.id == id }) {
                    agenciesList.add(FilterCheckedAgency(id, gate.label ?: id))
                }
            }
        }
        synchronized(this) {
            agenciesList.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { agency -> agency.name })
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgenciesFilter) return false

        return agenciesList == other.agenciesList
    }

    override fun hashCode(): Int {
        return agenciesList.hashCode()
    }
}
