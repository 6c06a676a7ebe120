/*
 * Inserts schools and reads them back from the school table as LiveData, either whole or filtered
 * by name.
 */
package com.gartemex.siyu.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gartemex.siyu.db.entity.School
import java.util.ArrayList

@Dao
interface SchoolDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(schools: ArrayList<School>)

    @Query("select * from school ")
    fun getAll(): LiveData<List<School>>

    /**
     * Substring match on name, so an empty keyword returns every school whose name is not null.
     */
    @Query("select * from school where name like '%' || :keyword || '%'")
    fun getList(keyword: String): LiveData<List<School>>

}
