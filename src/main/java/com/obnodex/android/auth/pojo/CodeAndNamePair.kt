/*
 * Gson model pairing a nullable code with a nullable name.
 */
package com.obnodex.android.auth.pojo

import com.google.gson.annotations.SerializedName as b_2

data class CodeAndNamePair(
    @b_2("code")
    val code: String?,
    @b_2("name")
    val name: String?
)
