/*
 * Search request body; Gson writes the searchTerm, market and locale keys and, by default, omits
 * null fields.
 */
package com.obnodex.android.searchlocation.pojo

import com.google.gson.annotations.SerializedName

data class QueryBody(
    @SerializedName("searchTerm")
    val searchTerm: String?,
    @SerializedName("market")
    val market: String?,
    @SerializedName("locale")
    val locale: String?
)
