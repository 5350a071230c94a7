/*
 * Determines the user's country once and persists it with a currency. initRegion does nothing when
 * the region flag is set and a region topic is non-blank. Otherwise it collects the locale, SIM
 * and network country codes, lets chooseCountry pick one, and hands it to saveRegion, which
 * subscribes to the region notification topic and stores the country code and a currency code. The
 * currency is the one already saved when the currency flag is set, otherwise the chosen country's
 * own currency. The region flag is written last, so a throw during saving leaves detection to run
 * again on the next call.
 */
package com.obnodex.android.region

import android.content.Context
import android.telephony.TelephonyManager
import com.obnodex.android.notification.NotificationTopicSubscriber
import com.obnodex.android.region.model.Country
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.core.AppPreferences
import java.util.Locale

class RegionDetector {
    companion object {
        private fun hasCachedRegion(): Boolean {
            return AppPreferences.isRegionChecked() && Country.regionTopic().isNotBlank()
        }

        fun initRegion(context: Context) {
            if (hasCachedRegion()) return
            val localeCountryCode = Locale.getDefault().country
            val simCountries = getSimCountryCodes(context)
            val deviceCountry = getNetworkCountryCode(context)
            // Despite its name, this holds a saved currency code or null, and it becomes the
            // currency that is stored.
            val locationCountry = getLocationCountry(context)

            val countryCode = chooseCountry(localeCountryCode, simCountries, deviceCountry)

            saveRegion(
                context,
                countryCode,
                locationCountry ?: Country(countryCode).currency.code
            )
            AppPreferences.setRegionChecked(true)
        }

        // Without a SIM country the network country is used, or the locale one if that is blank.
        // With several SIM countries the locale or network country wins when it is among them.
        private fun chooseCountry(defaultCountry: String,
                                  sims: List<String>,
                                  device: String): String =
            when {
                sims.isEmpty() && device.isBlank() -> defaultCountry
                sims.isEmpty() && device.isBlank().not() -> device
                // With exactly one SIM country the else branch returns it whatever the locale and
                // network say: SIMs [DE], locale US and network FR give DE.
                sims.size > 1 && sims.contains(defaultCountry) -> defaultCountry
                sims.size > 1 && sims.contains(device) -> device
                else -> sims.last()
            }

        private fun saveRegion(context: Context, countryCode: String, currency: String) {
            NotificationTopicSubscriber.subscribeCountry(Country.regionTopic(), countryCode)
            AppPreferences.setCountryCode(countryCode)
            CurrencyUtils.saveCurrencyCode(currency, context)
        }
        /**
         * Upper-cased ISO country code of the current network.
         */
        fun getNetworkCountryCode(context: Context): String {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // This is empty when no network country is known, and chooseCountry then treats it as
            // blank.
            return tm.networkCountryIso.uppercase(Locale.getDefault())
        }

        /**
         * Upper-cased ISO country code of the SIM, or an empty list when it is blank.
         */
        fun getSimCountryCodes(context: Context): ArrayList<String> {
            val result = ArrayList<String>()
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            if (!tm.simCountryIso.isNullOrBlank()) result.add(tm.simCountryIso.uppercase(Locale.getDefault()))

            return result
        }

        private fun getLocationCountry(context: Context): String? {
            return if (AppPreferences.isCurrencyChecked())
                CurrencyUtils.getSavedCurrencyCode(context) else null
        }
    }
}
