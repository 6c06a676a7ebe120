/*
 * Describes one school as a row of the school table, unique on the pair of showId and code, and as
 * an IndexableEntity whose index field is its name.
 */
package com.gartemex.siyu.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import me.yokeyword.indexablerv.IndexableEntity

@Entity(tableName = "school",indices = [Index(value = ["showId", "code"], unique = true)])
data class School(@PrimaryKey @ColumnInfo(name = "showId") val showId: Int,
                  @ColumnInfo(name = "code") val code: String?,
                  @ColumnInfo(name = "department") val department: String?,
                  @ColumnInfo(name = "region") val region: String?,
                  @ColumnInfo(name = "characteristic") val characteristic: String?,
                  @ColumnInfo(name = "remarks") val remarks: String?
) : IndexableEntity, Serializable {
    /**
     * Set only through setFieldPinyinIndexBy and holds whatever pinyin the indexing side passes
     * in.
     */
    var pinyin: String? = ""

    /**
     * 设置拼音
     */
    override fun setFieldPinyinIndexBy(pinyin: String?) {
        this.pinyin = pinyin
    }

    /**
     * field IndexBy
     */
    override fun getFieldIndexBy(): String {
        // A null name gives an empty index string.
        return name ?: ""
    }

    /**
     * The getter drops every line break, so a name "North\nCampus" reads as "NorthCampus" here and
     * in getFieldIndexBy.
     */
    var name: String? = ""
        get() = field?.replace("\n", "")

    override fun setFieldIndexBy(indexField: String?) {
    }
}
