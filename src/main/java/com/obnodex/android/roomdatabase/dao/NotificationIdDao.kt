/*
 * Stores the notification IDs that have been shown, each with its creation time, and lists them
 * oldest first.
 */
package com.obnodex.android.roomdatabase.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.obnodex.android.roomdatabase.entities.NotificationId

@Dao
interface NotificationIdDao {
  @Query("SELECT * FROM shown_notification_ids ORDER BY created_at ASC")
  fun getAll(): List<NotificationId>

  @Insert
  fun insert(notificationId: NotificationId)
}
