/*
 * A Gson-mapped provider whose logo and name both come from JSON and may be null.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

data class SearchingProvider(
        @SerializedName("gate_logo") val gateLogo: String?,
        @SerializedName("name") val name: String?
)
