/*
 * Gson target for the event JSON; dates arrive under the keys "sd" and "ed", and absent keys leave
 * fields null.
 */
package com.obnodex.android.jsonaminator.pojo

import com.google.gson.annotations.SerializedName

data class EventData(
    val id: String?,
    val url: String?,
    @SerializedName("sd") val startDate: String?, // DD-MM-YYYY
    @SerializedName("ed") val endDate: String?, // DD-MM-YYYY
    val loop: Boolean?
)
