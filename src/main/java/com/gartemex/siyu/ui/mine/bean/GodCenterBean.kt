/*
 * Holds earnings-center figures: banners, skill slots, profit, withdrawal rate and top-pin state.
 * Every field is read-only and defaults to empty, zero or StateBoolean.NO.
 */
package com.gartemex.siyu.ui.mine.bean

import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.BannerBean

class GodCenterBean {
    val userId:String = ""

    //权限banner
    val mediaVos = ArrayList<BannerBean>()

    //可开启技能个数
    val openSkillNumber:Int? = 0

    //可提现收益
    val currencyProfit:Float? = 0F

    //累计收益
    val profitTotal:Int? = 0

    //提现比率
    val withdrawRate:Float? = 0F

    //会员置顶状态
    val topState: StateBoolean = StateBoolean.NO
}
