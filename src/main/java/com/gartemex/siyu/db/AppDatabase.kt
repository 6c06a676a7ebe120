/*
 * Holds the one Room database, stored under DB_NAME, with the school and gift tables, and supplies
 * their DAOs; callers get it only through getInstance.
 */
package com.gartemex.siyu.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.gartemex.siyu.db.dao.GiftDao
import com.gartemex.siyu.db.dao.SchoolDao
import com.gartemex.siyu.db.entity.GiftBean
import com.gartemex.siyu.db.entity.School

@Database(entities = [School::class, GiftBean::class], version = 1, exportSchema = false)
abstract class AppDatabase :RoomDatabase(){

    abstract fun schoolDao():SchoolDao

    abstract fun giftDao():GiftDao

    companion object{
        private const val DB_NAME = "sy_database" //数据库名称
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            // Checked twice: the unlocked read serves later calls cheaply, and the check inside
            // the lock stops two threads from both building a database.
            return instance ?: synchronized(this) {
                // Uses the application context so the cached database keeps no Activity alive.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DB_NAME)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
