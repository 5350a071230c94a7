/*
 * Gson wrapper that reads the "android" key into the FAQ, privacy and terms links.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class SupportUrl(
    @b_2("android")
    val android: SupportUrlLinks?
)
