/*
 * Wraps the JSON places array, which Gson maps into a list of PlaceData.
 */
package com.obnodex.android.searchlocation.pojo

import com.google.gson.annotations.SerializedName

data class SkyScannerLocation(
    @SerializedName("places")
    val placesList: List<PlaceData>?
)
