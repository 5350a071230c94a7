/*
 * Gson maps the JSON keys hierarchy and name onto placeFullName and placeName.
 */
package com.obnodex.android.searchlocation.pojo

import com.google.gson.annotations.SerializedName

data class Highlight(
    @SerializedName("hierarchy")
    val placeFullName: String?,
    @SerializedName("name")
    val placeName: String?
)
