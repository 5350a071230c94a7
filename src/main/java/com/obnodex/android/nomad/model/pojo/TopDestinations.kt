/*
 * Holds one continent's group of destinations, filled by Gson from the JSON keys name, locations,
 * id and description, and copies it to and from an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: name, the locations block,
 * id, then description. Each Location is written by its own writeToParcel and read back through
 * Location.CREATOR.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TopDestinations(

    @SerializedName("name")
    val continentName: String?,

    @SerializedName("locations")
    val locations: List<Location?>?,

    @SerializedName("id")
    val continentId: String?,

    @SerializedName("description")
    val description: String?

    ):Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {


        parcel.writeString(continentName)
        // A presence flag precedes the list and each of its elements
        if (locations != null) {
            parcel.writeInt(1)
            parcel.writeInt(locations.size)
            for (location in locations) {
                if (location != null) {
                    parcel.writeInt(1)
                    // Location.CREATOR must read exactly the data written here, or every later
                    // field is read out of step.
                    location.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        // Must stay after the locations block to match the reads of continentId and description.
        parcel.writeString(continentId)
        parcel.writeString(description)


    }
    companion object CREATOR : Parcelable.Creator<TopDestinations> {
        override fun createFromParcel(parcel: Parcel): TopDestinations {
            val continentName = parcel.readString()
            var locations: ArrayList<Location?>? = null
            // A zero flag leaves locations null, so null and empty lists stay distinct: an empty
            // list is written as 1 then 0 and comes back as an empty ArrayList.
            if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                locations = ArrayList(count)
                // For example, [A, null] is written as 1, 2, 1, A's data, 0, and is read back as
                // [A, null].
                while (count != 0) {
                    locations.add(if (parcel.readInt() != 0) Location.CREATOR.createFromParcel(parcel) as Location else null)
                    count--
                }
            }
            val continentId = parcel.readString()
            val description = parcel.readString()
            return TopDestinations(continentName, locations, continentId, description)
        }

        override fun newArray(size: Int): Array<TopDestinations?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int = 0

}
