/*
 * Holds the Android custom rating URL, read from the android key.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class CustomRatingURl(
    @SerializedName("android")
    val android: String?
)
