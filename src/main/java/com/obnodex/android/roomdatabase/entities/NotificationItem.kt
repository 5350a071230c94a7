/*
 * Room entity for one row of scheduled_notifications. Converters store the model as JSON and the
 * scheduled and expiry dates as epoch milliseconds.
 */
package com.obnodex.android.roomdatabase.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obnodex.android.model.NotificationModel
import java.util.Date

@Entity(
    tableName = "scheduled_notifications",
)
data class NotificationItem(
    @ColumnInfo(name = "model") val model: NotificationModel,
    @ColumnInfo(name = "notification_id") val notificationId: Int,
    @ColumnInfo(name = "scheduled") val scheduled: Date,
    @ColumnInfo(name = "expiry") val expiry: Date,
) {
    companion object

    /**
     * Null when the object is built. SQLite assigns the key on insert, and getAll orders rows by
     * it.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
}
