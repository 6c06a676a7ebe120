/*
 * Stores and reads school records through a Room database handle. A single replacing insert
 * statement is built in the constructor and used by the synchronous batch write, which runs in one
 * transaction. Two reads return LiveData over the `school` table: one fetches every row, the other
 * filters names by substring. Both rebuild School objects from cursor columns looked up by name,
 * passing six values to the constructor and setting the name afterwards.
 */
package com.gartemex.siyu.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gartemex.siyu.db.entity.School;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SchoolDao_Impl implements SchoolDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every `insertAll` call; it binds each School to
   * the seven placeholders of the INSERT.
   */
  private final EntityInsertionAdapter<School> __insertionAdapterOfSchool;

  public SchoolDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSchool = new EntityInsertionAdapter<School>(__db) {
      @Override
      public String createQuery() {
        // Existing rows that clash on a key are replaced instead of causing a constraint error, so
        // reloading the same schools overwrites them.
        return "INSERT OR REPLACE INTO `School` (`name`,`showId`,`code`,`department`,`region`,`characteristic`,`remarks`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, School value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // `showId` is bound without a null check, unlike the text columns around it, so it is
        // always stored as an integer.
        stmt.bindLong(2, value.getShowId());
        if (value.getCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCode());
        }
        if (value.getDepartment() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDepartment());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRegion());
        }
        if (value.getCharacteristic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCharacteristic());
        }
        if (value.getRemarks() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRemarks());
        }
      }
    };
  }

  @Override
  public void insertAll(ArrayList<School> schools) {
    __db.assertNotSuspendingTransaction();
    // A single transaction covers the whole list; an exception during the insert skips
    // `setTransactionSuccessful`, so `endTransaction` rolls everything back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSchool.insert(schools);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<School>> getAll() {
    // SQLite table names are case-insensitive, so `school` here refers to the same table the
    // insert writes as `School`.
    final String _sql = "SELECT `School`.`name` AS `name`, `School`.`showId` AS `showId`, `School`.`code` AS `code`, `School`.`department` AS `department`, `School`.`region` AS `region`, `School`.`characteristic` AS `characteristic`, `School`.`remarks` AS `remarks` FROM school";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Invalidations of the `school` table re-run this callable while the LiveData is observed; the
    // `false` flag runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"school"}, false, new Callable<List<School>>() {
      @Override
      public List<School> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "showId");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
          final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
          final List<School> _result = new ArrayList<School>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpShowId;
            _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final String _tmpCharacteristic;
            _tmpCharacteristic = _cursor.getString(_cursorIndexOfCharacteristic);
            final String _tmpRemarks;
            _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            // Six columns go to the constructor and `name` is filled in by the setter afterwards,
            // so the constructor argument order must match this call.
            final School _item = new School(_tmpShowId,_tmpCode,_tmpDepartment,_tmpRegion,_tmpCharacteristic,_tmpRemarks);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including a failed column lookup.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The acquired query stays alive until this callable is garbage-collected, because each
        // re-query needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<School>> getList(String name) {
    // The pattern wraps the bound value in `%` wildcards to give a substring match; for example
    // "lake" matches "Blue Lake School". SQLite's LIKE ignores ASCII case by default, and any `%`
    // or `_` inside `name` also acts as a wildcard.
    final String _sql = "select `School`.`name` AS `name`, `School`.`showId` AS `showId`, `School`.`code` AS `code`, `School`.`department` AS `department`, `School`.`region` AS `region`, `School`.`characteristic` AS `characteristic`, `School`.`remarks` AS `remarks` from school where name like '%'||? ||'%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null name the concatenation yields NULL, and LIKE against NULL matches no row, so the
    // list stays empty.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The search value was bound once above, so every re-query after a table change searches the
    // same substring.
    return __db.getInvalidationTracker().createLiveData(new String[]{"school"}, false, new Callable<List<School>>() {
      @Override
      public List<School> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "showId");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
          final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
          final int _cursorIndexOfCharacteristic = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristic");
          final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
          final List<School> _result = new ArrayList<School>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final int _tmpShowId;
            _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpRegion;
            _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
            final String _tmpCharacteristic;
            _tmpCharacteristic = _cursor.getString(_cursorIndexOfCharacteristic);
            final String _tmpRemarks;
            _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
            final School _item = new School(_tmpShowId,_tmpCode,_tmpDepartment,_tmpRegion,_tmpCharacteristic,_tmpRemarks);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
