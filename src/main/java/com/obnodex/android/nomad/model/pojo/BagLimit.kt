/*
 * Holds baggage limits read by Gson from snake_case JSON keys. These cover hand and hold
 * dimensions and weights, and every field is nullable. hold_dimensions_sum is typed Any?, so it
 * keeps whatever value Gson builds for it.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

data class BagLimit(
    @SerializedName("hand_height") val handHeight: Int?,
    @SerializedName("hand_length") val handLength: Int?,
    @SerializedName("hand_weight") val handWeight: Int?,
    @SerializedName("hand_width") val handWidth: Int?,
    @SerializedName("hold_dimensions_sum") val holdDimensionsSum: Any?,
    @SerializedName("hold_height") val holdHeight: Int?,
    @SerializedName("hold_length") val holdLength: Int?,
    @SerializedName("hold_weight") val holdWeight: Int?,
    @SerializedName("hold_width") val holdWidth: Int?
)
