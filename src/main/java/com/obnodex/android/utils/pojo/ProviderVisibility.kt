/*
 * Login-option flags read by Gson; every parameter has a default, so missing keys keep true, false
 * and true, while an explicit null stays null.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName as b_2

data class ProviderVisibility(
    @b_2("google_login")
    val googleLogin: Boolean? = true,
    @b_2("facebook_login")
    val facebookLogin: Boolean? = false,
    @b_2("manual_login")
    val manualLogin: Boolean? = true
)
