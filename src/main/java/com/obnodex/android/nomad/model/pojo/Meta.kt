/*
 * Wraps the optional locale object Gson reads from the "locale" key.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("locale")
    val locale: Locale?
)
