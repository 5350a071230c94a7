/*
 * Gson model of the supported locale, currency and market string lists; any list is null when its
 * key is missing.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class SkyScannerSupportedCulture(

    @b_2("locales")
    val supportedLocales: List<String>?,
    @b_2("currencies")
    val supportedCurrencies: List<String>?,
    @b_2("markets")
    val supportedMarkets: List<String>?
)
