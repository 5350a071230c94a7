/*
 * Inserts scheduled notifications and lists them in ascending generated-key order.
 */
package com.obnodex.android.roomdatabase.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.obnodex.android.roomdatabase.entities.NotificationItem

@Dao
interface NotificationItemDao {
  @Query("SELECT * FROM scheduled_notifications ORDER BY id ASC")
  fun getAll(): List<NotificationItem>

    /**
     * Returns 0 when no row has this ID. The column is not unique, so the count can be above 1.
     */
    @Query("SELECT COUNT(*) FROM scheduled_notifications WHERE notification_id = :notificationId")
    fun countByNotificationId(notificationId: Int): Int

  @Insert
  fun insert(item: NotificationItem)
}
