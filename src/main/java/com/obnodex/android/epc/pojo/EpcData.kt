package com.obnodex.android.epc.pojo

import com.google.gson.annotations.SerializedName as JsonName

// The data class to hold nested structure
data class EpcData(
    @field:JsonName("currency")
    val currency: String? = null,

    @field:JsonName("countryMap")
    val countryMap: Map<String, Double>? = null,

    @field:JsonName("defaultEpc")
    val defaultRate: Double? = null
)
