package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

/**
 * The locale the places service answered in, from the "meta" part of its response.
 */
data class Locale(
    @SerializedName("code")
    val code: String?
)
