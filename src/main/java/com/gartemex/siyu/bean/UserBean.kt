/*
 * Holds a user's profile, social counts, VIP and title styling, skills, decorations and online
 * presence, each with a default value, and derives display strings from them. Some defaults are
 * read from fields declared earlier: followersNumber from followNumber, then voiceLength,
 * orderTotal and joinUnion from that chain, so the order of declarations matters. The computed
 * getters and methods only read this state. They format counts, presence text, footprints,
 * relative update time and the name color. toString serializes the whole object to JSON with Gson.
 */
package com.gartemex.siyu.bean

import cn.kt.baselib.utils.parseColor
import cn.kt.baselib.utils.toTime
import com.gartemex.siyu.net.ChargingType
import com.gartemex.siyu.net.DType
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.IMState
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.google.gson.Gson
import java.io.Serializable

/**
 * The class is Serializable, so every field type stored here must also be serializable for Java
 * serialization to succeed.
 */
class UserBean(val  userId: String = "") : Serializable {
    /*
    用户id
     */

    var avatar: String = ""//头像

    var autograph: String = ""//签名

    var nickName: String = ""//昵称

    var downMicrophone: String = ""// 下麦时间

    var phone: String = "" //手机号

    var familyName: String = "" //公会名字

    var idCardNo: String = "";//身份证号

    val userCode: String = "";//用户编号
    val displayId: String = "";//展示id

    var hometown: String = "";//地区

    var interest: String = "";//兴趣, 字符串

    var interestNames: ArrayList<String> = arrayListOf();//兴趣名称列表

    var occupation: String = "";//职业

    var birthday: Long? = 0L;//生日

    var school: String = "";//学校

    val gender: Gender = Gender.MALE;
        //性别

    val mainSkill: String = "";//主技能

    val followNumber: Int? = 0; //关注量

    /**
     * This reads followNumber at construction. That only works because followNumber is declared
     * above; declared below, it would still be an uninitialized null here.
     */
    val followersNumber: Int? = followNumber ; //粉丝量

    val arriveNumber: String = "0"; //到场量

    val footNumber: String = ""; //足迹量

    val imageUrl: String = "";
    //形象图列表
    val imgUrlList: ArrayList<String> = arrayListOf();
    var infoFileApplyList: ArrayList<UserInfoFile> = arrayListOf()//个人资料申请列表

    val openSkillNumber: String = "";//开通技能数
    //完成次数
    val completionNumber: String = "0";

    //VIP等级
    val vipExp: String = "";
    //VIP等级图
    val vipIconUrl: String = "";

    //VIP颜色
    val vipColour: String = "";

    //称号等级
    val titleExp: String = "";
    //称号等级图
    var titleIconUrl: String = "";

    //称号颜色值 可能为空
    val titleColour: String ?= "";

    //申请游戏状态
    val gameApplyState: StateBoolean = StateBoolean.NO;
    //身份申请状态
    val identityApplyState: String = "0";
    var followState: StateBoolean = StateBoolean.NO ;//关注状态
    var followersState: StateBoolean = StateBoolean.NO //粉丝状态

    val skillArray: ArrayList<String> = arrayListOf();//技能id列表
    val skillVos: ArrayList<SkillBean> = arrayListOf();//技能列表

    val footValue: Array<String> ?= arrayOf();//足迹列表

    val decorateAvatarId: String = "";//头像框id

    var decorateAvatarUrl: String = "";//头像框
    val decorateEffectId: String = "";

    var decorateEffectUrl: String = ""//特效

    var effectDescribe: String = ""//特效描述

    val imState: IMState?=  IMState.OFF_LINE;//IM在线状态

    var loginAddress : String ? ="";//登录地址

    var videoUrl : String = "";//视频

    var voiceUrl: String = "";//语音

    /**
     * Takes followersNumber as its default, so it starts at 0 through the followNumber chain.
     */
    var voiceLength: Int? = followersNumber;//语音长度

    var imCode: String = "";//IM账号
    //等级值
    var gradeValue: String? = "";

