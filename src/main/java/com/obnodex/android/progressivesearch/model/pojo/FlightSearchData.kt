/*
 * Combines the chunks of a progressive flight search, as deserialized by Gson, into one result.
 * The caller holds one instance, calls initEmptyCollections, then passes each chunk to
 * mergeFlightSearchData. The trust of a chunk is read from one of its gates. Only a trusted chunk
 * may replace airports, airlines or segments that are already held. After each merge,
 * isComplexSearch is recomputed from the segments.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

data class FlightSearchData(@SerializedName(value = "gates_info") var gatesInfo: HashMap<String, GatesInfo>? = null,
                            var proposals: ArrayList<Proposal>? = null,
                            @SerializedName(value = "search_id") var searchId: String? = null,
                            var airlines: HashMap<String, Airline>? = null,
                            var airports: HashMap<String, Airport>? = null,
                            var currencyRates: Map<String, Double>? = null,
                            var segments: List<Segment>? = null,
                            var isComplexSearch: Boolean? = false,
                            var minPrice: Long? = null,
                            @SerializedName(value = "open_jaw") var openJaw: Boolean? = false,
                            var status: String? = null) {

    var searchCompletionTime = 0L

    /**
     * True for a chunk that has a non-empty search id but no gates, proposals, airlines, airports
     * or status.
     */
    val isLastItem: Boolean
        get() {
            return searchId != null && searchId!!.isNotEmpty()
                    && gatesInfo == null && proposals == null
                    && airlines == null && airports == null && status == null
        }


    /**
     * This must run before merging. The merge methods write through ?. calls, so while these
     * fields are null, incoming data is dropped. Segments stay null so that the first non-empty
     * list is adopted.
     */
    fun initEmptyCollections() {
        proposals = arrayListOf()
        airports = hashMapOf()
        airlines = hashMapOf()
        gatesInfo = hashMapOf()
    }

    fun mergeFlightSearchData(newFlightSearchData: FlightSearchData?) {
        if (newFlightSearchData != null) {
            // The first search id received is kept, and later chunks never replace it.
            if (this.searchId == null)
                newFlightSearchData.searchId?.let { this.searchId = it }

            val trustedSearchData = newFlightSearchData.isTrustedSearchData()
            // Airports and airlines are merged only when the chunk also carries gate info.
            newFlightSearchData.gatesInfo?.let {
                this.gatesInfo?.putAll(it)
                newFlightSearchData.airports?.let { mergeAirports(it, trustedSearchData) }
                newFlightSearchData.airlines?.let { mergeAirlines(it, trustedSearchData) }
            }

            // Segments are taken when none are held yet or when the chunk is trusted.
            if (newFlightSearchData.segments?.isNotEmpty() == true
                    && (this.segments == null || trustedSearchData)) {
                this.segments = newFlightSearchData.segments
            }

            newFlightSearchData.proposals?.let { mergeProposals(it, trustedSearchData) }
            computeIsComplexSearch()
        }
    }

    private fun computeIsComplexSearch() {
        segments?.let {
            // With two segments, only an exact return trip is simple. For example, A→B then B→A
            // gives false, while A→B then B→C gives true.
            isComplexSearch = when {
                it.size > 2 -> true
                it.size == 1 -> false
                else -> it[0].origin != it[1].destination || it[1].origin != it[0].destination
            }
        }
    }

    private fun mergeProposals(proposals: List<Proposal>, trustedSearchData: Boolean) {
        proposals.let {
            for (proposal in it) {
                // A proposal with no equal match is appended.
                var p = getEqualsProposal(proposal)
                p?.let { equalsProposal ->
                    if (trustedSearchData == true) {
                        // A matching untrusted proposal is upgraded once, after which isTrusted
                        // blocks later copies.
                        if (!equalsProposal.isTrusted) {
                            proposal?.let {
                                equalsProposal.setTrustedProposalData(it)
                                equalsProposal.isTrusted = true
                            }
                        }
                    }
                    // Terms merge from any chunk, and new values overwrite those under the same
                    // key.
                    proposal?.terms?.let { equalsProposal.terms?.putAll(it) }
                    mergeProposalFlights(equalsProposal, proposal)
                } ?: this.proposals?.add(proposal)
            }
        }
    }

    private fun mergeProposalFlights(proposal: Proposal, extraProposal: Proposal) {
    }

    /**
     * Linear scan using Proposal's equals.
     */
    private fun getEqualsProposal(proposal: Proposal): Proposal? {
        proposals?.let {
            for (p in it) {
                if (p == proposal) {
                    return p
                }
            }
        }
        return null
    }

    private fun mergeAirlines(airlinesToMerge: HashMap<String, Airline>, trustedSearchData: Boolean) {
        airlinesToMerge.let {
            for ((k, v) in it) {
                // An existing airline is replaced only by a trusted chunk, while new codes are
                // added from any chunk. While airlines is null, containsKey yields null and
                // neither branch runs.
                if (this.airlines?.containsKey(k) == true && trustedSearchData) {
                    this.airlines?.put(k, v)
                } else if (this.airlines?.containsKey(k) == false)
                    this.airlines?.put(k, v)
            }
        }
    }

    private fun mergeAirports(airportsToMerge: HashMap<String, Airport>, trustedSearchData: Boolean) {
        airportsToMerge.let {
            for ((k, v) in it) {
                // Same rule as mergeAirlines.
                if (this.airports?.containsKey(k) == true && trustedSearchData) {
                    this.airports?.put(k, v)
                } else if (this.airports?.containsKey(k) == false)
                    this.airports?.put(k, v)
            }
        }
    }

    // Trust is taken from the first gate of the response
    private fun isTrustedSearchData(): Boolean {
        // In a HashMap, the first gate is whichever key iteration returns first. An empty map or a
        // null gate counts as untrusted.
        gatesInfo?.let {
            if (it.isNotEmpty()) {
                var name: String = it.keys.iterator().next()
                val gatesInfo = it[name]
                return gatesInfo?.let {
                    it.isTrusted
                } ?: false
            } else
                return false
        } ?: return false
    }

    fun getGateById(gateId: String): GatesInfo? {
        return this.gatesInfo?.get(gateId)
    }
}
