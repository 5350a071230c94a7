/*
 * Top-level user preferences for sync: country and currency codes, the last sync time, and the
 * nested DeviceInfo under the device key.
 */
package com.obnodex.android.sync.model

import com.google.gson.annotations.SerializedName

data class UserPreferences(
    @SerializedName("country_code")
    val countryCode: String?,
    @SerializedName("currency_code")
    val currencyCode: String?,
    @SerializedName("last_synced_at")
    val lastSyncedAt: Long?,
    @SerializedName("device")
    val device: DeviceInfo?
)
