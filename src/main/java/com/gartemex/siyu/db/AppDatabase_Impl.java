package com.gartemex.siyu.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.gartemex.siyu.db.dao.GiftDao;
import com.gartemex.siyu.db.dao.GiftDao_Impl;
import com.gartemex.siyu.db.dao.SchoolDao;
import com.gartemex.siyu.db.dao.SchoolDao_Impl;

import java.util.HashMap;

/**
 * Room's implementation of AppDatabase (what Room's annotation processor would write): the schema of the
 * `school` and `gift` tables, as SchoolDao_Impl and GiftDao_Impl read and write them.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile SchoolDao _schoolDao;

  private volatile GiftDao _giftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `school` (`name` TEXT, `showId` INTEGER NOT NULL, `code` TEXT, `department` TEXT, `region` TEXT, `characteristic` TEXT, `remarks` TEXT, PRIMARY KEY(`showId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_school_showId_code` ON `school` (`showId`, `code`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gift` (`name` TEXT, `fragment_quota` INTEGER, `grade_id` TEXT, `show_img` TEXT, `effect_img` TEXT, `jewel_quota` REAL, `price_quota` REAL, `gift_num` TEXT, `type` TEXT, `showId` TEXT NOT NULL, PRIMARY KEY(`showId`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `school`");
        _db.execSQL("DROP TABLE IF EXISTS `gift`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "sy_database_schema_1");
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "school", "gift");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `school`");
      _db.execSQL("DELETE FROM `gift`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SchoolDao schoolDao() {
    if (_schoolDao == null) {
      synchronized (this) {
        if (_schoolDao == null) {
          _schoolDao = new SchoolDao_Impl(this);
        }
      }
    }
    return _schoolDao;
  }

  @Override
  public GiftDao giftDao() {
    if (_giftDao == null) {
      synchronized (this) {
        if (_giftDao == null) {
          _giftDao = new GiftDao_Impl(this);
        }
      }
    }
    return _giftDao;
  }
}
