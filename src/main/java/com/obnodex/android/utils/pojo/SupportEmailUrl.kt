/*
 * Gson wrapper that holds the Android support email string, which is null when absent.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class SupportEmailUrl(
    @b_2("android")
    val android: String?
)
