/*
 * Reads and clears the histories table of the shared Room database. Rows convert to and from
 * HistoryItem through a Converters instance: trip and search-form data travel as JSON text, and
 * dates as long timestamps. The constructor prepares the entity adapters and shared statements,
 * all bound to this database. clear borrows the shared DELETE statement and hands it back
 * afterwards, while getAll takes a pooled query on each call and releases it together with its
 * cursor.
 */
package com.obnodex.android.roomdatabase.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnodex.android.roomdatabase.Converters;
import com.obnodex.android.roomdatabase.entities.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public final class HistoryDaoImpl implements HistoryItemDao {
  private final RoomDatabase database;

  /**
   * One Converters per DAO; every JSON and timestamp conversion in this file goes through it.
   */
  private final Converters converters = new Converters();

  private final EntityInsertionAdapter<HistoryItem> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<HistoryItem> deletionAdapter;

  private final SharedSQLiteStatement deleteOlderThanAdapter;

  private final SharedSQLiteStatement deleteAllAdapter;

  public HistoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<HistoryItem>(database) {
      @Override
      public String createQuery() {
        // With trip as the primary key, OR REPLACE makes saving an item for an existing trip
        // overwrite that row instead of failing.
        return "INSERT OR REPLACE INTO `histories`(`trip`,`created_at`,`search_form_data`,`departure_date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryItem entity) {
        final String _tmp = converters.tripToJson(entity.getTrip());
        // A null result is bound as NULL, but trip is NOT NULL with no default, so SQLite rejects
        // such a row.
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // created_at is filled from the item's date, the field getAll later restores with setDate.
        statement.bindLong(2, converters.dateToTimestamp(entity.getDate()));
        final String _tmp_1 = converters.searchFormDataToJson(entity.getSearchFormData());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        statement.bindLong(4, converters.dateToTimestamp(entity.getDepartureDate()));
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<HistoryItem>(database) {
      @Override
      public String createQuery() {
        // Rows match on the same trip JSON written at insert, so a delete finds its row only if
        // the converter yields identical text for an equal trip.
        return "DELETE FROM `histories` WHERE `trip` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryItem entity) {
        final String _tmp = converters.tripToJson(entity.getTrip());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
      }
    };
    this.deleteOlderThanAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row whose departure timestamp is below the bound argument.
        final String _query = "DELETE FROM histories WHERE departure_date < ?";
        return _query;
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM histories";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    // Rejects calls made inside a suspending transaction, where this blocking statement must not
    // run.
    this.database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it
    // returns to reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllAdapter.release(_stmt);
    }
  }

  @Override
  public List<HistoryItem> getAll() {
    // Newest first by created_at; an empty table yields an empty list.
    final String _sql = "SELECT * FROM histories ORDER BY created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      // Column positions are found by name once before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfTrip = CursorUtil.getColumnIndexOrThrow(_cursor, "trip");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfSearchFormData = CursorUtil.getColumnIndexOrThrow(_cursor, "search_form_data");
      final int _cursorIndexOfDepartureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "departure_date");
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrip);
        // Each column goes through the inverse of the converter used on insert, so the stored text
        // and timestamps rebuild the same values.
        _item.setTrip(converters.tripFromJson(_tmp));
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setDate(converters.dateFromTimestamp(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSearchFormData);
        _item.setSearchFormData(converters.searchFormDataFromJson(_tmp_2));
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfDepartureDate);
        _item.setDepartureDate(converters.dateFromTimestamp(_tmp_3));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed even when a converter throws partway through the
      // rows.
      _cursor.close();
      _statement.release();
    }
  }
}
