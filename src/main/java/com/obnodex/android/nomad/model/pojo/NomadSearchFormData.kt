/*
 * Holds the state of a multi-stop search form: passengers, a departure, an optional final
 * destination and an ordered list of intermediate destinations, each a PlaceData with airports and
 * an optional date or night range. Mutators keep places and dates consistent with each other, for
 * example by clearing dates that fall before a newly chosen departure and by numbering new
 * destinations above every id in use. Getters turn this state into request values, and flyTo and
 * the final place names fall back to the departure when no final destination is set. validate
 * checks the form and reports through a listener, and the object writes itself to a Parcel in a
 * fixed field order.
 */
package com.obnodex.android.nomad.model.pojo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.obnodex.android.R
import com.obnodex.android.nomad.model.TripFormatter
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.Utils
import java.util.Date

/**
 * The constructor parameter order must stay passengers, departure, finalDestination, destinations,
 * because Creator passes the values read from the Parcel by position.
 */
data class NomadSearchFormData(
    var passengers: Passengers? = null,
    var departure: PlaceData? = null,
    var finalDestination: PlaceData? = null,
    var destinations: ArrayList<PlaceData>? = null
): Parcelable {

    /**
     * Each validate call reports through exactly one of these two methods.
     */
    interface NomadFormDataValidationListener {
        fun onValidationSucceeded(nomadSearchFormData: NomadSearchFormData)
        fun onValidationFailed(errorMessage: String)
    }

    /**
     * The passenger counts read as 0 when passengers is unset.
     */
    val adults: Int
        get() = passengers?.adults ?: 0

    val children: Int
        get() = passengers?.children ?: 0

    val infants: Int
        get() = passengers?.infants ?: 0

    /**
     * Builds one Via per destination, in list order, or an empty list when destinations is null.
     * dateRange is a formatted pair [from, to], with to falling back to from, so a start date with
     * no end date gives two equal strings; it becomes null when there is no start date.
     * nightsRange is [from, to] or null.
     */
    fun createNomadRequestViaList() = destinations?.map {
        Via(
            dateRange = buildList {
                it.dateRange?.dateFrom?.let { fromDate ->
                    add(TripFormatter.formatRequestDate(fromDate))
                    add(TripFormatter.formatRequestDate(it.dateRange?.dateTo?:fromDate))
                }
            }.takeIf { it.isNotEmpty() },
            locations = it.airportsData?.mapNotNull { airport -> airport.code } ?: emptyList(),
            nightsRange = it.nightRange?.let { nightRange -> listOf(nightRange.nightRangeFrom, nightRange.nightRangeTo) }
        )
    } ?: emptyList()


    val departureDateFrom: String?
        get() = departure?.dateRange?.dateFrom?.let { TripFormatter.formatRequestDate(it) }


    /**
     * Falls back to the start date, so a single-day selection gives the same date for both bounds.
     */
    val departureDateTo: String?
        get() = departure?.dateRange?.dateTo?.let { TripFormatter.formatRequestDate(it) }
            ?: departureDateFrom


    val returnDateFrom: String?
        get() = finalDestination?.dateRange?.dateFrom?.let { TripFormatter.formatRequestDate(it) }


    val returnDateTo: String?
        get() = finalDestination?.dateRange?.dateTo?.let { TripFormatter.formatRequestDate(it) }
            ?:returnDateFrom


    val flyFrom: String?
        get() = departure?.firstIata


    /**
     * With no final destination the trip ends where it started, which matches
     * setReturnToOrigin(true) clearing finalDestination.
     */
    val flyTo: String?
        get() = finalDestination?.firstIata ?: flyFrom


    /**
     * Creates the departure with a fresh unique id when none exists, then clears any later date
     * that now falls before the new departure start.
     */
    fun updateDepartureDate(dateFrom: Date?, dateTo: Date?) {
        departure?.updateDateRange(dateFrom, dateTo) ?: run {
            departure = PlaceData(id = Utils.nextUniqueId(), dateRange = DateRange(dateFrom = dateFrom, dateTo = dateTo))
        }
        // A null dateFrom skips the clean-up. A destination starting before the new start loses
        // its date range and gets a default NightRange if it has none. For example, moving the
        // departure to day 10 clears a destination that starts on day 8.
        dateFrom?.let { dateFrom ->
            destinations?.forEach {  destinationPlace ->
                destinationPlace.dateRange?.dateFrom?.takeIf { it.before(dateFrom) }?.let {  destinationPlace.dateRange = null
                    if(destinationPlace.nightRange == null){
                        destinationPlace.nightRange = NightRange()
                    }
                }
            }
            finalDestination?.dateRange?.dateFrom?.takeIf { it.before(dateFrom) }?.let { finalDestination?.dateRange = null }
        }
    }


    /**
     * Unlike updateDepartureDate, this changes no other place's dates.
     */
    fun updateFinalDestinationDate(dateFrom: Date?, dateTo: Date?) {
        finalDestination?.updateDateRange(dateFrom, dateTo) ?: run {
            finalDestination = PlaceData(id = Utils.nextUniqueId(), dateRange = DateRange(dateFrom = dateFrom, dateTo = dateTo))
        }
    }


    /**
     * A null location is ignored. The list is created on first use, and the new destination is
     * appended with an id above every existing one.
     */
    fun addNewDestinationPlace(destinationPlace: Location?) {
        destinationPlace?.let { place ->
            if (destinations == null) {
                destinations = ArrayList()
            }
            destinations?.add(PlaceData(id=generateIdForDestination(),airportsData = arrayListOf(place)))
        }
    }

    // One above the highest id used by any destination, the departure or the final destination
    private fun generateIdForDestination(): Int {
        // Example: destination ids 2 and 5 and a departure id of 7 give 8.
        var id = destinations?.maxOfOrNull { it.id } ?: 0
        departure?.let {
            id = Math.max(id, it.id)
        }
        finalDestination?.let {
            id = Math.max(id, it.id)
        }
        return id + 1
    }

    /**
     * Replaces the whole list instead of appending to it. distinct() drops repeated locations, and
     * the ids are consecutive from a start computed before the replacement, so an old maximum id
     * of 4 gives new ids 5, 6, 7.
     */
    fun addDestinationList(destinationPlaces: List<Location>) {
        var newId = generateIdForDestination()
        destinationPlaces.distinct().map {
            PlaceData(id= newId++,airportsData = arrayListOf(it))
        }.let {
            destinations = ArrayList(it)
        }
    }


    /**
     * A null location does nothing. An unknown key does nothing either, although a null list is
     * replaced by an empty one first. A matching destination's airports are replaced by this
     * single location.
     */
    fun updateDestinationPlace(destinationPlace: Location?, key: Int) {
        destinationPlace?.let { place ->
            (destinations ?: ArrayList<PlaceData>().apply { destinations = this }).firstOrNull { it.id == key }?.apply {
                this.updateAirports(arrayListOf(place))
            }
        }
    }


    /**
     * Returns null when there is no list and false when no destination has the key.
     */
    fun removeDestinationById(key: Int): Boolean? = destinations?.removeAll { it.id == key }

    fun getDestinationForId(key: Int): PlaceData? =  destinations?.firstOrNull { it.id == key }


    /**
     * Replaces the airports of the existing final destination, or creates one with a fresh unique
     * id and no dates.
     */
    fun updateFinalDestination(finalDestinationPlace: Location?) {
        finalDestinationPlace?.let { finalDestinationPlace ->
            finalDestination?.apply {
                updateAirports(arrayListOf(finalDestinationPlace))
            } ?: run {
                finalDestination = PlaceData(id = Utils.nextUniqueId(), airportsData = arrayListOf(finalDestinationPlace))
            }
        }
    }


    fun updateDeparture(departurePlace: Location?) {
        departurePlace?.let {  place ->
            departure?.apply {
                updateAirports(arrayListOf(place))
            } ?: run {
                departure = PlaceData(id = Utils.nextUniqueId(), airportsData = arrayListOf(place))
            }
            // When the final destination matches the new departure and has no dates, it is
            // dropped, so flyTo and finalDestinationPlaceNames fall back to the departure.
            if(finalDestination?.hasSamePlacesAndNoDateRange(departure) == true){
                finalDestination = null
            }
        }
    }


    /**
     * An unknown key is ignored.
     */
    fun updateDestinationDate(dateFrom: Date?, dateTo: Date?, key: Int){
        getDestinationForId(key)?.updateDateRange(dateFrom, dateTo)
    }


    val finalDestinationPlaceNames get() = finalDestination?.placeNames?: departurePlaceNames


    val departurePlaceNames get() = departure?.placeNames


    /**
     * Runs only when the departure starts before today. The departure moves to a default range,
     * every destination is discarded and the return dates are cleared.
     */
    fun fixDatesExpires() {
        departure?.dateRange?.dateFrom?.takeIf { it.before(DateUtils.getCurrentDate()) }?.let {
            updateDepartureDateAdjusted()
            destinations = null
            finalDestination?.dateRange = null
        }
    }


    /**
     * A source day D gives a range from D+30 to D+36, and updateDepartureDate then clears any
     * later dates that fall before D+30.
     */
    fun updateDepartureDateAdjusted(sourceDateToAdjust: Date= DateUtils.getCurrentDate()) {
        DateUtils.addDays(sourceDateToAdjust, 30).apply {
            updateDepartureDate(this, DateUtils.addDays(this, 6))
        }
    }


    /**
     * In final-destination mode only a clash with an intermediate destination counts. Otherwise
     * the location is checked against the departure, then the final destination, then the
     * destinations. Each check compares only the first airport of a place.
     */
    fun getLocationRestriction(location: Location, isFinalDestinationMode: Boolean): NomadLocationRestriction? {
        return if(isFinalDestinationMode){
            if(isLocationPresentInDestinations(location)) NomadLocationRestriction.PART_OF_DESTINATION else null
        }else {
            when(location.id){
                departure?.airportsData?.firstOrNull()?.id -> NomadLocationRestriction.PART_OF_DEPARTURE
                finalDestination?.airportsData?.firstOrNull()?.id -> NomadLocationRestriction.PART_OF_FINAL_DESTINATION
                else -> {
                    if(isLocationPresentInDestinations(location)) NomadLocationRestriction.PART_OF_DESTINATION else null
                }
            }
        }
    }

    private fun isLocationPresentInDestinations(location: Location) =
        destinations?.any { location.id == it.airportsData?.firstOrNull()?.id } == true


    /**
     * true means the trip returns to the origin, so there is no final destination. false sets the
     * final destination to a copy of the departure with its dates removed.
     */
    fun setReturnToOrigin(isReturnToOrigin: Boolean) {
        if(isReturnToOrigin){
            finalDestination = null
        } else {
            finalDestination = departure?.getCopy()
            finalDestination?.dateRange = null
        }
    }

    fun validate(context: Context, listener: NomadFormDataValidationListener) {

        when {
            destinations.isNullOrEmpty() -> listener.onValidationFailed(context.getString(R.string.toast_please_select_at_least_one_destination))

            else -> {
                // The range check runs only when the remote flag is on. The first destination with
                // an invalid range is reported by its place names, and the method returns at once.
                if (AppRemoteConfig.isNomadRangeValidationEnabled()) {
                    destinations?.firstOrNull { it.isAnyRangeInvalid() }?.apply {
                        listener.onValidationFailed(context.getString(R.string.toast_destination_with_invalid_range, placeNames))
                        return
                    }
                }

                // Without a return date there is nothing to bound, so the form passes.
                if(finalDestination?.dateRange == null){
                    listener.onValidationSucceeded(this)
                } else {
                    // Shortest and longest stay over all destinations, used to bound the return date
                    val minimumDays = destinations?.fold(0) { p1, p2 -> p1+
                            (p2.nightRange?.nightRangeFrom?:p2.dateRange?.run {  DateUtils.daysBetween(dateFrom, dateTo)}?:0)
                    } ?: 0
                    // Night ranges take priority over date ranges, and the upper end adds one day
                    // per destination. Example: nights 3–5 plus a 2-day date range give a minimum
                    // of 3+2=5 and a maximum of 6+3=9.
                    val maximumDays = destinations?.fold(0) { p1, p2 -> p1+
                            (p2.nightRange?.nightRangeTo?.let { it+1 }?:p2.dateRange?.run {  DateUtils.daysBetween(dateFrom, dateTo)+1}?:0)
                    } ?: 0

                    // The earliest return is the departure start plus the minimum days, and the
                    // latest is departure.dateEnd plus the maximum days.
                    val minimumPossibleDate = departure?.dateRange?.dateFrom?.let { DateUtils.addDays(it, minimumDays) }
                    var fixedPossibleDateIfAva = departure?.dateRange?.dateEnd?.let { DateUtils.addDays(it, maximumDays) }

                    // The latest return is pushed later to any destination's dateEnd that falls
                    // after it.
                    if (fixedPossibleDateIfAva != null) {
                        destinations?.forEach { placeData ->
                            placeData.dateRange?.dateEnd?.let {
                                if (it.after(fixedPossibleDateIfAva))
                                    fixedPossibleDateIfAva = it
                            }
                        }
                    }

                    val maximumPossibleDate = fixedPossibleDateIfAva

                    // If the departure has no start or no dateEnd, the form fails with the generic
                    // unknown-error message.
                    if (maximumPossibleDate == null || minimumPossibleDate == null) {
                        listener.onValidationFailed(context.getString(R.string.toast_error_unknown))
                    } else {
                        val minimumPossibleDateStr = DateUtils.formatDate(minimumPossibleDate, "dd MMM")
                        val maximumPossibleDateStr = DateUtils.formatDate(maximumPossibleDate, "dd MMM")
                        // A return that starts after the maximum or ends before the minimum fails.
                        // Both cases show the same message with both bounds formatted as "dd MMM".
                        finalDestination?.dateRange?.let { dateRange ->
                            when {
                                dateRange.dateFrom?.after(maximumPossibleDate) == true -> listener.onValidationFailed(context.getString(
                                    R.string.return_date_validation_message,
                                    minimumPossibleDateStr,
                                    maximumPossibleDateStr
                                )
                                )
                                dateRange.dateEnd?.before(minimumPossibleDate) == true -> listener.onValidationFailed(context.getString(
                                    R.string.return_date_validation_message,
                                    minimumPossibleDateStr,
                                    maximumPossibleDateStr
                                )
                                )
                                else -> {
                                    listener.onValidationSucceeded(this)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each nullable field is preceded by an int flag, 1 for present and 0 for null. Destinations
     * also write their size before the items. Creator reads in exactly this order, so the two must
     * change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        passengers.run { if (this != null) {out.writeInt(1);this.writeToParcel(out, 0)} else out.writeInt(0) }
        departure.run { if (this != null) {out.writeInt(1);this.writeToParcel(out, 0)} else out.writeInt(0) }
        finalDestination.run { if (this != null) {out.writeInt(1);this.writeToParcel(out, 0) } else out.writeInt(0)}
        destinations.run { if (this != null) {
            out.writeInt(1)
            out.writeInt(this.size)
            this.forEach {
                it.writeToParcel(out,0)
            }
        } else out.writeInt(0)
        }
    }

    override fun describeContents(): Int { return 0 }

    class Creator : Parcelable.Creator<NomadSearchFormData> {
        /**
         * Reads each flag and then the field it guards, rebuilding destinations from the written
         * count.
         */
        override fun createFromParcel(source: Parcel): NomadSearchFormData = NomadSearchFormData(
            source.readInt().run { if(this != 0) Passengers.CREATOR.createFromParcel(source) as Passengers else null},
            source.readInt().run { if(this != 0) PlaceData.CREATOR.createFromParcel(source) as PlaceData else null},
            source.readInt().run { if(this != 0) PlaceData.CREATOR.createFromParcel(source) as PlaceData else null},
            source.readInt().run { if(this != 0) ArrayList(MutableList(source.readInt()) { PlaceData.CREATOR.createFromParcel(source) as PlaceData }) else null}
        )

        override fun newArray(size: Int): Array<NomadSearchFormData?> = arrayOfNulls(size)
    }


    companion object {
        const val NOMAD_DEPARTURE = "nomad_departure"
        const val NOMAD_DESTINATIONS = "nomad_destinations"
        const val NOMAD_FINAL_DESTINATION = "nomad_final_destination"
        const val NOMAD_UPDATED_TIMESTAMP = "nomad_updated_timestamp"
        const val NOMAD_DEFAULT_DEPARTURE = "{}"
        const val NOMAD_DEFAULT_DESTINATIONS = "[]"
        const val NOMAD_DEFAULT_FINAL_DESTINATION = ""


        @JvmField
        val CREATOR: Parcelable.Creator<NomadSearchFormData> = Creator()
    }

}
