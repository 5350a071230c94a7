/*
 * Version and language pair that DeviceInfo uses for both os and app.
 */
package com.obnodex.android.sync.model

import com.google.gson.annotations.SerializedName

data class DeviceLocale(
    val version: String?,
    val language: String?,
    @SerializedName("language_country")
    val languageCountry: String?
)
