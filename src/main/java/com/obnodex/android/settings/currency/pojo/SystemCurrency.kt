/*
 * Describes a currency as a parcelable record and decides which currency to offer for a country.
 * An instance built from a code takes its names and symbol from java.util.Currency for the default
 * locale. The companion builds a country-to-currency map from the platform locales on first use
 * and caches it, so only the first lookup scans the locales. A country lookup goes through that
 * map and then through substitution rules before a record is built. The full list comes from the
 * platform's available currencies, or from a fixed list of codes when that call fails.
 */
package com.obnodex.android.settings.currency.pojo

import android.os.Parcel
import android.os.Parcelable

import java.util.Currency
import java.util.Locale

import na.b_2

/**
 * Currency details.
 */
data class SystemCurrency(
    @b_2("code") var ccWithTwoLetters: String?,
    @b_2("name") var currencyName: String?,
    @b_2("translated_name") var currencyTranslatedName: String?,
    @b_2("code3") var currencySymbol: String?
) : Parcelable, Comparable<Currency> {
    /**
     * Text used on this side of compareTo. For example, a translated name of Euro with the symbol
     * € gives "Euro (€)".
     */
    private val displayName: String
        get() = "$currencyTranslatedName ($currencySymbol)"

    /**
     * Currency.getInstance throws for a code it does not know, and nothing here catches it, so
     * callers must guard this constructor when the code may be bad. The code itself is stored
     * unchanged in ccWithTwoLetters.
     */
    constructor(code: String) : this(code, "", "", "") {
        val companyCurrency = Currency.getInstance(code)
        currencyName = companyCurrency.displayName
        currencyTranslatedName = companyCurrency.getDisplayName(Locale.getDefault())
        currencySymbol = companyCurrency.symbol
    }

    override fun toString(): String {
        return "SystemCurrency(ccWithTwoLetters=$ccWithTwoLetters, currencyName=$currencyName, currencyTranslatedName=$currencyTranslatedName, " +
                "currencySymbol=$currencySymbol)"
    }

    /**
     * Compares this record's display text with the platform currency's own display name as plain
     * strings. Any failure is logged and treated as equal, returning 0.
     */
    override fun compareTo(other: Currency): Int {
        return try {
            displayName.compareTo(other.displayName)
        } catch (e: Throwable) {
            w7.b_2.e(e)
            0
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in the same order that createFromParcel reads them back. Changing one order
     * without the other swaps fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ccWithTwoLetters)
        dest.writeString(currencyName)
        dest.writeString(currencyTranslatedName)
        dest.writeString(currencySymbol)
    }

    class Creator : Parcelable.Creator<SystemCurrency> {
        override fun createFromParcel(parcel: Parcel): SystemCurrency {
            return SystemCurrency(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SystemCurrency?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Country-to-currency cache. It is filled by the first call to getAvailableCurrencies and
         * is never cleared afterwards.
         */
        private var currencyCountryMap: Map<String, String>? = null
        @JvmField
        val CREATOR: Parcelable.Creator<SystemCurrency> = Creator()
        private const val CROATIA_DEFAULT_CURRENCY = "HRK"
        private const val CROATIA_CURRENT_CURRENCY = "EUR"

        /**
         * Fallback codes that getCurrencyList uses only when the platform cannot list its
         * available currencies.
         */
        private val SUPPORTED_CURRENCY_CODE: List<String> = listOf(
            "USD",
            "EUR",
            "INR",
            "AED",
            "ALL",
            "AMD",
            "ARS",
            "AUD",
            "AZN",
            "BAM",
            "BDT",
            "BGN",
            "BHD",
            "BRL",
            "CAD",
            "CHF",
            "CLP",
            "CNY",
            "COP",
            "CZK",
            "DKK",
            "DZD",
            "EGP",
            "GBP",
            "GEL",
            "GHS",
            "HKD",
            "HRK",
            "HTG",
            "HUF",
            "IDR",
            "ILS",
            "IQD",
            "IRR",
            "ISK",
            "JOD",
            "JPY",
            "KES",
            "KGS",
            "KRW",
            "KWD",
            "KZT",
            "LKR",
            "LYD",
            "MNT",
            "MUR",
            "MXN",
            "MYR",
            "MZN",
            "NGN",
            "NOK",
            "NPR",
            "NZD",
            "OMR",
            "PEN",
            "PHP",
            "PKR",
            "PLN",
            "QAR",
            "RON",
            "RSD",
            "RUB",
            "SAR",
            "SEK",
            "SGD",
            "THB",
            "TJS",
            "TND",
            "TRY",
            "TWD",
            "UAH",
            "UZS",
            "VND",
            "XOF",
            "ZAR",
            "ZMW"
        )

        private fun getAvailableCurrencies(): Map<String, String> {
            if (currencyCountryMap != null) {
                return currencyCountryMap!!
            }

            val mTempMap = HashMap<String, String>()
            // Set of ISO country codes. Locales whose country is empty or not in this set are
            // skipped below.
            val isCountryProcessed = HashMap<String, Boolean>()
            for (country in Locale.getISOCountries()) {
                isCountryProcessed[country] = true
            }

            for (locale in Locale.getAvailableLocales()) {
                if (isCountryProcessed[locale.country] != true) {
                    continue
                }

                val country = locale.country

                // If getting a locale's currency fails for any reason, such as a region with no
                // currency, that country is mapped to USD.
                val currencyCode = try {
                    Currency.getInstance(locale).currencyCode
                } catch (e: Throwable) {
                    w7.b_2.e(e)
                    "USD"
                }

                // Several locales can share one country, for example en_US and es_US, so the last
                // locale seen sets that country's entry.
                mTempMap[country] = currencyCode
            }

            currencyCountryMap = mTempMap

            return mTempMap
        }

        fun getCurrencyList(): List<SystemCurrency> {
            return try {
                val supportedCurrencies = Currency.getAvailableCurrencies()
                // Presized to the number of platform currencies, because exactly one record is
                // added for each.
                val listOfSystemCurrencies = ArrayList<SystemCurrency>(supportedCurrencies.count())

                supportedCurrencies.forEach { currency ->
                    listOfSystemCurrencies.add(
                        SystemCurrency(currency.currencyCode)
                    )
                }

                // Returns a new list sorted by currencyName, which is the default-locale name. The
                // unsorted list is discarded.
                listOfSystemCurrencies.sortedBy {
                    it.currencyName
                }
            } catch (e: Throwable) {
                val systemCurrencies = ArrayList<SystemCurrency>()

                // Each code is tried on its own, so a code the platform rejects is logged and left
                // out without emptying the whole list.
                SUPPORTED_CURRENCY_CODE.forEach { code ->
                    try {
                        systemCurrencies.add(SystemCurrency(code))
                    } catch (e1: Throwable) {
                        w7.b_2.e(e1)
                    }
                }

                w7.b_2.e(e)
                systemCurrencies.sortedBy {
                    it.currencyName
                }
            }
        }

        private fun getCurrencyCodeFromCountryCode(countryCode: String?): String? {
            val availableCurrencies = getAvailableCurrencies()
            // A null or unknown country code matches no key and yields null.
            val currencyCode = availableCurrencies[countryCode]

            return currencyCode
        }

        private fun getSupportedCurrencyCodeFromCountryCode(countryCode: String?): String {
            val currencyCode = getCurrencyCodeFromCountryCode(countryCode)
            // For "US" the map gives "USD", which passes through unchanged. For a null or unmapped
            // country code the lookup yields null, so USD is returned.
            return when (currencyCode) {
                null -> "USD" // NOTE :  The system currency could be null in some cases.

                CROATIA_DEFAULT_CURRENCY -> // Croatia moved from HRK (Kuna) to EUR, but the system may still report
                    // HRK, which is no longer supported, so the current currency EUR is used instead.
                    CROATIA_CURRENT_CURRENCY

                else -> currencyCode
            }
        }

        /**
         * Always receives a non-null code from the helper above. The constructor still throws if
         * the platform rejects that code.
         */
        fun getSupportedCurrencyFromCountryCode(countryCode: String?): SystemCurrency {
            return SystemCurrency(getSupportedCurrencyCodeFromCountryCode(countryCode))
        }
    }
}
