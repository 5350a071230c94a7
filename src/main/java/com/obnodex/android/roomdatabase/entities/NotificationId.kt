/*
 * Room entity for one row of shown_notification_ids. created_at defaults to the construction time
 * in epoch milliseconds.
 */
package com.obnodex.android.roomdatabase.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "shown_notification_ids",
)
data class NotificationId(
  @ColumnInfo(name = "notification_id") val notificationId: Int,
  @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
) {
    companion object

    /**
     * Null when the object is built, so SQLite assigns the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
}
