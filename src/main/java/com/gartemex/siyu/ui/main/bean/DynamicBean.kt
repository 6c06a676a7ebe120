/*
 * Holds one post, plus the skill-list fields, with Gson name mapping for the icon URLs, and is
 * Serializable so it can be passed whole. Counts, URLs and user details are plain fields. The
 * getters below recompute display values on every read: the first usable file, a player source,
 * distance text, and count-or-label strings.
 */
package com.gartemex.siyu.ui.main.bean

import cn.kt.baselib.utils.format
import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.StateBoolean
import com.google.gson.annotations.SerializedName
import com.kk.taurus.playerbase.entity.DataSource

import java.io.Serializable

data class DynamicBean(
    val id: String? = "",
): Serializable {
    var discussNum: Int?=0
    val distance: Long?=0L
    var focus: StateBoolean? = StateBoolean.NO //是否关注
    var give: StateBoolean? = StateBoolean.NO//是否点赞,
    var giveNum: Int? = 0//	总点赞数
    var rewardNum: Int? = 0//打赏次数
    var giveRewardNum:Int?=0//打赏总金额

    var isUnfold: Boolean = false//是否展开

    val content: String = ""
    val address: String = ""//动态发布地点
    var type: DynamicType =DynamicType.ORDINARY

    val createTime: Long?=0L//创建时间
    val gradeName: String=""//	等级
    val money: Double? = 0.0


    val resourcesUrl: String? = ""
    val greatGod:Int = 0//1 用户为大神
    val chargingType: ChargingType? = ChargingType.A_ROUND
    val vipGrade: String = ""
    @SerializedName("vipIcon")
    val vipIconUrl: String = ""
    @SerializedName("titleIcon")
    val titleIconUrl: String = ""

    val sex: Gender = Gender.MALE
    val files: ArrayList<DynamicFile>? = arrayListOf()
    val userId: String = ""
    val userAvatar: String = ""//	评论人头像
    val userNickName: String = ""
    val gradeImgUrl: String = ""
    val skillOrderNum: String = ""
    val decorateAvatarUrl : String=""//装扮头像
    /**
     * Property initializers run in declaration order, so this copies createTime's default of 0L.
     */
    val birthday: Long? = createTime

    //技能列表专用
    val skillName: String=""
    val skillId: String=""
    val totalScore:Float? =0f
    val userCode:String=""//用户ID
    /**
     * Takes money's default of 0.0, and storeLon then takes storeLat's value.
     */
    val storeLat: Double? = money//店铺地址纬度
    val storeLon: Double? = storeLat//店铺地址经度

    var isActive: Boolean = false

    /**
     * Returns the first file with a non-empty resourcesUrl, or null if there are no files or none
     * has a URL.
     */
    val firstResource: DynamicFile? get() {
        files?.forEach {
            if (it.resourcesUrl.isNotEmpty()) return it
        }
        return null
    }

    /**
     * Only the first entry of a comma-separated list is played; for example, "a.mp4,b.mp4" gives
     * DataSource("a.mp4").
     */
    val dataSource: DataSource get() {
        if(resourcesUrl != null && resourcesUrl.contains(",")){
            var list=resourcesUrl.split(",")
            return DataSource(list[0])
        }
        return DataSource(resourcesUrl)
    }

    /**
     * A distance of 1500 is shown as 1.5 passed to format plus "km", while 800 gives "800m".
     */
    val distanceStr: String get() {
        return  if((distance?:0)>=1000) "${format((distance?:0)/1000f)}km" else "${distance}m"

    }

    /**
     * Shows the like count when it is above zero, otherwise the "点赞" label; the comment and reward
     * getters below follow the same pattern.
     */
    val giveShow: String get() {
        return if((giveNum?:0)>0) giveNum.toString() else "点赞"

    }

    val commentShow: String get() {
        return if((discussNum?:0)>0) discussNum.toString() else "评论"

    }

    val rewardShow: String get() {
        return if((rewardNum?:0)>0) rewardNum.toString() else "打赏"

    }


    /**
     * True only for ordinary posts whose resourcesUrl is non-empty.
     */
    val isImage: Boolean get() {
        return type == DynamicType.ORDINARY && !resourcesUrl.isNullOrEmpty()
    }

    val skillPrice: String get() {
        return format(money)+"币/"+chargingType?.value
    }
}
