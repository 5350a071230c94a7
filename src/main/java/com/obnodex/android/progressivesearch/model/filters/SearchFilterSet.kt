/*
 * Holds the full set of flight search filters and applies them to the proposals of a
 * FlightSearchData. initMinAndMaxValues runs first: it widens the numeric ranges, creates one
 * SegmentFilter per segment index, and collects the agencies, airlines and airports the other
 * filters offer. applyFilters then resets each proposal's prices and keeps only the proposals that
 * pass every check. The checks run in a fixed order, so the agencies step can change the current
 * best price before the price filter reads it. getCopy and the copy constructor give a deep
 * snapshot, and equals/hashCode compare all six filters so that snapshots can be compared.
 */
package com.obnodex.android.progressivesearch.model.filters

import com.obnodex.android.progressivesearch.model.pojo.Airline
import com.obnodex.android.progressivesearch.model.pojo.Flight
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData
import com.obnodex.android.progressivesearch.model.pojo.GatesInfo
import com.obnodex.android.progressivesearch.model.pojo.Proposal
import com.obnodex.android.progressivesearch.model.pojo.SegmentX
import com.obnodex.android.utils.BestPriceCalculator
import kotlin.math.max
import kotlin.math.min

class SearchFilterSet {

    var stopsFilter = BaseNumericFilter()
    /**
     * Keyed by segment index within a proposal. Entries are added in initMinAndMaxValues, and
     * clearFilters resets them without removing them.
     */
    var segmentFilters: MutableMap<Int, SegmentFilter> = HashMap()
    var priceFilter = BaseNumericFilter()
    var agenciesFilter = AgenciesFilter()
    var airlinesFilter = AirlinesFilter()
    var airportsFilter = AirportsFilter()

    constructor()

    /**
     * Deep copy: each filter goes through its own copy constructor, and segment filters are copied
     * into a fresh map. The synchronized block locks the new object; the source is locked by
     * getCopy.
     */
    constructor(searchFilterSet: SearchFilterSet) : this() {
        stopsFilter = BaseNumericFilter(searchFilterSet.stopsFilter)
        priceFilter = BaseNumericFilter(searchFilterSet.priceFilter)
        agenciesFilter = AgenciesFilter(searchFilterSet.agenciesFilter)
        airlinesFilter = AirlinesFilter(searchFilterSet.airlinesFilter)
        airportsFilter = AirportsFilter(searchFilterSet.airportsFilter)
        segmentFilters = mutableMapOf()
        for ((key, value) in searchFilterSet.segmentFilters) {
            synchronized(this) {
                segmentFilters[key] = SegmentFilter(value)
            }
        }
    }

    /**
     * Returns the proposals that pass all filters and changes each proposal's prices along the
     * way. A null proposal list gives an empty list, and null entries are skipped.
     */
    fun applyFilters(searchData: FlightSearchData): List<Proposal> {
        val sourceProposals = searchData.proposals ?: return mutableListOf()
        val resultProposals = mutableListOf<Proposal>()

        for (proposal in sourceProposals) {
            proposal ?: continue

            if (!agenciesFilter.isActive()) {  // без фильтра агентств берём актуальную лучшую цену
                proposal.resetToActualBestPrice()
            }
            // Native prices are reset for every proposal, whether it ends up kept or not, so each
            // pass starts from the actual native prices whatever a previous pass left.
            proposal.resetToActualNativePrices()

            if (shouldAddTicketToResults(proposal)) {
                resultProposals.add(proposal)
            }
        }

        return resultProposals
    }

    /**
     * Order matters here: && short-circuits, and isSuitedByAgencies runs first because it may
     * update the current best price that isSuitedByPrice reads.
     */
    private fun shouldAddTicketToResults(proposal: Proposal): Boolean {
        return isSuitedByAgencies(proposal) &&
            isSuitedByAirline(proposal) &&
            isSuitedByAirport(proposal) &&
            isSuitedBySegmentFilters(proposal) &&
            isSuitedByPrice(proposal) &&
            isSuitedByStopOver(proposal)
    }

