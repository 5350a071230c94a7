/*
 * Maps hotel provider JSON to a default provider name plus nullable string lists under the kayak
 * and skyscanner keys.
 */
package com.obnodex.android.utils.pojo

import com.google.gson.annotations.SerializedName

data class AndroidHotelConfig(
    @SerializedName("default")
    val defaultProvider: String?,

    @SerializedName("kayak")
    val kayakProvider: List<String>?,

    @SerializedName("skyscanner")
    val skyScannerProvider: List<String>?
)
