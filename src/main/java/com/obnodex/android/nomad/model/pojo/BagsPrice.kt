/*
 * Carries a nullable map from string keys to Double prices, read by Gson from priceMap.
 */
package com.obnodex.android.nomad.model.pojo

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class BagsPrice(
    @SerializedName("priceMap") val priceMap: HashMap<String, Double>?
)
