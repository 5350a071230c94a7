package com.obnodex.android.roomdatabase.dao;

import android.database.Cursor;

import androidx.k.a.f;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.n;

import com.obnodex.android.roomdatabase.Converters;
import com.obnodex.android.roomdatabase.entities.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the histories table, converting trip, search form data and dates through Converters.
 */
public final class HistoryDaoImpl implements HistoryItemDao {
  private final j database;

  private final Converters converters = new Converters();

  private final c_2<HistoryItem> insertionAdapter;

  private final b_2<HistoryItem> deletionAdapter;

  private final n deleteOlderThanAdapter;

  private final n deleteAllAdapter;

  public HistoryDaoImpl(j database) {
    this.database = database;
    this.insertionAdapter = new c_2<HistoryItem>(database) {
      @Override
      public String a() {
        // REPLACE on the trip key means re-saving a trip overwrites created_at, search_form_data
        // and departure_date.
        return "INSERT OR REPLACE INTO `histories`(`trip`,`created_at`,`search_form_data`,`departure_date`) VALUES (?,?,?,?)";
      }

      @Override
      public void a(f statement, HistoryItem entity) {
        final String _tmp = converters.tripToString(entity.getTrip());
        // trip is NOT NULL without a default. A null from the converter binds NULL, and the insert
        // then fails.
        if (_tmp == null) {
          statement.a(1);
        } else {
          statement.a(1, _tmp);
        }
        statement.a(2, converters.dateToTimestamp(entity.getCreatedAt()));
        final String _tmp_1 = converters.searchFormDataToString(entity.getSearchFormData());
        if (_tmp_1 == null) {
          statement.a(3);
        } else {
          statement.a(3, _tmp_1);
        }
        statement.a(4, converters.dateToTimestamp(entity.getDepartureDate()));
      }
    };
    this.deletionAdapter = new b_2<HistoryItem>(database) {
      @Override
      public String a() {
        // Matches by trip only, the primary key, so at most one row is removed.
        return "DELETE FROM `histories` WHERE `trip` = ?";
      }

      @Override
      public void a(f statement, HistoryItem entity) {
        final String _tmp = converters.tripToString(entity.getTrip());
        if (_tmp == null) {
          statement.a(1);
        } else {
          statement.a(1, _tmp);
        }
      }
    };
    this.deleteOlderThanAdapter = new n(database) {
      @Override
      public String a() {
        // Strictly less than: rows whose departure_date equals the argument are kept. The argument
        // must use the same timestamp form as dateToTimestamp stores.
        final String _query = "DELETE FROM histories WHERE departure_date < ?";
        return _query;
      }
    };
    this.deleteAllAdapter = new n(database) {
      @Override
      public String a() {
        final String _query = "DELETE FROM histories";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    this.database.f();
    final f _stmt = deleteAllAdapter.c();
    this.database.g();
    // The finally block runs even if the delete throws, so deleteAllAdapter always gets its
    // statement back.
    try {
      _stmt.a();
      this.database.j();
    } finally {
      this.database.h();
      deleteAllAdapter.a(_stmt);
    }
  }

  @Override
  public List<HistoryItem> getAll() {
    // Newest first. An empty table yields an empty list, never null.
    final String _sql = "SELECT * FROM histories ORDER BY created_at DESC";
    final m _statement = m.a(_sql, 0);
    this.database.f();
    final Cursor _cursor = androidx.room.b.b_2.a(this.database, _statement, false);
    try {
      final int _cursorIndexOfTrip = androidx.room.b.a_2.a(_cursor, "trip");
      final int _cursorIndexOfCreatedAt = androidx.room.b.a_2.a(_cursor, "created_at");
      final int _cursorIndexOfSearchFormData = androidx.room.b.a_2.a(_cursor, "search_form_data");
      final int _cursorIndexOfDepartureDate = androidx.room.b.a_2.a(_cursor, "departure_date");
      final List<HistoryItem> _result = new ArrayList<HistoryItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryItem _item;
        _item = new HistoryItem();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrip);
        _item.setTrip(converters.stringToTrip(_tmp));
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(converters.timestampToDate(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSearchFormData);
        _item.setSearchFormData(converters.stringToSearchFormData(_tmp_2));
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfDepartureDate);
        _item.setDepartureDate(converters.timestampToDate(_tmp_3));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.a();
    }
  }
}
