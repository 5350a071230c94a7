package com.obnodex.android.roomdatabase.dao;

import android.database.Cursor;

import androidx.k.a.f;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;

import com.obnodex.android.roomdatabase.entities.NotificationId;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for shown_notification_ids. Rows hold a notification id and a creation time.
 */
public final class ShownNotificationIdDaoImpl implements NotificationIdDao {
  private final j database;

  private final c_2<NotificationId> insertionAdapter;

  public ShownNotificationIdDaoImpl(j database) {
    this.database = database;
    this.insertionAdapter = new c_2<NotificationId>(database) {
      @Override
      public String a() {
        return "INSERT OR REPLACE INTO `shown_notification_ids`(`id`,`notification_id`,`created_at`) VALUES (?,?,?)";
      }

      @Override
      public void a(f statement, NotificationId entity) {
        // A null id lets SQLite assign one. A set id replaces the existing row with that id.
        if (entity.getId() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getId());
        }
        statement.a(2, entity.getNotificationId());
        // created_at is bound as the entity's raw long with no converter, unlike the Date columns
        // in histories. Readers get back exactly the stored number.
        statement.a(3, entity.getCreatedAt());
      }
    };
  }

  @Override
  public void insert(NotificationId notificationId) {
    this.database.f();
    this.database.g();
    try {
      this.insertionAdapter.a(notificationId);
      this.database.j();
    } finally {
      this.database.h();
    }
  }

  @Override
  public List<NotificationId> getAll() {
    // No ORDER BY, so callers must not rely on insertion order. An empty table gives an empty
    // list.
    final String _sql = "SELECT * FROM shown_notification_ids";
    final m _statement = m.a(_sql, 0);
    this.database.f();
    final Cursor _cursor = androidx.room.b.b_2.a(this.database, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.room.b.a_2.a(_cursor, "id");
      final int _cursorIndexOfNotificationId = androidx.room.b.a_2.a(_cursor, "notification_id");
      final int _cursorIndexOfCreatedAt = androidx.room.b.a_2.a(_cursor, "created_at");
      final List<NotificationId> _result = new ArrayList<NotificationId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationId _item;
        final int _tmpNotificationId;
        _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        // Built from notification_id and created_at only. id is attached afterwards.
        _item = new NotificationId(_tmpNotificationId,_tmpCreatedAt);
        final Long _tmpId;
        // id can be NULL per the schema, and getLong would turn that into 0, so NULL stays null.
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
