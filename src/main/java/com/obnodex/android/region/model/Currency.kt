/*
 * Describes a currency by its ISO 4217 code, name, translated name and symbol, and maps countries
 * to the currencies the app accepts. On API level 19 or later the one-argument constructor reads
 * java.util.Currency. Below that level it looks the code up in a map parsed from a bundled JSON
 * asset. A country is resolved through a map from each available locale's country to that locale's
 * currency. Any result outside supportedCodes is replaced by Defined.getDefaultCurrency(). Both
 * maps are cached in companion fields once built, and their setters can replace or clear them.
 */
package com.obnodex.android.region.model

import android.os.Build
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obnodex.android.utils.Defined
import com.obnodex.core.AppPreferences as Settings
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import java.util.TreeMap

/**
 * Model class for supported currencies
 * On older devices the currency data is read from [assets/supported_currency_map.json]
 */
data class Currency(var code: String,
                    var name: String,
                    @SerializedName("translated_name")
                    var translatedName: String,
                    var symbol: String) {

    /**
     * @return translated name (symbol) to show it in the list
     */
    fun getDisplayName(): String {
        return "$translatedName ($symbol)"
    }

    fun getCodeWithSymbol(): String {
        // For example, USD with symbol $ gives "USD ($)", while a symbol equal to the code gives
        // the code alone.
        return if (code == symbol) code else "$code ($symbol)"
    }

    constructor(code: String) : this(code, "", "", "") {
        if (Build.VERSION.SDK_INT >= 19) {
            // getInstance throws IllegalArgumentException for a code that is not ISO 4217, and
            // getAllCurrencies catches that for each code.
            val currency = java.util.Currency.getInstance(code)
            this.name = currency.displayName
            this.translatedName = currency.getDisplayName(Locale.getDefault())
            this.symbol = currency.symbol
        } else {
            val supportCurrency = loadCurrencyMap()[code]
            if (supportCurrency != null) {
                this.name = supportCurrency.name
                // Here the asset's name fills both name fields, so this path has no localized
                // name.
                this.translatedName = supportCurrency.name
                this.symbol = supportCurrency.symbol
            } else {
                // An unknown code keeps the empty name, translated name and symbol set by the
                // primary constructor.
                Crashlytics.log("Unsupported currency : $code")
            }
        }
    }

    companion object {

        private var currencyMap: Map<String, Currency>? = null
        private var countryCurrencyMap: Map<String, String>? = null
        /**
         * These are the codes the app accepts. resolveCurrencyCode swaps any other country
         * currency for the default, and getAllCurrencies builds one Currency per entry in this
         * order.
         */
        private val supportedCodes = arrayOf("USD", "EUR", "INR", "AED", "ALL", "AMD", "ARS", "AUD", "AZN", "BAM", "BDT", "BGN", "BHD", "BRL", "CAD", "CHF", "CLP", "CNY", "COP", "CZK", "DKK", "DZD", "EGP", "GBP", "GEL", "GHS", "HKD", "HRK", "HTG", "HUF", "IDR", "ILS", "IQD", "IRR", "ISK", "JOD", "JPY", "KES", "KGS", "KRW", "KWD", "KZT", "LKR", "LYD", "MNT", "MUR", "MXN", "MYR", "MZN", "NGN", "NOK", "NPR", "NZD", "OMR", "PEN", "PHP", "PKR", "PLN", "QAR", "RON", "RSD", "RUB", "SAR", "SEK", "SGD", "THB", "TJS", "TND", "TRY", "TWD", "UAH", "UZS", "VND", "XOF", "ZAR", "ZMW")

        /**
         * Passing null clears the cache, so the next lookup rebuilds the map from the asset.
         */
        fun setCurrencyMap(currencyMap: Map<String, Currency>?) {
            this.currencyMap = currencyMap
        }

        fun setCountryCurrencyMap(currencyMap: Map<String, String>?) {
            this.countryCurrencyMap = currencyMap
        }

        fun getCurrencyMap(): Map<String, Currency>? {
            return this.currencyMap
        }

        fun getCountryCurrencyMap(): Map<String, String>? {
            return this.countryCurrencyMap
        }

        /**
         * @return the default currency for the given country code
         */
        fun getCurrencyForCountry(countryCode: String): Currency {
            val currencyCode = resolveCurrencyCode(countryCode)
            return Currency(currencyCode)
        }

        /**
         * @param countryCode Country code in ISO3166-1
         * @return currency code in ISO4217 or null if it is not found
         */
        private fun findCurrencyCode(countryCode: String): String? {
            return loadCountryCurrencyMap()[countryCode]
        }

        /**
         * Find currency code for the given country which will be able to be used in the app
         */
        private fun resolveCurrencyCode(countryCode: String): String {
            val currencyCode = findCurrencyCode(countryCode)
            // A country missing from the map, or one whose currency is not listed in
            // supportedCodes, falls back to Defined.getDefaultCurrency().
            return if (currencyCode != null && supportedCodes.contains(currencyCode)) {
                currencyCode
            } else Defined.getDefaultCurrency()

        }

        /**
         * @return list of supported currencies
         */
        fun getAllCurrencies(): List<Currency> {
            val currencies = ArrayList<Currency>()
            for (code in supportedCodes) {
                try {
                    // A code the platform cannot resolve is logged and skipped, so the list can be
                    // shorter than supportedCodes.
                    currencies.add(Currency(code))
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }
            }
            return currencies
        }

        private fun loadCurrencyMap(): Map<String, Currency> {
            // Returns the cached map when one is set, so a successful parse happens once.
            getCurrencyMap()?.run { return this }

            try {
                val context = Settings.getContext()
                val stream = context.assets.open("supported_currency_map.json")
                // Takes available() as the whole asset size and fills the buffer with a single
                // read before decoding it as UTF-8.
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                stream.close()

                val json = String(buffer, Charsets.UTF_8)
                val gson = Gson()
                // Gson fills each entry from the JSON fields code, name, translated_name and
                // symbol, the last two through the annotation and the field name.
                val supportedCurrencies = gson.fromJson<Array<Currency>>(json, Array<Currency>::class.java)
                val currencyMap = HashMap<String, Currency>()
                supportedCurrencies?.forEach {
                    currencyMap[it.code] = it
                }
                setCurrencyMap(currencyMap)
                return currencyMap
            } catch (e: IOException) {
                e.printStackTrace()
                Crashlytics.logException(e)
            }

            // After an IOException nothing is cached, so the next call tries the asset again and
            // returns an empty map until it succeeds.
            return HashMap()
        }

        /**
         * Maps each ISO country to the currency of its available locale, USD when none is known
         */
        private fun loadCountryCurrencyMap(): Map<String, String> {
            getCountryCurrencyMap()?.run {
                return this
            }

            val map = TreeMap<String, String>()
            // Holds the ISO codes as map keys so each locale check is a single lookup.
            val isoCountries = HashMap<String, Boolean>()
            for (country in Locale.getISOCountries()) {
                isoCountries[country] = true
            }

            for (locale in Locale.getAvailableLocales()) {
                // Skips locales whose region is empty or not an ISO country code.
                if (isoCountries[locale.country] != true)
                    continue

                val countryCode = locale.country
                var currencyCode = "USD"
                try {
                    // getInstance throws for a locale it has no currency for, and then USD stays.
                    val currency = java.util.Currency.getInstance(locale)
                    currencyCode = currency.currencyCode
                } catch (e: Exception) {
                }


                // Several locales can share a country, such as en_CA and fr_CA, and the one
                // iterated last wins.
                map[countryCode] = currencyCode
            }

            setCountryCurrencyMap(map)

            return map
        }
    }
}
