/*
 * Wraps hotel settings for the version read from the JSON key v1.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class HotelConfig(
    @SerializedName("v1")
    val version1: VersionOne?
)
