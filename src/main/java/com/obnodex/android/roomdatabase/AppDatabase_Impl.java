/*
 * Builds the Room database behind three tables: histories keyed by trip, scheduled notifications
 * and shown notification ids. createOpenHelper gives Room an open helper whose delegate creates
 * the tables at schema version 3 and checks table shapes after a migration. On each open, the
 * delegate stores the SQLite handle and starts the invalidation tracker before user callbacks run.
 * createInvalidationTracker lists the same three tables, so observers of them are told about
 * writes. The three DAO getters each build one DAO instance on demand that shares this database,
 * and clearAllTables wipes every row.
 */
package com.obnodex.android.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obnodex.android.roomdatabase.dao.HistoryDaoImpl;
import com.obnodex.android.roomdatabase.dao.HistoryItemDao;
import com.obnodex.android.roomdatabase.dao.NotificationIdDao;
import com.obnodex.android.roomdatabase.dao.NotificationItemDao;
import com.obnodex.android.roomdatabase.dao.ScheduledNotificationDaoImpl;
import com.obnodex.android.roomdatabase.dao.ShownNotificationIdDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {

  /**
   * Null until historyItemDao first runs; volatile so the unlocked read in the getter sees a fully
   * built instance published by another thread.
   */
  private volatile HistoryItemDao historyDao;

  /**
   * Same lazy, volatile caching as historyDao, filled by notificationItemDao.
   */
  private volatile NotificationItemDao scheduledNotificationDao;

  /**
   * Same lazy, volatile caching as historyDao, filled by notificationIdDao.
   */
  private volatile NotificationIdDao shownNotificationIdDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 3 is compared with the version stored in the file to choose create, migrate or plain
    // open. The two hash strings at the end are the expected schema identity, which Room checks
    // against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // trip is TEXT and the primary key, so a second row for the same trip replaces the first
        // under the DAO's INSERT OR REPLACE.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `histories` (`trip` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `search_form_data` TEXT NOT NULL, `departure_date` INTEGER NOT NULL, PRIMARY KEY(`trip`))");
        // id has no NOT NULL, so inserting a NULL id lets SQLite assign the next key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scheduled_notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `model` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, `scheduled` INTEGER NOT NULL, `expiry` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `shown_notification_ids` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `notification_id` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row holding the schema hash that later
        // opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60473cf9166dcf918245d75aa47cea98')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays and is rewritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `histories`");
        _db.execSQL("DROP TABLE IF EXISTS `scheduled_notifications`");
        _db.execSQL("DROP TABLE IF EXISTS `shown_notification_ids`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check lets a database with no registered callbacks skip the loop.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored first so that the tracker set up next, and the callbacks after it,
        // work against the opened connection.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears Room's FTS sync triggers before migrations alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block describes the expected table: column name, affinity, NOT NULL flag and
        // primary-key position (1 for the key, 0 otherwise). It compares that with what
        // TableInfo.read finds in the file, and any mismatch aborts the open with both shapes in
        // the message.
        final HashMap<String, TableInfo.Column> _columnsHistories = new HashMap<String, TableInfo.Column>(4);
        _columnsHistories.put("trip", new TableInfo.Column("trip", "TEXT", true, 1));
        _columnsHistories.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        _columnsHistories.put("search_form_data", new TableInfo.Column("search_form_data", "TEXT", true, 0));
        _columnsHistories.put("departure_date", new TableInfo.Column("departure_date", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistories = new TableInfo("histories", _columnsHistories, _foreignKeysHistories, _indicesHistories);
        final TableInfo _existingHistories = TableInfo.read(_db, "histories");
        if (!_infoHistories.equals(_existingHistories)) {
          throw new IllegalStateException("Migration didn't properly handle histories(com.obnodex.android.roomdatabase.entities.HistoryItem).\n"
                  + " Expected:\n" + _infoHistories + "\n"
                  + " Found:\n" + _existingHistories);
        }
        final HashMap<String, TableInfo.Column> _columnsScheduledNotifications = new HashMap<String, TableInfo.Column>(5);
        // notNull is false here because the AUTOINCREMENT key was created without NOT NULL; this
        // must match createAllTables or validation fails.
        _columnsScheduledNotifications.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsScheduledNotifications.put("model", new TableInfo.Column("model", "TEXT", true, 0));
        _columnsScheduledNotifications.put("notification_id", new TableInfo.Column("notification_id", "INTEGER", true, 0));
        _columnsScheduledNotifications.put("scheduled", new TableInfo.Column("scheduled", "INTEGER", true, 0));
        _columnsScheduledNotifications.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduledNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduledNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduledNotifications = new TableInfo("scheduled_notifications", _columnsScheduledNotifications, _foreignKeysScheduledNotifications, _indicesScheduledNotifications);
        final TableInfo _existingScheduledNotifications = TableInfo.read(_db, "scheduled_notifications");
        if (!_infoScheduledNotifications.equals(_existingScheduledNotifications)) {
          throw new IllegalStateException("Migration didn't properly handle scheduled_notifications(com.obnodex.android.roomdatabase.entities.NotificationItem).\n"
                  + " Expected:\n" + _infoScheduledNotifications + "\n"
                  + " Found:\n" + _existingScheduledNotifications);
        }
        final HashMap<String, TableInfo.Column> _columnsShownNotificationIds = new HashMap<String, TableInfo.Column>(3);
        _columnsShownNotificationIds.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsShownNotificationIds.put("notification_id", new TableInfo.Column("notification_id", "INTEGER", true, 0));
        _columnsShownNotificationIds.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShownNotificationIds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShownNotificationIds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShownNotificationIds = new TableInfo("shown_notification_ids", _columnsShownNotificationIds, _foreignKeysShownNotificationIds, _indicesShownNotificationIds);
        final TableInfo _existingShownNotificationIds = TableInfo.read(_db, "shown_notification_ids");
        if (!_infoShownNotificationIds.equals(_existingShownNotificationIds)) {
          throw new IllegalStateException("Migration didn't properly handle shown_notification_ids(com.obnodex.android.roomdatabase.entities.NotificationId).\n"
                  + " Expected:\n" + _infoShownNotificationIds + "\n"
                  + " Found:\n" + _existingShownNotificationIds);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "60473cf9166dcf918245d75aa47cea98", "78b09073b27c92f1193af20d2fcd45e2");
    // The configured factory builds the real SQLite helper with RoomOpenHelper as its callback, so
    // version checks and table creation happen on first open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only the three base tables
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "histories", "scheduled_notifications","shown_notification_ids");
  }

  /**
   * Empties the three tables in one transaction, then checkpoints the WAL and, outside a
   * transaction, vacuums the file.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure rolls every table back and none is
      // left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `histories`");
      _db.execSQL("DELETE FROM `scheduled_notifications`");
      _db.execSQL("DELETE FROM `shown_notification_ids`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even if a delete threw. A full WAL checkpoint moves the changes into the main
      // file, then VACUUM shrinks it. VACUUM cannot run inside a transaction, so it is skipped
      // while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HistoryItemDao historyItemDao() {
    // Double-checked creation: the unlocked read returns an existing DAO cheaply, and the second
    // null check under the lock stops two threads from each building one.
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  @Override
  public NotificationItemDao notificationItemDao() {
    // Same double-checked pattern as historyItemDao, guarded by the same lock.
    if (scheduledNotificationDao != null) {
      return scheduledNotificationDao;
    } else {
      synchronized(this) {
        if(scheduledNotificationDao == null) {
          scheduledNotificationDao = new ScheduledNotificationDaoImpl(this);
        }
        return scheduledNotificationDao;
      }
    }
  }

  @Override
  public NotificationIdDao notificationIdDao() {
    // Same double-checked pattern as historyItemDao, guarded by the same lock.
    if (shownNotificationIdDao != null) {
      return shownNotificationIdDao;
    } else {
      synchronized(this) {
        if(shownNotificationIdDao == null) {
          shownNotificationIdDao = new ShownNotificationIdDaoImpl(this);
        }
        return shownNotificationIdDao;
      }
    }
  }
}
