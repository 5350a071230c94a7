/*
 * Holds a country's two- and three-letter codes and its names, and passes them between Android
 * components as a Parcelable. The secondary constructor fills the names and the three-letter code
 * from java.util.Locale. Writing to and reading from a parcel must keep the same field order.
 */
package com.obnodex.android.settings.country.pojo

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

import na.b_2

/**
 * Country details.
 */
data class Country(
    @b_2("code") val ccWithTwoLetters: String?,
    @b_2("name") var countryName: String?,
    @b_2("translatedName") var countryTranslatedName: String?,
    @b_2("code3") var ccWithThreeLetters: String?
) : Parcelable {
    /**
     * Every field except the code starts as "", and each name is overwritten only when the
     * platform returns a non-empty one, so a lookup that finds nothing leaves "".
     */
    constructor(code: String) : this(code, "", "", "") {
        val countryDetails = Locale("", code)
        var name = countryDetails.displayCountry

        if (name.isNotEmpty()) {
            countryName = name
        }

        name = countryDetails.getDisplayName(Locale.getDefault())

        if (name.isNotEmpty()) {
            countryTranslatedName = name
        }

        // isO3Country throws when the region has no three-letter code. For example, "FR" gives
        // "FRA", while a failure is logged and stored as "".
        name = try {
            countryDetails.isO3Country
        } catch (e: Throwable) {
            w7.b_2.e(e)
            ""
        }

        ccWithThreeLetters = name
    }

    override fun toString(): String {
        return "Country(ccWithTwoLetters=$ccWithTwoLetters, countryName=$countryName, countryTranslatedName=$countryTranslatedName, " +
                "ccWithThreeLetters=$ccWithThreeLetters)"
    }

    class Creator : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in the same order that Creator.createFromParcel reads them: two-letter code,
     * name, translated name, three-letter code. Reordering one side without the other swaps the
     * values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ccWithTwoLetters)
        dest.writeString(countryName)
        dest.writeString(countryTranslatedName)
        dest.writeString(ccWithThreeLetters)
    }
}
