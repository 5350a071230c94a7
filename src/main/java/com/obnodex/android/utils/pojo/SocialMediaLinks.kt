/*
 * Gson wrapper that reads the "android" key into the social media link set.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class SocialMediaLinks(
    @b_2("android")
    val android: SocialMedia?
)
