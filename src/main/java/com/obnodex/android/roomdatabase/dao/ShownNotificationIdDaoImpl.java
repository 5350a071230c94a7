/*
 * Inserts and lists rows of shown_notification_ids, each pairing a notification id with a creation
 * time under an auto-increment key. All three columns are integers written as-is, so no converter
 * is involved. insert wraps its single write in a transaction on the shared database. getAll maps
 * every row back to a NotificationId and sets the nullable id after construction.
 */
package com.obnodex.android.roomdatabase.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnodex.android.roomdatabase.entities.NotificationId;

import java.util.ArrayList;
import java.util.List;

public final class ShownNotificationIdDaoImpl implements NotificationIdDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<NotificationId> insertionAdapter;

  public ShownNotificationIdDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NotificationId>(database) {
      @Override
      public String createQuery() {
        // A null id always gets a fresh key; OR REPLACE only takes effect when a set id matches an
        // existing row.
        return "INSERT OR REPLACE INTO `shown_notification_ids`(`id`,`notification_id`,`created_at`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NotificationId entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getNotificationId());
        // created_at is bound as a raw long, with no date conversion unlike the other two DAOs.
        statement.bindLong(3, entity.getCreatedAt());
      }
    };
  }

  @Override
  public void insert(NotificationId notificationId) {
    // Rejects use inside a suspending transaction before opening a blocking one.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The write is committed only if this returns without throwing; otherwise endTransaction
      // rolls it back.
      this.insertionAdapter.insert(notificationId);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<NotificationId> getAll() {
    final String _sql = "SELECT * FROM shown_notification_ids";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      // Column positions are looked up by name once, and a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final List<NotificationId> _result = new ArrayList<NotificationId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationId _item;
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item = new NotificationId(_tmpNotificationId,_tmpCreatedAt);
        final Long _tmpId;
        // A NULL key stays null on the item rather than becoming a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are released on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
