/*
 * Reads and writes the gift table, and returns query results as LiveData that emits again when the
 * table changes.
 */
package com.gartemex.siyu.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gartemex.siyu.db.entity.GiftBean
import java.util.ArrayList

@Dao
interface GiftDao {
    /**
     * Rows whose showId already exists are kept as they are, so replacing them needs deleteAll
     * first.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(schools: ArrayList<GiftBean>)

    @Query("select * from gift ")
    fun getAll(): LiveData<List<GiftBean>>

    @Query("select * from gift where type=:keyword order by giftNum desc,jewelExchangeQuota desc ")
    fun getListByType(keyword: String): LiveData<List<GiftBean>>

    @Query("delete from gift")
    fun deleteAll()
}
