/*
 * Maps a country's config JSON to one nullable provider name.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class CountryConfig(
    @SerializedName("provider")
    val provider: String?
)
