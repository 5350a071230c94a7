package com.obnodex.android.roomdatabase;

import androidx.k.a.b_2;
import androidx.k.a.c_2;
import androidx.room.a_2;
import androidx.room.g;
import androidx.room.j;
import androidx.room.l;

import com.obnodex.android.roomdatabase.dao.HistoryDaoImpl;
import com.obnodex.android.roomdatabase.dao.HistoryItemDao;
import com.obnodex.android.roomdatabase.dao.NotificationIdDao;
import com.obnodex.android.roomdatabase.dao.NotificationItemDao;
import com.obnodex.android.roomdatabase.dao.ScheduledNotificationDaoImpl;
import com.obnodex.android.roomdatabase.dao.ShownNotificationIdDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Generated implementation of AppDatabase. It creates and checks three tables and hands out one
 * DAO of each kind for the life of this instance.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {

  /**
   * volatile so the unlocked null check in historyItemDao() sees a fully constructed DAO. The
   * other two DAO fields work the same way.
   */
  private volatile HistoryItemDao historyDao;

  private volatile NotificationItemDao scheduledNotificationDao;

  private volatile NotificationIdDao shownNotificationIdDao;

  @Override
  protected c_2 b(a_2 config) {
    final l _openCallback = new l(config, new l.a_2(3) {
      @Override
      public void b(b_2 _db) {
        // trip is the primary key, so saving a HistoryItem whose trip already exists replaces that
        // row instead of adding a second one. IF NOT EXISTS leaves existing tables and their rows
        // as they are.
        _db.c("CREATE TABLE IF NOT EXISTS `histories` (`trip` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `search_form_data` TEXT NOT NULL, `departure_date` INTEGER NOT NULL, PRIMARY KEY(`trip`))");
        // id is a nullable INTEGER PRIMARY KEY AUTOINCREMENT, so inserting with a null id lets
        // SQLite assign a new id that is never reused.
        _db.c("CREATE TABLE IF NOT EXISTS `scheduled_notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `model` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, `scheduled` INTEGER NOT NULL, `expiry` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS `shown_notification_ids` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `notification_id` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps this table at one row, and INSERT OR REPLACE overwrites it. This
        // hash literal also appears as the first hash passed with this callback, so the two must
        // change together.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60473cf9166dcf918245d75aa47cea98')");
      }

      @Override
      public void a(b_2 _db) {
        // Only the three entity tables are dropped. room_master_table is left in place.
        _db.c("DROP TABLE IF EXISTS `histories`");
        _db.c("DROP TABLE IF EXISTS `scheduled_notifications`");
        _db.c("DROP TABLE IF EXISTS `shown_notification_ids`");
      }

      @Override
      protected void d(b_2 _db) {
        // The callback list may be null, in which case nothing is notified.
        if (AppDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((j.b_2) AppDatabase_Impl.this.c.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void c(b_2 _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.a(_db);
        if (AppDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((j.b_2) AppDatabase_Impl.this.c.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void f(b_2 _db) {
        androidx.room.b.b_2.a(_db);
      }

      @Override
      protected void e(b_2 _db) {
        // Each entry must mirror the CREATE TABLE statement above. NOT NULL columns carry true,
        // and the key column carries 1 while the others carry 0. For example, trip is TEXT NOT
        // NULL and the key, so it has true and 1. A nullable id key, as in the other tables, has
        // false and 1.
        final HashMap<String, androidx.room.b.c_2.a_2> _columnsHistories = new HashMap<String, androidx.room.b.c_2.a_2>(4);
        _columnsHistories.put("trip", new androidx.room.b.c_2.a_2("trip", "TEXT", true, 1));
        _columnsHistories.put("created_at", new androidx.room.b.c_2.a_2("created_at", "INTEGER", true, 0));
        _columnsHistories.put("search_form_data", new androidx.room.b.c_2.a_2("search_form_data", "TEXT", true, 0));
        _columnsHistories.put("departure_date", new androidx.room.b.c_2.a_2("departure_date", "INTEGER", true, 0));
        // No foreign keys or indices are expected. Adding either to a table without listing it
        // here makes the comparison below fail.
        final HashSet<androidx.room.b.c_2.b_2> _foreignKeysHistories = new HashSet<androidx.room.b.c_2.b_2>(0);
        final HashSet<androidx.room.b.c_2.d_2> _indicesHistories = new HashSet<androidx.room.b.c_2.d_2>(0);
        final androidx.room.b.c_2 _infoHistories = new androidx.room.b.c_2("histories", _columnsHistories, _foreignKeysHistories, _indicesHistories);
        final androidx.room.b.c_2 _existingHistories = androidx.room.b.c_2.a(_db, "histories");
        // A mismatch between the expected and the found table throws IllegalStateException,
        // showing both. Any schema change therefore needs matching edits in the CREATE statement
        // and in this description.
        if (!_infoHistories.equals(_existingHistories)) {
          throw new IllegalStateException("Migration didn't properly handle histories(com.obnodex.android.roomdatabase.entities.HistoryItem).\n"
                  + " Expected:\n" + _infoHistories + "\n"
                  + " Found:\n" + _existingHistories);
        }
        final HashMap<String, androidx.room.b.c_2.a_2> _columnsScheduledNotifications = new HashMap<String, androidx.room.b.c_2.a_2>(5);
        _columnsScheduledNotifications.put("id", new androidx.room.b.c_2.a_2("id", "INTEGER", false, 1));
        _columnsScheduledNotifications.put("model", new androidx.room.b.c_2.a_2("model", "TEXT", true, 0));
        _columnsScheduledNotifications.put("notification_id", new androidx.room.b.c_2.a_2("notification_id", "INTEGER", true, 0));
        _columnsScheduledNotifications.put("scheduled", new androidx.room.b.c_2.a_2("scheduled", "INTEGER", true, 0));
        _columnsScheduledNotifications.put("expiry", new androidx.room.b.c_2.a_2("expiry", "INTEGER", true, 0));
        final HashSet<androidx.room.b.c_2.b_2> _foreignKeysScheduledNotifications = new HashSet<androidx.room.b.c_2.b_2>(0);
        final HashSet<androidx.room.b.c_2.d_2> _indicesScheduledNotifications = new HashSet<androidx.room.b.c_2.d_2>(0);
        final androidx.room.b.c_2 _infoScheduledNotifications = new androidx.room.b.c_2("scheduled_notifications", _columnsScheduledNotifications, _foreignKeysScheduledNotifications, _indicesScheduledNotifications);
        final androidx.room.b.c_2 _existingScheduledNotifications = androidx.room.b.c_2.a(_db, "scheduled_notifications");
        if (!_infoScheduledNotifications.equals(_existingScheduledNotifications)) {
          throw new IllegalStateException("Migration didn't properly handle scheduled_notifications(com.obnodex.android.roomdatabase.entities.NotificationItem).\n"
                  + " Expected:\n" + _infoScheduledNotifications + "\n"
                  + " Found:\n" + _existingScheduledNotifications);
        }
        final HashMap<String, androidx.room.b.c_2.a_2> _columnsShownNotificationIds = new HashMap<String, androidx.room.b.c_2.a_2>(3);
        _columnsShownNotificationIds.put("id", new androidx.room.b.c_2.a_2("id", "INTEGER", false, 1));
        _columnsShownNotificationIds.put("notification_id", new androidx.room.b.c_2.a_2("notification_id", "INTEGER", true, 0));
        _columnsShownNotificationIds.put("created_at", new androidx.room.b.c_2.a_2("created_at", "INTEGER", true, 0));
        final HashSet<androidx.room.b.c_2.b_2> _foreignKeysShownNotificationIds = new HashSet<androidx.room.b.c_2.b_2>(0);
        final HashSet<androidx.room.b.c_2.d_2> _indicesShownNotificationIds = new HashSet<androidx.room.b.c_2.d_2>(0);
        final androidx.room.b.c_2 _infoShownNotificationIds = new androidx.room.b.c_2("shown_notification_ids", _columnsShownNotificationIds, _foreignKeysShownNotificationIds, _indicesShownNotificationIds);
        final androidx.room.b.c_2 _existingShownNotificationIds = androidx.room.b.c_2.a(_db, "shown_notification_ids");
        if (!_infoShownNotificationIds.equals(_existingShownNotificationIds)) {
          throw new IllegalStateException("Migration didn't properly handle shown_notification_ids(com.obnodex.android.roomdatabase.entities.NotificationId).\n"
                  + " Expected:\n" + _infoShownNotificationIds + "\n"
                  + " Found:\n" + _existingShownNotificationIds);
        }
      }

      @Override
      public void g(b_2 _db) {
      }
    }, "60473cf9166dcf918245d75aa47cea98", "78b09073b27c92f1193af20d2fcd45e2");
    final c_2.b_2 _sqliteConfig = c_2.b_2.a(config.b).a(config.c).a(_openCallback).a();
    final c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g c() {
    // There are no shadow tables and no views. The names passed below are exactly the three tables
    // created above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g(this, _shadowTablesMap, _viewTables, "histories", "scheduled_notifications","shown_notification_ids");
  }

  /**
   * Double-checked locking on this instance means concurrent first callers still get one shared
   * DAO. Later calls skip the lock.
   */
  @Override
  public HistoryItemDao historyItemDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        // Re-checked inside the lock because another thread may have created the DAO after the
        // first check.
        if(historyDao == null) {
          historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  @Override
  public NotificationItemDao notificationItemDao() {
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
