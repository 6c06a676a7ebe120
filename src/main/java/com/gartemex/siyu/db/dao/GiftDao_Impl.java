/*
 * Stores and reads gift records in one SQLite table through a Room database handle. The
 * constructor builds two reusable statements: a replacing insert whose `bind` maps each nullable
 * getter to a numbered placeholder, and a delete of every row. Writes run synchronously inside a
 * transaction on the caller's thread. Both reads return LiveData that re-runs its query whenever
 * the `gift` table is invalidated, and each time turns the cursor rows back into GiftBean objects
 * by looking up columns by name.
 */
package com.gartemex.siyu.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.gartemex.siyu.db.entity.GiftBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class GiftDao_Impl implements GiftDao {
  /**
   * Source of every statement, transaction and invalidation tracker used below; each DAO method
   * goes through this one handle.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by `insertAll`; it prepares the insert SQL and calls
   * `bind` once per element.
   */
  private final EntityInsertionAdapter<GiftBean> __insertionAdapterOfGiftBean;

  /**
   * Shared statement for `deleteAll`; callers must acquire it before use and release it afterwards
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GiftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGiftBean = new EntityInsertionAdapter<GiftBean>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing key is replaced rather than
        // raising a constraint error, so re-inserting the same gift updates it in place.
        return "INSERT OR REPLACE INTO `gift` (`name`,`fragment_quota`,`grade_id`,`show_img`,`effect_img`,`jewel_quota`,`price_quota`,`gift_num`,`type`,`showId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GiftBean value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // The fragment quota is stored as an integer via `bindLong`, while the jewel and price
        // quotas below go through `bindDouble` as real values; a null getter result becomes SQL
        // NULL.
        if (value.getFragmentExchangeQuota() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFragmentExchangeQuota());
        }
        if (value.getGradeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGradeId());
        }
        if (value.getShowImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShowImg());
        }
        if (value.getEffectImg() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEffectImg());
        }
        if (value.getJewelExchangeQuota() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getJewelExchangeQuota());
        }
        if (value.getPriceQuota() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getPriceQuota());
        }
        if (value.getGiftNum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGiftNum());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        if (value.getShowId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getShowId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM gift";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(ArrayList<GiftBean> courses) {
    // Room rejects this blocking call if it would run inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // All elements are written in one transaction, so a failure part way leaves none of them
    // committed.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGiftBean.insert(courses);
      __db.setTransactionSuccessful();
    } finally {
      // Without `setTransactionSuccessful` having run, for example after an exception from the
      // insert, ending the transaction rolls it back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins so the same compiled statement is used for the whole
    // delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, and inside `finally`, so the statement returns for
      // reuse even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<GiftBean>> getAll() {
    final String _sql = "SELECT `gift`.`name` AS `name`, `gift`.`fragment_quota` AS `fragment_quota`, `gift`.`grade_id` AS `grade_id`, `gift`.`show_img` AS `show_img`, `gift`.`effect_img` AS `effect_img`, `gift`.`jewel_quota` AS `jewel_quota`, `gift`.`price_quota` AS `price_quota`, `gift`.`gift_num` AS `gift_num`, `gift`.`type` AS `type`, `gift`.`showId` AS `showId` FROM gift";
    // Acquired once with zero arguments and kept for the life of the LiveData, because the
    // callable reuses it on every re-query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The `false` flag runs the query outside a transaction; the callable runs again each time the
    // `gift` table is reported changed while the LiveData is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"gift"}, false, new Callable<List<GiftBean>>() {
      @Override
      public List<GiftBean> call() throws Exception {
        // The `false` argument asks for a cursor that is not copied into memory first, and `null`
        // supplies no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by their aliased names, so a column missing from the result
          // throws here instead of reading the wrong index.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFragmentExchangeQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "fragment_quota");
          final int _cursorIndexOfGradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "grade_id");
          final int _cursorIndexOfShowImg = CursorUtil.getColumnIndexOrThrow(_cursor, "show_img");
          final int _cursorIndexOfEffectImg = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_img");
          final int _cursorIndexOfJewelExchangeQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "jewel_quota");
          final int _cursorIndexOfPriceQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "price_quota");
          final int _cursorIndexOfGiftNum = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_num");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "showId");
          final List<GiftBean> _result = new ArrayList<GiftBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpShowId;
            _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
            // `showId` goes through the constructor and every other column through a setter
            // afterwards.
            final GiftBean _item = new GiftBean(_tmpShowId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final Integer _tmpFragmentExchangeQuota;
            // The `isNull` check keeps SQL NULL as a null Integer instead of turning it into
            // whatever `getInt` returns for a NULL cell.
            if (_cursor.isNull(_cursorIndexOfFragmentExchangeQuota)) {
              _tmpFragmentExchangeQuota = null;
            } else {
              _tmpFragmentExchangeQuota = _cursor.getInt(_cursorIndexOfFragmentExchangeQuota);
            }
            _item.setFragmentExchangeQuota(_tmpFragmentExchangeQuota);
            final String _tmpGradeId;
            _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
            _item.setGradeId(_tmpGradeId);
            final String _tmpShowImg;
            _tmpShowImg = _cursor.getString(_cursorIndexOfShowImg);
            _item.setShowImg(_tmpShowImg);
            final String _tmpEffectImg;
            _tmpEffectImg = _cursor.getString(_cursorIndexOfEffectImg);
            _item.setEffectImg(_tmpEffectImg);
            final Double _tmpJewelExchangeQuota;
            if (_cursor.isNull(_cursorIndexOfJewelExchangeQuota)) {
              _tmpJewelExchangeQuota = null;
            } else {
              _tmpJewelExchangeQuota = _cursor.getDouble(_cursorIndexOfJewelExchangeQuota);
            }
            _item.setJewelExchangeQuota(_tmpJewelExchangeQuota);
            final Double _tmpPriceQuota;
            if (_cursor.isNull(_cursorIndexOfPriceQuota)) {
              _tmpPriceQuota = null;
            } else {
              _tmpPriceQuota = _cursor.getDouble(_cursorIndexOfPriceQuota);
            }
            _item.setPriceQuota(_tmpPriceQuota);
            final String _tmpGiftNum;
            _tmpGiftNum = _cursor.getString(_cursorIndexOfGiftNum);
            _item.setGiftNum(_tmpGiftNum);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in `finally` so an exception while mapping rows does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<GiftBean>> getListByType(String type) {
    final String _sql = "select `gift`.`name` AS `name`, `gift`.`fragment_quota` AS `fragment_quota`, `gift`.`grade_id` AS `grade_id`, `gift`.`show_img` AS `show_img`, `gift`.`effect_img` AS `effect_img`, `gift`.`jewel_quota` AS `jewel_quota`, `gift`.`price_quota` AS `price_quota`, `gift`.`gift_num` AS `gift_num`, `gift`.`type` AS `type`, `gift`.`showId` AS `showId` from gift where type = ?";
    // One placeholder for the type filter; its value is bound here once and reused on every
    // re-query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null type binds SQL NULL, and `type = NULL` is never true in SQL, so the LiveData then
    // always yields an empty list.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The query is re-run when the `gift` table changes, not only when rows of the requested type
    // change.
    return __db.getInvalidationTracker().createLiveData(new String[]{"gift"}, false, new Callable<List<GiftBean>>() {
      @Override
      public List<GiftBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFragmentExchangeQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "fragment_quota");
          final int _cursorIndexOfGradeId = CursorUtil.getColumnIndexOrThrow(_cursor, "grade_id");
          final int _cursorIndexOfShowImg = CursorUtil.getColumnIndexOrThrow(_cursor, "show_img");
          final int _cursorIndexOfEffectImg = CursorUtil.getColumnIndexOrThrow(_cursor, "effect_img");
          final int _cursorIndexOfJewelExchangeQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "jewel_quota");
          final int _cursorIndexOfPriceQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "price_quota");
          final int _cursorIndexOfGiftNum = CursorUtil.getColumnIndexOrThrow(_cursor, "gift_num");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "showId");
          final List<GiftBean> _result = new ArrayList<GiftBean>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _tmpShowId;
            _tmpShowId = _cursor.getString(_cursorIndexOfShowId);
            final GiftBean _item = new GiftBean(_tmpShowId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final Integer _tmpFragmentExchangeQuota;
            if (_cursor.isNull(_cursorIndexOfFragmentExchangeQuota)) {
              _tmpFragmentExchangeQuota = null;
            } else {
              _tmpFragmentExchangeQuota = _cursor.getInt(_cursorIndexOfFragmentExchangeQuota);
            }
            _item.setFragmentExchangeQuota(_tmpFragmentExchangeQuota);
            final String _tmpGradeId;
            _tmpGradeId = _cursor.getString(_cursorIndexOfGradeId);
            _item.setGradeId(_tmpGradeId);
            final String _tmpShowImg;
            _tmpShowImg = _cursor.getString(_cursorIndexOfShowImg);
            _item.setShowImg(_tmpShowImg);
            final String _tmpEffectImg;
            _tmpEffectImg = _cursor.getString(_cursorIndexOfEffectImg);
            _item.setEffectImg(_tmpEffectImg);
            final Double _tmpJewelExchangeQuota;
            if (_cursor.isNull(_cursorIndexOfJewelExchangeQuota)) {
              _tmpJewelExchangeQuota = null;
            } else {
              _tmpJewelExchangeQuota = _cursor.getDouble(_cursorIndexOfJewelExchangeQuota);
            }
            _item.setJewelExchangeQuota(_tmpJewelExchangeQuota);
            final Double _tmpPriceQuota;
            if (_cursor.isNull(_cursorIndexOfPriceQuota)) {
              _tmpPriceQuota = null;
            } else {
              _tmpPriceQuota = _cursor.getDouble(_cursorIndexOfPriceQuota);
            }
            _item.setPriceQuota(_tmpPriceQuota);
            final String _tmpGiftNum;
            _tmpGiftNum = _cursor.getString(_cursorIndexOfGiftNum);
            _item.setGiftNum(_tmpGiftNum);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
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
