/*
 * Gson model that pairs a provider's browser URL config with its hotel property filter; either one
 * is null when its key is missing.
 */
package com.obnodex.android.utils.pojo

import com.obnodex.android.homescreen.pojo.Stays
import com.google.gson.annotations.SerializedName as b_2

data class Provider(
    @b_2("browser_config")
    val browserConfig: SearchBrowserConfigURL?,
    @b_2("filter")
    val hotelPropertyFilters: Stays?
)
