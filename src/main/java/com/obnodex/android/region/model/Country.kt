/*
 * Builds country records from two-letter ISO region codes through java.util.Locale and picks the
 * app's current country. The one-argument constructor starts every field empty, then fills name,
 * translated name and three-letter code from a Locale that has only its region set. displayName
 * and currency are worked out again on each read. The companion lists the ISO countries whose name
 * resolved, and takes the current code from saved settings, falling back to the device locale and
 * then to US.
 */
package com.obnodex.android.region.model

import com.obnodex.core.AppPreferences as Settings
import java.util.Locale

data class Country(val code: String,
                   /**
                    * Name of the country from [Locale.getDisplayCountry]
                    */
                   var name: String,
                   /**
                    * Country name which device's default Locale
                    */
                   var translatedName: String,
                   var code3: String) {
    val displayName: String
        get() {
            // Falls back to name when getDisplayName gave no text.
            return if (translatedName.isEmpty()) name else translatedName
        }

    val currency: Currency
        get() = Currency.getCurrencyForCountry(code)

    constructor(code: String) : this(code = code,
            name = "",
            translatedName = "",
            code3 = "") {

        // With an empty language and only the region set, the display calls return country names.
        val locale = Locale("", code)
        val oriName = locale.displayCountry
        if (oriName != null && oriName.isNotEmpty()) {
            name = oriName
        }

        val translateName = locale.getDisplayName(Locale.getDefault())
        if (translateName != null && translateName.isNotEmpty()) {
            translatedName = translateName
        }

        // isO3Country throws MissingResourceException when a region has no three-letter code, and
        // the field then stays empty.
        code3 = try {
            locale.isO3Country
        } catch (_: Exception) {
            ""
        }
    }

    companion object {

        val allCountries: List<Country>
            get() {
                // Builds a new list of new Country objects on every read, with nothing cached.
                val codes = Locale.getISOCountries()

                val countries = ArrayList<Country>()
                for (code in codes) {
                    val country = Country(code)
                    // Drops codes whose display name came back empty.
                    if (country.name.isNotEmpty()) {
                        countries.add(country)
                    }
                }

                return countries
            }

        /**
         * The saved country code, whose notification topic is subscribed; empty while none is
         * saved.
         */
        fun regionTopic(): String = Settings.getCountryCode() ?: ""

        fun getCurrentCountry(): Country {
            return Country(getCurrentCountryCode())
        }

        fun getCurrentCountryCode(): String {
            var countryCode = Settings.getCountryCode()
            if (countryCode == null) {
                val local = Locale.getDefault()
                countryCode = local.country
                // A default locale with no region gives an empty country, which is not an ISO
                // code, so the result becomes US.
                if (!Locale.getISOCountries().contains(countryCode)) {
                    countryCode = "US"
                }
            }

            return countryCode
        }
    }
}
