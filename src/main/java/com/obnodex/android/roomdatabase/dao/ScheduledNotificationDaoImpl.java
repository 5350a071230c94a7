/*
 * Stores rows of scheduled_notifications in the shared Room database, deletes them by notification
 * id, and lists them. A NotificationItem's model travels as JSON text, and its scheduled and
 * expiry dates as long timestamps, through Converters. The id is a nullable auto-increment key.
 * insert and the delete method each run in their own transaction. getAll rebuilds items from a
 * pooled query and sets the id after construction, because the constructor takes only the other
 * four fields.
 */
package com.obnodex.android.roomdatabase.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnodex.android.model.NotificationModel;
import com.obnodex.android.roomdatabase.Converters;
import com.obnodex.android.roomdatabase.entities.NotificationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ScheduledNotificationDaoImpl implements NotificationItemDao {
  private final RoomDatabase database;

  private final Converters converters = new Converters();

  private final EntityInsertionAdapter<NotificationItem> insertionAdapter;

  private final SharedSQLiteStatement deletionAdapter;

  public ScheduledNotificationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NotificationItem>(database) {
      @Override
      public String createQuery() {
        // id is listed explicitly: a null id lets SQLite assign a new key, while a set id replaces
        // the row with that key.
        return "INSERT OR REPLACE INTO `scheduled_notifications`(`id`,`model`,`notification_id`,`scheduled`,`expiry`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NotificationItem entity) {
        // The boxed id is unboxed only after the null check, so a new item binds NULL instead of
        // throwing.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        final String _tmp = converters.notificationModelToJson(entity.getModel());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindLong(3, entity.getNotificationId());
        // Both dates become long timestamps through the same converter that getAll reverses.
        statement.bindLong(4, converters.dateToTimestamp(entity.getScheduled()));
        statement.bindLong(5, converters.dateToTimestamp(entity.getExpiry()));
      }
    };
    this.deletionAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Matches on notification_id rather than the row key, so every row sharing that id is
        // removed.
        final String _query = "DELETE FROM scheduled_notifications WHERE notification_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(NotificationItem entity) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      insertionAdapter.insert(entity);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Deletes the rows with the given notification id and returns how many were removed.
  @Override
  public int countByNotificationId(int id) {
    this.database.assertNotSuspendingTransaction();
    // The single placeholder is bound before the transaction begins, and the statement goes back
    // to the pool in finally whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = deletionAdapter.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.database.beginTransaction();
    try {
      // For example, two scheduled rows sharing the id give 2, and an id with no rows gives 0.
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
      deletionAdapter.release(_stmt);
    }
  }

  @Override
  public List<NotificationItem> getAll() {
    // No ORDER BY, so the list follows whatever order SQLite returns.
    final String _sql = "SELECT * FROM scheduled_notifications";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
      final int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduled");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
      // Sized to the row count; zero rows give an empty list.
      final List<NotificationItem> _result = new ArrayList<NotificationItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationItem _item;
        final NotificationModel _tmpModel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfModel);
        _tmpModel = converters.notificationModelFromJson(_tmp);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final Date _tmpScheduled;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfScheduled);
        _tmpScheduled = converters.dateFromTimestamp(_tmp_1);
        final Date _tmpExpiry;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfExpiry);
        _tmpExpiry = converters.dateFromTimestamp(_tmp_2);
        // The constructor takes the four non-key fields, so id is read separately and set
        // afterwards.
        _item = new NotificationItem(_tmpModel,_tmpNotificationId,_tmpScheduled,_tmpExpiry);
        final Long _tmpId;
        // isNull is checked first so that a NULL key stays null on the item instead of turning
        // into a number.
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
      // Releases the cursor and pooled query even if a converter throws mid-loop.
      _cursor.close();
      _statement.release();
    }
  }
}
