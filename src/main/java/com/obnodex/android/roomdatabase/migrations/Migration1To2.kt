/*
 * Upgrades schema 1 to 2 by creating scheduled_notifications. Its column names, types and
 * nullability must match NotificationItem, because Room checks the schema after migrating. IF NOT
 * EXISTS keeps the step from failing when the table already exists.
 */
package com.obnodex.android.roomdatabase.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2 {

    companion object {
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `model` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, `scheduled` INTEGER NOT NULL, `expiry` INTEGER NOT NULL)")
            }
        }

        fun getMigration1To2() = MIGRATION_1_2
    }
}
