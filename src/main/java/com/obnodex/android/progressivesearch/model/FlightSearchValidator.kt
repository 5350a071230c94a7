/*
 * Cleans parsed search results in place and prepares them for display.
 * validateAndProcessSearchData runs fixed steps whose order matters. Null or incorrect proposals
 * go first, then gates get their ids from their map keys, and terms naming an unknown gate are
 * removed. Proposals left without terms are dropped next, and only the survivors get best prices,
 * agencies and the minimum price before the initial sort.
 */
package com.obnodex.android.progressivesearch.model

import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.utils.ProposalSorter

object FlightSearchValidator {

    /**
     * Drops entries with null values, and a null map gives an empty map.
     */
    fun validateCurrencyData(map: Map<String, Double?>?) : Map<String, Double> {
        val resultMap = HashMap<String, Double>()
        if (map != null) {
            for ((key, value) in map) {
                if (value != null) {
                    resultMap[key] = value
                }
            }
        }
        return resultMap
    }

    fun validateAndProcessSearchData(flightSearchData: FlightSearchData): FlightSearchData {
        removeIncorrectProposals(flightSearchData)
        setGateDataIds(flightSearchData)
        removeTermsWithoutPresenceInGate(flightSearchData)
        removeProposalsWithEmptyTerms(flightSearchData)
        processOtherData(flightSearchData)
        doInitialSorting(flightSearchData)

        return flightSearchData
    }

    private fun doInitialSorting(data: FlightSearchData) {
        // A null isComplexSearch counts as false.
        ProposalSorter.sort(data.proposals, 0, data.isComplexSearch == true)
    }

    private fun processOtherData(data: FlightSearchData) {

        // Stays Long.MAX_VALUE when no proposals remain.
        var minPrice = Long.MAX_VALUE
        data.proposals?.forEach { proposal ->
            proposal?.calculateBestPrice()
            if (proposal != null) {
                minPrice = Math.min(proposal.getActualBestPrice(), minPrice)
            }

            proposal?.initAgencies(data.gatesInfo)
        }

        data.minPrice = minPrice
    }

    private fun removeProposalsWithEmptyTerms(data: FlightSearchData) {
        data.proposals
            ?.filter { it?.terms.isNullOrEmpty() }
            ?.forEach { proposal -> if (proposal != null) data.proposals?.remove(proposal) }
    }

    private fun removeTermsWithoutPresenceInGate(data: FlightSearchData) {
        data.proposals?.forEach { proposalData ->
            val resultKeys = ArrayList<String>()
            proposalData?.terms?.keys?.forEach { key ->
                if (data.gatesInfo?.get(key) == null) {
                    resultKeys.add(key)
                }
            }

            resultKeys.forEach { proposalData?.terms?.remove(it) }
        }
    }

    private fun setGateDataIds(data: FlightSearchData) {
        data.gatesInfo?.forEach { entry -> entry.value?.id = entry.key }
    }

    private fun removeIncorrectProposals(data: FlightSearchData) {
        data.proposals?.removeAll { it == null || !it.isCorrect() }
    }
}
