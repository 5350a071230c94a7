/*
 * Wraps the Android authentication settings read from the android JSON key.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class Auth(
    @SerializedName("android")
    val android: AuthConfigData?
)
