package com.gartemex.siyu.ui.main.bean

import com.google.gson.annotations.SerializedName

data class SelectBean(
    @SerializedName("code")
    val id: String = "",
    @SerializedName("area")
    val name: String? = ""
) {
    // Gson may leave this null when "children" is absent
    @SerializedName("children")
    val list: ArrayList<SelectBean> = arrayListOf()
        get() = field ?: arrayListOf()
    /**
     * Not annotated, so it keeps its own name when serialized.
     */
    var isSelected = false
}