    val skillGradeId: String = "";
    val userSkillId: String = ""
    val roomId: String = ""
    //订单总数
    val orderTotal: Int? = followersNumber

    //总评分
    val totalScore: Float? = 0F
    //计费类型
    val chargingType: ChargingType = ChargingType.COMPLETE

    //状态
    val state: DType = DType.NORMAL

    val money: Double? = 0.0//金额

    val showAttributeList: ArrayList<String> = arrayListOf()

    val topState: StateBoolean = StateBoolean.NO//置顶状态

    /**
     * Continues the default chain through orderTotal, so it also starts at 0.
     */
    val joinUnion: Int? = orderTotal

    var updateTime: Long? = 0L


    /**
     * 将更新时间格式化为相对时间，超过一天显示日期
     */
    fun convertTime(): String {
        // A null, zero or negative updateTime gives an empty string.
        if ((updateTime ?: 0L) <= 0) return  "";
        var time: String = "";
        // The formatted date is the fallback, and it is kept only when the elapsed time reaches
        // one day.
        updateTime?.toTime("yyyy-MM-dd")?.let {
            time = it
        }
        // This treats updateTime as epoch milliseconds and converts the elapsed time to whole
        // seconds. For example, 90 s gives 1分钟前, 7200 s gives 2小时前, and 90000 s keeps the date. A
        // future time gives a negative value, which falls into 刚刚.
        val miliondate = (System.currentTimeMillis() - (updateTime ?: 0L)) / 1000
        if (miliondate < 60) {
            time = "刚刚"
        } else if (miliondate < 60 * 60) {
            time = "${miliondate / 60}分钟前"
        } else if (miliondate < 60 * 60 * 24) {
            time = "${miliondate / (60 * 60)}小时前"
        }
        return time
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * Example: a 10-character address becomes its first 8 characters plus "...", then the
     * full-width bar and the IM state value. A null imState contributes an empty string.
     */
    val userState: String get() {
        // 登录地址超过8个字符时截断
        return if (loginAddress.isNullOrEmpty()) {
            imState?.value  ?: ""
        } else {
            val loginAddressStr =
                if ((loginAddress?.length ?: 0) > 8) loginAddress?.substring(0, 8) + "..." else loginAddress
            loginAddressStr + "｜" + (imState?.value ?: "")
        }
    }

    /**
     * Gives only the IM state value, without the login address shown in userState.
     */
    val userOnlineStarue: String get() {
        return imState?.value ?: ""
    }



    val footValueStr: String get() {
        // A null array gives an empty string, and an empty array also joins to an empty string.
        return footValue?.joinToString("、") ?:  ""

    }
    /**
     * Examples: 12345 gives "1.2w", 1500 gives "1.5k" and 999 gives "999". Because of %.1f
     * rounding, 9999 gives "10.0k". String.format uses the default locale, so the decimal
     * separator can vary.
     */
    val fansNum: String get() {
        return if(followersNumber == null){
            "0"
        }else{
            if(followersNumber!! >= 10000){
                String.format("%.1fw",followersNumber / 10000f)
            }else{
                if(followersNumber >= 1000){
                    String.format("%.1fk",followersNumber / 1000f)
                }else{
                    followersNumber.toString()
                }
            }
        }

    }
    /**
     * Applies the same thresholds and formatting as fansNum, but to followNumber.
     */
    val followNum: String get() {
        return if(followNumber == null){
            "0"
        }else{
            if(followNumber!! >= 10000){
                String.format("%.1fw",followNumber / 10000f)
            }else{
                if(followNumber >= 1000){
                    String.format("%.1fk",followNumber / 1000f)
                }else{
                    followNumber.toString()
                }
            }
        }

    }

    fun getNameColor(): String {
        // titleColour 为空，则获取 vipColour 的颜色
        return if (titleColour.isNullOrEmpty()) vipColour else titleColour
    }

    fun getNameColorInt(default: Int): Int {
        // titleColour 为空，则获取 vipColour 的颜色
        return getNameColor().parseColor(default)
    }

}
