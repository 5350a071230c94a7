/*
 * A route segment that Gson builds from JSON, with SerializedName mapping the underscore keys. The
 * same segment can also pass through an Android Parcel. A Parcel holds strings by position rather
 * than by name, so writeToParcel and createFromParcel must keep the same field order.
 */
package com.obnodex.android.progressivesearch.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Segment(
    @SerializedName("original_destination") var originalDestination: String? = "",
    @SerializedName("destination_country") var destinationCountry: String? = "",
    @SerializedName("original_origin") var originalOrigin: String? = "",
    var destination: String? = "",
    var origin: String? = "",
    var date: String? = "",
    @SerializedName("origin_country") var originCountry: String? = ""
) : Parcelable {

    /**
     * Writes the seven fields in constructor order. Moving any line here, or any read in
     * createFromParcel, would silently swap values between fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalDestination)
        parcel.writeString(destinationCountry)
        parcel.writeString(originalOrigin)
        parcel.writeString(destination)
        parcel.writeString(origin)
        parcel.writeString(date)
        parcel.writeString(originCountry)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Segment> {
        /**
         * Each readString feeds the next constructor parameter, matching the order used in
         * writeToParcel; a null written earlier comes back as null.
         */
        override fun createFromParcel(parcel: Parcel): Segment {
            return Segment(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Gives Parcel code an array of the requested size, with every slot null until it is
         * filled.
         */
        override fun newArray(size: Int): Array<Segment?> {
            return arrayOfNulls(size)
        }
    }

}
