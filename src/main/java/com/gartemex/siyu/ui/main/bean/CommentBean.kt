/*
 * Serializable comment on a blog with author, reply target, location and like state. Replies
 * arrive nested under the JSON key secondVos. distance turns the stored coordinates into text,
 * measured from LApplication.latLng.
 */
package com.gartemex.siyu.ui.main.bean

import cn.kt.baselib.utils.format

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.gartemex.siyu.LApplication
import com.gartemex.siyu.net.StateBoolean
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, equals and hashCode use only id, the sole constructor property.
 */
data class CommentBean(val id:String?="") :Serializable{

    val userAvatar:String = ""
    val userNickName:String = ""
    val userId = ""
    val blogId:String = ""
    val targetId:String = ""
    val targetNickName:String = ""
    val content:String = ""
    val address:String = ""
    val storeLon:Double? = 0.0
    /**
     * Defaults to storeLon's initial value, so both start at 0.0.
     */
    val storeLat:Double? = storeLon
    val createTime:Long? = 0

    var give:StateBoolean? =StateBoolean.NO
    var giveNum:Int?=0
    @SerializedName("secondVos")
    val childComments:ArrayList<CommentBean> = ArrayList()

    val distance: String get() {
        // A zero on either coordinate gives an empty string; a null passes this check and is read
        // as 0.0 below.
        return if (storeLat!=0.0&&storeLon!=0.0){
            val m = AMapUtils.calculateLineDistance(LApplication.latLng, LatLng(storeLat?:0.0,storeLon?:0.0))
            // For example, 1500 m becomes 1.5 formatted with "km", and 850.7 m becomes "850m".
            if (m >= 1000) (m / 1000).format() + "km" else "${m.toInt()}m"
        }else ""
    }



}
