/*
 * Models one airport or place entry parsed from JSON, with the snake_case keys mapped by Gson's
 * SerializedName, and passes it between Android components as a Parcelable. It converts both ways
 * with PlaceData: createPlaceData builds one from the JSON fields, and the secondary constructor
 * fills the fields from an existing PlaceData and keeps it. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, with the nested Coordinates
 * behind a presence flag.
 */
package com.obnodex.android.airport.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.obnodex.android.progressivesearch.model.getCopy
import ru.cyvatix.core.search_airports.`object`.PlaceData

data class AirportData(
        @SerializedName("city_code") val cityCode: String?,
        @SerializedName("city_name") val cityName: String?,
        val code: String?,
        val coordinates: Coordinates?,
        @SerializedName("country_code") val countryCode: String?,
        @SerializedName("country_name") val countryName: String?,
        @SerializedName("main_airport_name") val mainAirportName: String?,
        val name: String?,
        val type: String?,
        val placeData: PlaceData?
        ) : Parcelable {

    fun createPlaceData() : PlaceData {
        val placeData = PlaceData()
        placeData.airportName = mainAirportName
        // Falls back to name when cityName is null, so cityName "Rome" with countryName "Italy"
        // gives "Rome, Italy".
        placeData.name = "${cityName ?: name}, ${countryName}"
        placeData.iata = code
        return placeData
    }

    fun getNameToDisplay() : String? {
        return cityName ?: name
    }

    /**
     * Puts the PlaceData's cityName into name, not cityName, so getNameToDisplay returns it
     * through its fallback; the country is trimmed and the PlaceData itself is kept.
     */
    constructor(placeData: PlaceData) : this(null, null, placeData.iata, null, null, placeData.country.trim(), placeData.airportName, placeData.cityName, null, placeData) {

    }

    fun getCopy() = AirportData(cityCode, cityName, code, coordinates?.copy(), countryCode, countryName, mainAirportName, name, type, placeData.getCopy())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(cityCode)
        writeString(cityName)
        writeString(code)
        // Writes a 1 or 0 marker first so createFromParcel knows whether a Coordinates payload
        // follows.
        if (coordinates != null) {
            writeInt(1)
            coordinates.writeToParcel(parcel, 0)
        } else {
            writeInt(0)
        }
        writeString(countryCode)
        writeString(countryName)
        writeString(mainAirportName)
        writeString(name)
        writeString(type)
        writeParcelable(placeData, flags)
    }

    companion object CREATOR : Parcelable.Creator<AirportData> {
        override fun createFromParcel(parcel: Parcel): AirportData = with(parcel) {
            AirportData(
                    readString(),
                    readString(),
                    readString(),
                    if (readInt() != 0) Coordinates.CREATOR.createFromParcel(parcel) else null,
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readParcelable(AirportData::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<AirportData?> {
            return arrayOfNulls(size)
        }
    }

}
