/*
 * Gson wrapper that reads the "android" key into a nullable hotel config.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class ProviderHotelsConfig(
    @b_2("android")
    val androidHotelConfig: AndroidHotelConfig?
)
