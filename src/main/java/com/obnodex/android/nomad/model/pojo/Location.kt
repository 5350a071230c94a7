/*
 * Location is a place record that Gson fills from JSON using the SerializedName keys, and that
 * Android passes between components as a Parcelable. writeToParcel and the Parcel constructor use
 * one hand-written layout: the same fields in the same order, with nullable numbers, booleans,
 * nested objects and the tag list each preceded by a presence flag. getCopy builds a new instance
 * whose nested objects come from their own copy() calls. nomadLocationRestriction sits outside
 * that scheme: it is never parcelled or copied.
 */
package com.obnodex.android.nomad.model.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("active")
            val active: Boolean?,
    @SerializedName("airports")
            val airports: Int?,
    @SerializedName("bus_stations")
            val busStations: Int?,
    @SerializedName("city")
            val city: City?,
    @SerializedName("code")
            val code: String?,
    @SerializedName("continent")
            val continent: Continent?,
    @SerializedName("country")
            val country: Country?,
    @SerializedName("dst_popularity_score")
            val dstPopularityScore: Int?,
    @SerializedName("global_rank_dst")
            val globalRankDst: Int?,
    @SerializedName("hotels")
            val hotels: Int?,
    @SerializedName("icao")
            val icao: String?,
    @SerializedName("id")
            val id: String?,
    @SerializedName("int_id")
            val intId: Int?,
    @SerializedName("location")
            val location: LocationX?,
    @SerializedName("name")
            val name: String?,
    @SerializedName("population")
            val population: Int?,
    @SerializedName("rank")
            val rank: Int?,
    @SerializedName("region")
            val region: Region?,
    @SerializedName("slug")
            val slug: String?,
    @SerializedName("stations")
            val stations: Int?,
    @SerializedName("tags")
            val tags: List<Tag?>?,
    @SerializedName("timezone")
            val timezone: String?,
    @SerializedName("type")
            val type: String?
) : Parcelable {
    // Declared in the body rather than the constructor, so the data class equals, hashCode,
    // toString and copy() ignore it. Neither writeToParcel nor getCopy carries it, so an
    // unparcelled or copied Location always has null here.
    var nomadLocationRestriction: NomadLocationRestriction? = null

    // Unlike the generated copy(), this replaces city, continent, country, location, region and
    // each tag with the result of their own copy(). Null tag entries are dropped, so [t1, null,
    // t2] becomes [copy of t1, copy of t2]. A null tags list stays null.
    fun getCopy(): Location {
        return Location(
            this.active,
            this.airports,
            this.busStations,
            this.city?.copy(),
            this.code,
            this.continent?.copy(),
            this.country?.copy(),
            this.dstPopularityScore,
            this.globalRankDst,
            this.hotels,
            this.icao,
            this.id,
            this.intId,
            this.location?.copy(),
            this.name,
            this.population,
            this.rank,
            this.region?.copy(),
            this.slug,
            this.stations,
            this.tags?.filterNotNull()?.map { tag -> tag.copy() },
            this.timezone,
            this.type
        )
    }

    // For an airport with a city, this joins the city and country names, e.g. "Paris, France". If
    // the city has no country it gives "Paris, " with the separator kept. In every other case it
    // is the top-level country name, or null when country is null.
    val subNameForPlaceEntry: String? get() {
        return if ("airport" == type && city != null) "${city.name}, ${city.country?.name ?: ""}" else country?.name
    }

    // Each nullable value is preceded by a presence flag (1 = present, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) City.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) Continent.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Country.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) LocationX.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) Region.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.run {
            // The tag list has its own flag, then its size, then a flag for each element. For
            // example, [t1, null] reads as 1, 2, 1, <t1>, 0.
            if (readInt() != 0) {
                val size = readInt()
                ArrayList<Tag?>(size)
                    .apply {
                        repeat(size) {
                            this.add(
                                if (readInt() == 0) null else Tag.CREATOR.createFromParcel(parcel)
                            )
                        }
                    }
            } else {
                // A missing list comes back as null, not as an empty list, which matches what
                // writeToParcel wrote.
                null
            }
        },
        parcel.readString(),
        parcel.readString()
    )

    // 0 means the parcel holds no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Every write here must match the order of the Parcel constructor above. If one field is
    // added, dropped or moved on only one side, every later value is read from the wrong position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (active != null) {
            parcel.writeInt(1)
            // A boolean takes two ints: flag 1, then 1 or 0. So false is written as 1, 0, while
            // null is the single int 0.
            parcel.writeInt(if (active) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (airports != null) {
            parcel.writeInt(1)
            parcel.writeInt(airports)
        } else {
            parcel.writeInt(0)
        }
        if (busStations != null) {
            parcel.writeInt(1)
            parcel.writeInt(busStations)
        } else {
            parcel.writeInt(0)
        }

        if (city != null) {
            parcel.writeInt(1)
            // The nested types write and read their own layout through their CREATOR, so this
            // format depends on theirs staying symmetric too.
            city.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // Strings get no flag because writeString can store null itself, and readString returns
        // null for it.
        parcel.writeString(code)
        if (continent != null) {
            parcel.writeInt(1)
            continent.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (country != null) {
            parcel.writeInt(1)
            country.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (dstPopularityScore != null) {
            parcel.writeInt(1)
            parcel.writeInt(dstPopularityScore)
        } else {
            parcel.writeInt(0)
        }
        if (globalRankDst != null) {
            parcel.writeInt(1)
            parcel.writeInt(globalRankDst)
        } else {
            parcel.writeInt(0)
        }
        if (hotels != null) {
            parcel.writeInt(1)
            parcel.writeInt(hotels)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(icao)
        parcel.writeString(id)
        if (intId != null) {
            parcel.writeInt(1)
            parcel.writeInt(intId)
        } else {
            parcel.writeInt(0)
        }
        if (this.location != null) {
            parcel.writeInt(1)
            this.location.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        if (population != null) {
            parcel.writeInt(1)
            parcel.writeInt(population)
        } else {
            parcel.writeInt(0)
        }
        if (rank != null) {
            parcel.writeInt(1)
            parcel.writeInt(rank)
        } else {
            parcel.writeInt(0)
        }
        if (region != null) {
            parcel.writeInt(1)
            region.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(slug)
        if (stations != null) {
            parcel.writeInt(1)
            parcel.writeInt(stations)
        } else {
            parcel.writeInt(0)
        }

        if (tags != null) {
            parcel.writeInt(1)
            // The size counts null entries, and each entry is flagged, so nulls keep their
            // positions after a round trip. This differs from getCopy, which drops them.
            parcel.writeInt(tags.size)
            for (tag in tags) {
                if (tag != null) {
                    parcel.writeInt(1)
                    tag.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(timezone)
        parcel.writeString(type)
    }

    // The companion is named CREATOR so that Android finds it through the static CREATOR field
    // when it rebuilds a Location from a Parcel.
    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location = Location(parcel)

        /**
         * The array is returned filled with nulls, for the framework to populate.
         */
        override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
    }
}
