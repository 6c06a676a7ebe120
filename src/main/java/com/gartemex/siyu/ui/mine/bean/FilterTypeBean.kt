/*
 * Filter option pairing a display name with a value, plus an isSelect flag that is false by
 * default.
 */
package com.gartemex.siyu.ui.mine.bean

class FilterTypeBean(var typeName: String = "", var typeValue: String = "", var isSelect: Boolean = false) {

}
