/*
 * Holds one place entry parsed by Gson; the hierarchy, name and type keys are renamed, and the
 * nested highlight object becomes a Highlight.
 */
package com.obnodex.android.searchlocation.pojo

import com.google.gson.annotations.SerializedName

data class PlaceData(
    @SerializedName("hierarchy")
    val placeFullName: String?,
    @SerializedName("location")
    val location: String?,
    @SerializedName("score")
    val score: Int?,
    @SerializedName("name")
    val placeName: String?,
    @SerializedName("highlight")
    val highlight: Highlight?,
    @SerializedName("entityId")
    val entityId: String?,
    @SerializedName("type")
    val placeType: String?
)
