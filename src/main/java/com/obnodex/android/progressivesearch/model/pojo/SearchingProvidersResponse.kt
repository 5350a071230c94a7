/*
 * Gson wrapper that turns the JSON "data" array into a nullable provider list.
 */
package com.obnodex.android.progressivesearch.model.pojo

import com.google.gson.annotations.SerializedName

data class SearchingProvidersResponse(
        @SerializedName("data") val data: List<SearchingProvider>?
)
