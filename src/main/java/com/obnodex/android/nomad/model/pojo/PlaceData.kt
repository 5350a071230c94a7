/*
 * Describes one place in a search: an id, the locations it covers, an allowed night range and an
 * optional date range. The derived getters read the first location for names and ids. getCopy
 * rebuilds the object from copies of each part, and the update methods replace or fill parts in
 * place. Parceling writes an int presence flag before each nullable part, and the Parcel
 * constructor reads the same flags in the same order.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.obnodex.android.utils.DateUtils
import java.util.Date

data class PlaceData(
    var id: Int,
    var airportsData: ArrayList<Location>? = null,
    var nightRange: NightRange? = NightRange(),
    var dateRange: DateRange? = null,

    ) : Parcelable {
    /**
     * Joins location names with no separator. A null name adds nothing, and a null list gives
     * null.
     */
    val placeNames: String?
        get() = airportsData?.joinToString("") {
            it.name ?: ""
        }

    /**
     * Prefers the first location's city id and falls back to that location's own id.
     */
    val idForImage: String? get() =
        (airportsData?.firstOrNull()?.city?.id ?: airportsData?.firstOrNull()?.id)

    val firstIata: String? get() = airportsData?.firstOrNull()?.code

    /**
     * Makes the same city-then-own-id choice as idForImage. When both are null, it falls back to
     * the first location's country id, then to its code.
     */
    val idForTopDestination get() = airportsData?.firstOrNull()?.let { option ->
        option.city?.id ?: option.id
    }.run {
        this ?: airportsData?.firstOrNull()?.let { it.country?.id ?: it.code }
    }

    fun getCopy(): PlaceData = PlaceData(
        id = id,
        dateRange = dateRange?.getCopy(),
        nightRange = nightRange?.copy(),
        airportsData = getAirportsDataCopy(),
    )

    fun getAirportsDataCopy(): ArrayList<Location>? =
        airportsData?.map { it.getCopy() }?.toCollection(ArrayList())

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     */
    fun updateAirports(airportsData: ArrayList<Location>?) {
        this.airportsData = airportsData
    }

    /**
     * Creates a DateRange first when none exists, so both dates are always set on an object.
     */
    fun updateDateRange(dateFrom: Date?, dateTo: Date?) {
        if (this.dateRange == null) {
            this.dateRange = DateRange()
        }
        this.dateRange?.dateFrom = dateFrom
        this.dateRange?.dateTo = dateTo
    }

    fun updateNightRange(nightRangeFrom: Int, nightRangeTo: Int) {
        this.nightRange = NightRange(nightRangeFrom, nightRangeTo)
    }

    /**
     * A null location leaves the current list unchanged; otherwise the list is replaced by a
     * one-entry list.
     */
    fun updateAirport(location: Location?) {
        location?.let {
            airportsData = arrayListOf(it)
        }
    }

    /**
     * True only when both ranges exist, at least one date is set, and the minimum nights exceed
     * the nights between the dates. For example, nightRangeFrom 5 with dates three nights apart
     * gives true.
     */
    fun isAnyRangeInvalid(): Boolean {
        val nightRange = this.nightRange ?: return false
        val dateRange = this.dateRange ?: return false
        val dateFrom = dateRange.dateFrom
        val dateTo = dateRange.dateTo
        if (dateFrom == null && dateTo == null) return false
        val nights = DateUtils.nightsBetween(dateFrom, dateTo)
        return nightRange.nightRangeFrom > nights
    }

    /**
     * Compares the location lists with equals, so the result depends on Location equality. A null
     * list on this object always gives false.
     */
    fun hasSamePlacesAndNoDateRange(placeData: PlaceData?) =
        airportsData != null && airportsData == placeData?.airportsData && dateRange == null

    /**
     * Reads each nullable part behind its presence flag, and the locations behind their count,
     * mirroring writeToParcel. Any change to one side must be made on the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) null else ArrayList<Location>().also { list ->
            repeat(parcel.readInt()) { list.add(Location.CREATOR.createFromParcel(parcel)) }
        },
        if (parcel.readInt() == 0) null else NightRange.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else DateRange.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // Local copies of the mutable properties let the null checks smart-cast them.
        val airports = airportsData
        if (airports != null) {
            parcel.writeInt(1)
            parcel.writeInt(airports.size)
            airports.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        val nightRange = nightRange
        if (nightRange != null) {
            parcel.writeInt(1)
            nightRange.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        val dateRange = dateRange
        if (dateRange != null) {
            parcel.writeInt(1)
            dateRange.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlaceData> {
        override fun createFromParcel(parcel: Parcel): PlaceData {
            return PlaceData(parcel)
        }

        override fun newArray(size: Int): Array<PlaceData?> {
            return arrayOfNulls(size)
        }
    }

}
