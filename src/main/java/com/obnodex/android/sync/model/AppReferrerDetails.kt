/*
 * Install-referrer part of the device payload; Gson maps each nullable field to the snake_case key
 * in its annotation.
 */
package com.obnodex.android.sync.model

import com.google.gson.annotations.SerializedName

data class AppReferrerDetails(
    @SerializedName("install_referrer")
    val installReferrer: String?,
    @SerializedName("referrer_click_timestamp_seconds")
    val referrerClickTimestampSeconds: Long?,
    @SerializedName("install_begin_timestamp_seconds")
    val installBeginTimestampSeconds: Long?
)
