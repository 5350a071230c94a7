/*
 * Room database backed by the file "hoteldad" with three tables: history rows, scheduled
 * notifications and IDs of shown notifications. The companion lazily builds one shared instance
 * and registers both migrations, so a version 1 or 2 database is upgraded step by step to version
 * 3. Nested objects and dates in the entities are stored through Converters.
 */
package com.obnodex.android.roomdatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.obnodex.android.roomdatabase.dao.HistoryItemDao
import com.obnodex.android.roomdatabase.dao.NotificationIdDao
import com.obnodex.android.roomdatabase.dao.NotificationItemDao
import com.obnodex.android.roomdatabase.entities.HistoryItem
import com.obnodex.android.roomdatabase.entities.NotificationId
import com.obnodex.android.roomdatabase.entities.NotificationItem
import com.obnodex.android.roomdatabase.migrations.Migration1To2
import com.obnodex.android.roomdatabase.migrations.Migration2To3
import com.obnodex.android.utils.Logger

@Database(
    version = 3,
    entities = [HistoryItem::class, NotificationItem::class, NotificationId::class]
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun historyItemDao(): HistoryItemDao
    abstract fun notificationItemDao(): NotificationItemDao
    abstract fun notificationIdDao(): NotificationIdDao

    companion object {
        private var INSTANCE: AppDatabase? = null

        /**
         * Synchronized so that concurrent first calls build only one instance. If building throws,
         * the error is logged and null is returned, and the next call tries to build again.
         */
        @Synchronized
        fun getDatabase(context: Context): AppDatabase? {
            try {
                if (INSTANCE == null) {
                    INSTANCE =
                        Room.databaseBuilder(context, AppDatabase::class.java, "hoteldad")
                            .addMigrations(Migration1To2.getMigration1To2())
                            .addMigrations(Migration2To3.getMigration2To3())
                            .build()
                }
            } catch (e: Exception) {
                Logger.log(e.toString())
            }

            return INSTANCE
        }
    }
}
