/*
 * Upgrades schema 2 to 3 by creating shown_notification_ids to match NotificationId. Room runs
 * this step after Migration1To2 when it opens a version 1 database.
 */
package com.obnodex.android.roomdatabase.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2To3 {

  companion object {
    private val MIGRATION_2_3 = object : Migration(2, 3) {
      override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `shown_notification_ids` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `notification_id` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)")
      }
    }

    fun getMigration2To3() = MIGRATION_2_3
  }
}
