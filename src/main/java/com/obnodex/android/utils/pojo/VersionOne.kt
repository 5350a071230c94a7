/*
 * Holds a Gson-parsed JSON object with country, provider_config and provider sections.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

/**
 * Fields are nullable, so missing JSON keys leave them null.
 */
data class VersionOne(
    @b_2("country")
    val country: Map<String, CountryConfig>?,

    @b_2("provider_config")
    val providerConfig: ProviderConfig?,

    @b_2("provider")
    val provider: Map<String, Provider>?

)
