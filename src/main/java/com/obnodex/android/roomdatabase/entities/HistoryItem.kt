/*
 * Room entity for one history_item row, keyed by the string itemId. Converters store trip and
 * searchFormData as JSON columns and both dates as millisecond columns. Every field has a default,
 * so an instance can be built with no arguments.
 */
package com.obnodex.android.roomdatabase.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obnodex.android.history.model.Trip
import com.obnodex.android.ui.search.SearchFormData
import java.util.Date

@Entity(
    tableName = "history_item",
)
data class HistoryItem(
    var trip: Trip = Trip(null, null, null, null, null),
    var date: Date = Date(),
    var searchFormData: SearchFormData = SearchFormData(),
    var departureDate: Date = Date(),
    @PrimaryKey @ColumnInfo(name = "itemId") val id: String? = "",
    @ColumnInfo(name = "deleting") val isDeleting: Boolean = false,
    @ColumnInfo(name = "minPrice") val minPrice: Double? = null,
    @ColumnInfo(name = "currency") val currency: String? = null,
) {
    companion object
}