    /**
     * When the agencies filter is active, validateProposal runs first, and the proposal then
     * passes only if isActual accepts it. An accepted proposal gets its current best price
     * recalculated by BestPriceCalculator.
     */
    private fun isSuitedByAgencies(proposal: Proposal): Boolean {
        return if (agenciesFilter.isActive()) {
            agenciesFilter.validateProposal(proposal)
            if (agenciesFilter.isActual(proposal)) {
                // A failure in the price calculation is printed and ignored, so the proposal still
                // passes with whatever current best price it already had.
                try {
                    proposal.updateCurrentBestPrice(BestPriceCalculator.calculate(proposal))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            } else {
                false
            }

        } else {
            true
        }
    }

    private fun isSuitedByStopOver(proposal: Proposal): Boolean {
        if (!stopsFilter.isActive()) {
            return true
        } else if (stopsFilter.isActual(proposal.maxStops.toLong())) {
            return true
        }

        return false
    }

    private fun isSuitedByPrice(proposal: Proposal): Boolean {
        if (!priceFilter.isActive()) {
            return true
        } else if (priceFilter.isActual(proposal.getCurrentBestPrice())) {
            return true
        }

        return false
    }

    /**
     * Every non-null flight of every segment must have its operating carrier accepted; one
     * rejected carrier fails the whole proposal. Returning from inside forEach exits the method
     * because these lambdas are inline.
     */
    private fun isSuitedByAirline(proposal: Proposal): Boolean {
        if (airlinesFilter.isActive()) {
            proposal.segments?.forEach {
                it?.flight?.filterNotNull()?.forEach{ flight ->
                    if (!airlinesFilter.isActual(flight.operatingCarrier)) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * This check works the other way round from the others: a proposal is rejected as soon as
     * isActual reports any stop airport (second argument true) or any segment airport (false).
     * Duplicate stop airports are checked only once.
     */
    private fun isSuitedByAirport(proposal: Proposal): Boolean {
        if (airportsFilter.isActive()) {
            proposal.stopsAirports?.distinct()?.forEach {
                if (airportsFilter.isActual(it, true)) {
                    return false
                }
            }

            proposal.segmentsAirports?.forEach {
                it?.forEach { airport ->
                    if (airportsFilter.isActual(airport, false)) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * A segment is checked only if a SegmentFilter exists for its index and is active, and then
     * all four of that filter's checks must pass. Segments with no filter at their index always
     * pass.
     */
    private fun isSuitedBySegmentFilters(proposal: Proposal): Boolean {
        proposal.segments?.forEachIndexed { index, _ ->
            segmentFilters[index]?.run {
                if (isActive()) {
                    if (!(isSuitedByDuration(proposal.getSegmentFlights(index)) &&
                        isSuitedByStopOverDelay(proposal.getSegmentFlights(index)) &&
                        isSuitedByTakeoffTime(proposal.getSegmentFlights(index)) &&
                        isSuitedByLandingTime(proposal.getSegmentFlights(index)))
                    ) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Segment filters are checked before the top-level ones, and any single active filter makes
     * the whole set active.
     */
    fun isActive(): Boolean {
        for (entry in segmentFilters.entries) { // нам нужны активные фильтры
            if (entry.value.isActive()){
                return true
            }
        }

        return priceFilter.isActive() ||
            stopsFilter.isActive() ||
            airlinesFilter.isActive() ||
            airportsFilter.isActive() ||
            agenciesFilter.isActive()
    }

    /**
     * Calls clearFilter on every filter, segment ones included, and leaves all segment entries in
     * the map.
     */
    fun clearFilters() {
        stopsFilter.clearFilter()
        priceFilter.clearFilter()
        airlinesFilter.clearFilter()
        airportsFilter.clearFilter()
        agenciesFilter.clearFilter()
        for (entry in segmentFilters.entries) {
            entry.value.clearFilter()
        }
    }

    /**
     * Widens each filter's bounds from the data and fills the option lists; it returns with no
     * changes if either the proposals or the airports are null. Bounds only ever grow, so a later
     * call with more proposals extends them. Example: best prices 1200.7 and 900 are truncated by
     * toInt, so the price range covers at least 900..1200.
     */
    fun initMinAndMaxValues(searchData: FlightSearchData) {
        val sourceProposals = searchData.proposals?.filterNotNull() ?: return
        val sourceAirports = searchData.airports ?: return

        var agencies: MutableMap<String, Airline> = HashMap()
        var agenciesGates: MutableMap<String, GatesInfo> = HashMap()

        for (proposal in sourceProposals) {
            val price = proposal.getActualBestPrice()
            priceFilter.maxValue = max(priceFilter.maxValue, price.toInt())
            priceFilter.minValue = min(priceFilter.minValue, price.toInt())
            stopsFilter.maxValue = max(stopsFilter.maxValue, proposal.maxStops)
            stopsFilter.minValue = min(stopsFilter.minValue, proposal.maxStops)

            // Collects each gate named by a native price key once, keyed by that key with every
            // "-" removed, and only if searchData knows the gate.
            for (gateId in proposal.getNativePrices().keys) {
                var gateIdWithoutStar = gateId.replace("-","")
                if (searchData.getGateById(gateIdWithoutStar) != null &&  !agenciesGates.containsKey(gateIdWithoutStar)){
                    searchData.getGateById(gateIdWithoutStar)
                        ?.let { agenciesGates.put(gateIdWithoutStar, it) }
                }
            }
            val airlines = searchData.airlines
            if (airlines != null){
                // Airlines build up across proposals; the map is replaced each time by a new
                // mutable map built from the returned result.
                agencies = proposal.addMissingAirlinesToHashMap(agencies, airlines).toMutableMap()
            }
                // Proposals without segments skip the per-segment work, but they have already
                // added their prices, stops, gates and airlines.
                val sourceSegments = proposal.segments?.filterNotNull() ?: continue

                for (i in 0 until sourceSegments.size) {
                    // Segment filters are created lazily under this object's lock, the same lock
                    // getCopy holds, so adding an entry here and copying through getCopy do not
                    // overlap.
                    synchronized(this) {
                        if (!segmentFilters.containsKey(i)) {
                            segmentFilters[i] = SegmentFilter()
                        }
                    }

                    val segment = sourceSegments[i]
                    // Index i counts only non-null segments, because null segments were filtered
                    // out before this loop.
                    segmentFilters[i]?.initMinMaxValues(segment.flight)

                    airportsFilter.addMissingAirportsToHashMap(
                        getAllFlights(segment),
                        sourceAirports
                    )
                    airlinesFilter.addAirlinesData(
                        agencies,
                        getAllFlights(segment)
                    )
            }

        }
        // Gates are handed over once, after all proposals have been scanned, and then every
        // top-level filter's clearIfNotModified runs.
        agenciesFilter.addGates(agenciesGates)
        clearIfNotModified()

    }

    private fun clearIfNotModified() {
        stopsFilter.clearIfNotModified()
        priceFilter.clearIfNotModified()
        airlinesFilter.clearIfNotModified()
        airportsFilter.clearIfNotModified()
        agenciesFilter.clearIfNotModified()
    }

    /**
     * A null flight list becomes an empty list, and null flights are dropped.
     */
    private fun getAllFlights(segment: SegmentX): List<Flight> {
        return segment.flight?.filterNotNull() ?: emptyList()
    }

    /**
     * Locks this set while copying; initMinAndMaxValues uses the same lock when it adds segment
     * filters.
     */
    @Synchronized
    fun getCopy(): SearchFilterSet {
        return SearchFilterSet(this)
    }

    /**
     * Compares all six filters. segmentFilters uses map equality, which relies on
     * SegmentFilter.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchFilterSet) return false

        if (stopsFilter != other.stopsFilter) return false
        if (segmentFilters != other.segmentFilters) return false
        if (priceFilter != other.priceFilter) return false
        if (agenciesFilter != other.agenciesFilter) return false
        if (airlinesFilter != other.airlinesFilter) return false
        if (airportsFilter != other.airportsFilter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stopsFilter.hashCode()
        result = 31 * result + segmentFilters.hashCode()
        result = 31 * result + priceFilter.hashCode()
        result = 31 * result + agenciesFilter.hashCode()
        result = 31 * result + airlinesFilter.hashCode()
        result = 31 * result + airportsFilter.hashCode()
        return result
    }
}
