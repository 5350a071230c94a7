/*
 * Request body that sends flight histories under the flight_histories key.
 */
package com.obnodex.android.history.model.pojo

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.obnodex.android.roomdatabase.entities.HistoryItem
import com.obnodex.android.utils.CurrencyUtils

data class MigrateHistoryRequest (

    @SerializedName("flight_histories")
    var flightHistories: MutableList<FlightHistory> = mutableListOf()
) {
    /**
     * Starts from an empty list, then adds one entry per stored item, in input order. Each entry
     * is built with the item's minPrice and the saved currency code.
     */
    constructor(context: Context, historyItems: List<HistoryItem>) : this() {
        flightHistories = mutableListOf()
        historyItems.forEach { historyItem ->
            flightHistories.add(
                historyItem.searchFormData.toFlightHistory(
                    context, historyItem.minPrice,
                    CurrencyUtils.getSavedCurrencyCode(context)
                )
            )

        }

    }

}
