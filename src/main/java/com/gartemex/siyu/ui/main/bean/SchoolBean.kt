/*
 * Lets a school sit in an indexed list: the index value handed in is kept in pinyin and read back,
 * empty when null.
 */
package com.gartemex.siyu.ui.main.bean

import me.yokeyword.indexablerv.IndexableEntity

/**
 * 学校相关的bean
 */
class SchoolBean(val name: String = "") : IndexableEntity {
    var pinyin: String? = ""

    override fun setFieldIndexBy(indexField: String?) {
        pinyin = indexField
    }

    override fun setFieldPinyinIndexBy(indexField: String?) {}

    override fun getFieldIndexBy(): String = pinyin ?: ""
}
