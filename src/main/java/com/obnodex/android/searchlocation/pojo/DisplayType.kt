/*
 * Gson maps a JSON object's type and displayName keys into this parcelable pair of nullable
 * strings.
 */
package com.obnodex.android.searchlocation.pojo

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class DisplayType(
    @SerializedName("type")
    val type: String?,
    @SerializedName("displayName")
    val displayName: String?
) : Parcelable
