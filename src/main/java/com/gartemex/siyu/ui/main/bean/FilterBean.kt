package com.gartemex.siyu.ui.main.bean

import java.io.Serializable

class FilterBean(
    val id: String?="",
    val type:Int?=0,//	0是标签 1是分类
    val value: String?="",
    val valueType:Int=0,//0.普通标签 1.说明 2.范围 3.多选
) : Serializable {

    var isSelected=false
    var pid: String?=""//父id
    /**
     * min and max bound range filters (valueType 2) and default to empty.
     */
    var max: String?=""
    var min: String?=""
}
