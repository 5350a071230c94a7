package com.obnodex.android.roomdatabase.dao;

import android.database.Cursor;

import androidx.k.a.f;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.n;

import com.obnodex.android.model.NotificationModel;
import com.obnodex.android.roomdatabase.Converters;
import com.obnodex.android.roomdatabase.entities.NotificationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for scheduled_notifications. Rows carry an auto-assigned id, a converted NotificationModel
 * and two dates.
 */
public final class ScheduledNotificationDaoImpl implements NotificationItemDao {
  private final j database;

  private final Converters converters = new Converters();

  private final c_2<NotificationItem> insertionAdapter;

  private final n deletionAdapter;

  public ScheduledNotificationDaoImpl(j database) {
    this.database = database;
    this.insertionAdapter = new c_2<NotificationItem>(database) {
      @Override
      public String a() {
        return "INSERT OR REPLACE INTO `scheduled_notifications`(`id`,`model`,`notification_id`,`scheduled`,`expiry`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(f statement, NotificationItem entity) {
        // A null id binds NULL, so SQLite assigns a fresh id. A set id replaces the row that
        // already has it.
        if (entity.getId() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getId());
        }
        final String _tmp = converters.notificationModelToString(entity.getModel());
        // model is NOT NULL without a default, so a null converter result makes the insert fail.
        if (_tmp == null) {
          statement.a(2);
        } else {
          statement.a(2, _tmp);
        }
        statement.a(3, entity.getNotificationId());
        statement.a(4, converters.dateToTimestamp(entity.getScheduled()));
        statement.a(5, converters.dateToTimestamp(entity.getExpiry()));
      }
    };
    this.deletionAdapter = new n(database) {
      @Override
      public String a() {
        // notification_id is not unique, so every row sharing the id is removed, and the count can
        // exceed 1.
        final String _query = "DELETE FROM scheduled_notifications WHERE notification_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(NotificationItem entity) {
    this.database.f();
    this.database.g();
    try {
      insertionAdapter.a(entity);
      this.database.j();
    } finally {
      this.database.h();
    }
  }

  // Deletes the rows with the given notification id and returns how many were removed.
  @Override
  public int countByNotificationId(int id) {
    this.database.f();
    final f _stmt = deletionAdapter.c();
    int _argIndex = 1;
    // The only placeholder is index 1, bound before the statement runs.
    _stmt.a(_argIndex, id);
    this.database.g();
    try {
      final int _result = _stmt.a();
      this.database.j();
      return _result;
    } finally {
      this.database.h();
      deletionAdapter.a(_stmt);
    }
  }

  @Override
  public List<NotificationItem> getAll() {
    // No ORDER BY, so rows arrive in no guaranteed order.
    final String _sql = "SELECT * FROM scheduled_notifications";
    final m _statement = m.a(_sql, 0);
    this.database.f();
    final Cursor _cursor = androidx.room.b.b_2.a(this.database, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
      final int _cursorIndexOfModel = androidx.room.b.a_2.a(_cursor, "model");
      final int _cursorIndexOfNotificationId = androidx.room.b.a_2.a(_cursor, "notification_id");
      final int _cursorIndexOfScheduled = androidx.room.b.a_2.a(_cursor, "scheduled");
      final int _cursorIndexOfExpiry = androidx.room.b.a_2.a(_cursor, "expiry");
      final List<NotificationItem> _result = new ArrayList<NotificationItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationItem _item;
        final NotificationModel _tmpModel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfModel);
        _tmpModel = converters.stringToNotificationModel(_tmp);
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final Date _tmpScheduled;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfScheduled);
        _tmpScheduled = converters.timestampToDate(_tmp_1);
        final Date _tmpExpiry;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfExpiry);
        _tmpExpiry = converters.timestampToDate(_tmp_2);
        // id is not a constructor argument. It is set afterwards from the row.
        _item = new NotificationItem(_tmpModel,_tmpNotificationId,_tmpScheduled,_tmpExpiry);
        final Long _tmpId;
        // Checked with isNull first because getLong alone cannot tell NULL from 0.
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
      _cursor.close();
      _statement.a();
    }
  }
}
