/*
 * Price terms; unified_price is mapped by Gson, and url defaults to null.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

data class Terms(
    var price: Double? = 0.0,
    @SerializedName("unified_price") var unifiedPrice: Long? = 0L,
    var currency: String? = "",
    var url: Long? = null
) {
}
