/*
 * Gson model wrapping one nullable locale string, null by default.
 */
package com.obnodex.android.auth.pojo

import com.google.gson.annotations.SerializedName as b_2

data class Language(
    @b_2("locale")
    val locale: String? = null
)
