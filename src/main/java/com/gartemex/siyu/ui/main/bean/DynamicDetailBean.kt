/*
 * Groups one post's detail with its comment, like, reward-avatar and reward-detail lists; the
 * lists start empty and the post starts null.
 */
package com.gartemex.siyu.ui.main.bean

import com.gartemex.siyu.bean.UserBean

import java.io.Serializable

class DynamicDetailBean: Serializable {
    var detailVo: DynamicBean? = null
    val commentVos: ArrayList<CommentBean>  = arrayListOf()//评论列表
    val giveVos: ArrayList<UserBean>  = arrayListOf()//用户点赞列表
    val giftRewardAvatarVos: ArrayList<UserBean>  = arrayListOf()//打赏金额列表
    val giftRewardDetailVos: ArrayList<RewardBean>  = arrayListOf()//打赏明细列表
}
