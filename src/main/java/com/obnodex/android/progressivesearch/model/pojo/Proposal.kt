/*
 * Holds one flight-search proposal read from JSON through Gson's SerializedName mapping: route
 * segments of flights, plus a terms map of prices keyed by agency code. The price methods take the
 * lowest unifiedPrice over terms or filteredTerms, and initAgencies orders the filtered agency
 * codes by price and then by gate rate. filteredTerms starts null, so the filtered methods see no
 * agencies until resetToActualNativePrices copies terms into it. The time getters read the first
 * segment as the outbound leg and the last segment as the return leg, and equality and hashing go
 * by sign when it is set.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

data class Proposal(
      @SerializedName("validating_carrier") var validatingCarrier: String? = "",
      var terms: HashMap<String, Terms>? = HashMap(),
      @SerializedName("total_duration") var totalDuration: Int? = null,
      @SerializedName("segments_time") var segmentsTime: SegmentTimeContainer? = null,
      var sign: String? = "",
      @SerializedName("segment_durations") var segmentDurations: List<Int>? = emptyList(),
      @SerializedName("segment") var segments: List<SegmentX>? = emptyList(),
      @SerializedName("segments_airports") var segmentsAirports: List<List<String>>? = emptyList(),
      var isTrusted: Boolean = false,
      @SerializedName("is_direct") var isDirect: Boolean= false,
      @SerializedName("max_stop_duration") var maxStopDuration: Int = 0,
      @SerializedName("max_stops") var maxStops: Int  = 0,
      @SerializedName("min_stop_duration") var minStopDuration: Int = 0,
      @SerializedName("stops_airports") var stopsAirports: List<String>? = emptyList(),
      private var bestPrice: Long = 0,
      private var bestPriceWithFilters: Long = 0,
      var agencies: List<String>? = null,
      var bestAgency: String? = null,
      private var filteredTerms: HashMap<String, Terms>? = null
) {

    /**
     * Builds a new list on each access, flattening every segment's flights in order and skipping
     * null segments, null flight lists and null flights.
     */
    val allFlights
        get() : ArrayList<Flight> {
            val allFlights = ArrayList<Flight>()
            segments?.map { segment -> segment?.flight?.map { if (it != null) allFlights.add(it) } }
            return allFlights
        }
    /**
     * Copies route and timing fields from another proposal. Terms, prices, agencies, filteredTerms
     * and isTrusted are left as they are.
     */
    fun setTrustedProposalData(proposal: Proposal) {
        isDirect = proposal.isDirect
        maxStopDuration = proposal.maxStopDuration
        minStopDuration = proposal.minStopDuration
        maxStops = proposal.maxStops
        segments = proposal.segments
        segmentDurations = proposal.segmentDurations
        segmentsAirports = proposal.segmentsAirports
        segmentsTime = proposal.segmentsTime
        totalDuration = proposal.totalDuration
        validatingCarrier = proposal.validatingCarrier
        sign = proposal.sign
    }

    fun isCorrect(): Boolean {
        // Needs at least one segment and at least one priced term.
        return segments?.isNotEmpty() == true && terms?.isNotEmpty() == true
    }

    fun getBestAgencyCode(): String? {
        if (agencies.isNullOrEmpty()) return null
        // After initAgencies has sorted the list, this first entry is the cheapest agency.
        return agencies!![0]
    }

    fun getSegmentDurationSafely(index: Int): Int {
        // Only a null list yields 0; an index outside the list still throws.
        return segmentDurations?.get(index) ?: 0
    }

    fun getTicketDuration(): Int {
        var duration = 0
        // The flight index restarts in each segment, so a segment's first flight adds no delay.
        // For example, flights of 120 and 90 minutes, where the second has a 45-minute delay, give
        // 255.
        segments?.map { segment ->
            segment?.flight?.mapIndexed { index, flight ->
                duration += flight?.duration ?: 0
                if (index > 0) {
                    duration += flight?.delay ?: 0
                }
            }
        }
        return duration
    }

    fun getRating(firstTicketInList: Proposal): Double {
       // Duration ratio times price ratio against the reference proposal. For 300 against 200
       // minutes and 15000 against 10000, this gives 1.5 * 15000 / 10000 = 2.25, or 4.25 with a
       // short stop.
       var rating=
            (getTicketDuration().toFloat() / firstTicketInList.getTicketDuration() *
                    bestPrice / firstTicketInList.bestPrice).toDouble()
        if (ticketHasShortStops()) {
            rating += 2
        }

        return rating
    }

    private fun ticketHasShortStops(): Boolean {
        allFlights.map { flight ->
            flight.delay?.let {
                // A short stop is a nonzero delay under 60 minutes; the return exits the whole
                // function at the first match.
                if (it!= 0 && it < 60) return true
            }
        }
        return false
    }

    fun getDepartureTime(): Long {
        // Local departure of the first flight of the first segment, or 0 when the segments or its
        // flight list are null.
        return getSegmentFlights(0)?.get(0)?.localDepartureTimestamp ?: 0L
    }

    fun getDeparture(): Long {
        return getSegmentFlights(0)?.get(0)?.localDepartureTimestamp ?: 0L
    }


    fun getSegmentFlights(index: Int): List<Flight>? {
        return segments?.get(index)?.flight
    }

    /**
     * Adds only keys not already present, so existing entries win. It mutates airlineDataMap and
     * returns that same map.
     */
    fun addMissingAirlinesToHashMap(
            airlineDataMap: MutableMap<String, Airline>,
            newAirlineMap: Map<String, Airline>
    ): Map<String, Airline> {
        newAirlineMap.entries.map { entry ->
            val key = entry.key
            val value = entry.value
            if (!airlineDataMap.containsKey(key) && value != null) {
                airlineDataMap[key] = value
            }
        }
        return airlineDataMap
    }

    fun calculateBestPrice() {
        // If terms is null or no term has a unifiedPrice, bestPrice ends up as Long.MAX_VALUE.
        // Prices of 12000 and 9500 give 9500.
        var prizeVale = Long.MAX_VALUE
        terms?.let {
            for ((_, value) in it) {
                value.unifiedPrice?.let {
                    prizeVale = Math.min(prizeVale, it)
                }
            }
        }
        bestPrice = prizeVale
    }

    fun calculateBestPriceForFilter() {
        // Uses filteredTerms, which stays null until resetToActualNativePrices runs, so before
        // that the result is Long.MAX_VALUE.
        var prizeVale = Long.MAX_VALUE
        filteredTerms?.let {
            for ((_, value) in it) {
                value.unifiedPrice?.let {
                    prizeVale = Math.min(prizeVale, it)
                }
            }
        }
       bestPriceWithFilters = prizeVale
    }

    fun initAgencies(gatesInfo: HashMap<String, GatesInfo>?) {
        // Cheapest agencies first; on equal price the higher rated one wins
        agencies = getFilteredNativePrices()
            .keys
            .sortedWith(
                object : Comparator<String> {
                    override fun compare(agency1: String, agency2: String): Int {
                        val agency1Price = getFilteredNativePrices()[agency1]?.unifiedPrice
                        val agency2Price = getFilteredNativePrices()[agency2]?.unifiedPrice
                        if (agency1Price == agency2Price) {
                            val agency1Rate = gatesInfo?.get(agency1)?.rates
                            val agency2Rate = gatesInfo?.get(agency2)?.rates
                            // An agency with no rate sorts after one with a rate; two missing
                            // rates tie.
                            if (agency1Rate == null) return if (agency2Rate == null) 0 else 1
                            if (agency2Rate == null) return -1
                            return agency2Rate - agency1Rate
                        } else {
                            // A null price counts as 0, and the Long difference is narrowed to
                            // Int. Prices of 9500 and 12000 give -2500, so the first agency sorts
                            // ahead.
                            return ((getFilteredNativePrices()[agency1]?.unifiedPrice
                                ?: 0L) - (getFilteredNativePrices()[agency2]?.unifiedPrice
                                ?: 0L)).toInt()
                        }
                    }
                }
            )
        // bestAgency is left unchanged when no agencies exist, and becomes null when gatesInfo has
        // no entry for the top code.
        getBestAgencyCode()?.let { bestAgency = gatesInfo?.get(it)?.label }
    }

    fun getReturnArrival(): Long {
        if (segments.isNullOrEmpty()) {
            return 0L
        }
      // Arrival of the last flight of the last segment, which is the return leg.
      return  getSegmentFlights(segments!!.size - 1)?.last()?.localArrivalTimestamp
            ?: 0L
    }

    fun getReturnDeparture(): Long {
        if (segments.isNullOrEmpty()) {
            return 0L
        }
        // Departure of the first flight of the last segment.
        return  getSegmentFlights(segments!!.size - 1)?.first()?.localDepartureTimestamp
            ?: 0L
    }

    fun getArrival(): Long {
        // Outbound arrival, taken from the last flight of the first segment.
        return getSegmentFlights(0)?.last()?.localArrivalTimestamp ?: 0L
    }


    fun getDurationInMinutes(): Int {
        // The stored total, not recomputed from the flights as getTicketDuration does.
        return totalDuration ?: 0
    }

    fun getCurrentBestPrice(): Long {
        // This is 0 until it is calculated, updated or reset.
        return bestPriceWithFilters
    }

    fun getActualBestPrice(): Long {
        return bestPrice
    }

    fun resetToActualBestPrice() {
         // Drops any filter effect on the displayed price.
         bestPriceWithFilters = bestPrice
    }

    fun updateCurrentBestPrice(newPrice: Long) {
        bestPriceWithFilters = newPrice
    }

    fun getNativePrices(): HashMap<String, Terms> {
        return terms ?: HashMap()
    }

    fun getFilteredNativePrices(): HashMap<String, Terms> {
        return filteredTerms ?: HashMap()
    }

    fun resetToActualNativePrices() {
        // Copies the map so that removing filtered entries leaves terms intact; the Terms values
        // themselves are shared. It throws if terms is null.
        filteredTerms = HashMap(terms!!)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Proposal) {
            // Proposals with equal non-null signs are equal. A null sign falls back to identity.
            sign?.equals(other.sign) ?: super.equals(other)
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Matches equals: the sign's hash, or the identity hash when sign is null.
        return sign?.hashCode() ?: super.hashCode()
    }

}
