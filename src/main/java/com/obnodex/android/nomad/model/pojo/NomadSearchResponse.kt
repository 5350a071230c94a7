/*
 * Gson maps this search response from JSON, where keys differ from property names, such as
 * _results to resultsCount and data to nomadItemData; all fields are nullable, so missing keys
 * read as null.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName

/**
 * Lists typed List<Any> receive Gson's generic maps, lists, strings, numbers or booleans rather
 * than typed objects.
 */
data class NomadSearchResponse(
    @SerializedName("_results")
    val resultsCount: Int?,
    @SerializedName("all_airlines")
    val allAirlines: List<Any>?,
    @SerializedName("all_stopover_airports")
    val allStopoverAirports: List<Any>?,
    @SerializedName("connections")
    val connections: List<Any>?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("currency_rate")
    val currencyRate: Double?,
    @SerializedName("data")
    val nomadItemData: List<NomadItemData>?,
    @SerializedName("del")
    val del: Int?,
    @SerializedName("ref_tasks")
    val refTasks: List<Any>?,
    @SerializedName("refresh")
    val refresh: List<Any>?,
    @SerializedName("search_id")
    val searchId: String?,
    @SerializedName("search_params")
    val searchParams: SearchParams?,
    @SerializedName("time")
    val time: Int?
)
