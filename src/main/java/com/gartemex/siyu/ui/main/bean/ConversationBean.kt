/*
 * Wraps a NIM RecentContact for the conversation list. convertByRecentContact copies the contact's
 * fields into mutable properties and keeps the contact itself. convertTime turns the copied time
 * into a short label. icon is not set by the copy.
 */
package com.gartemex.siyu.ui.main.bean

import cn.kt.baselib.utils.toTime

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

import java.io.Serializable

class ConversationBean(var contactId:String?="") : Serializable{
    var recentContact:RecentContact?=null

    var icon:String?=""
    var unreadCount:Int=0
    var tag:Long=0
    var fromAccount:String?=""
    var fromNick:String?=""
    var content:String?=""
    var time:Long?=0
    var msgType:MsgTypeEnum = MsgTypeEnum.undef
    var msgStatus:MsgStatusEnum =MsgStatusEnum.draft
    var sessionType:SessionTypeEnum =SessionTypeEnum.None
    var extension:Map<String,Any>?=null



    fun convertByRecentContact(rc:RecentContact){
        recentContact = rc
        tag = rc.tag
        time = rc.time
        unreadCount = rc.unreadCount
        msgType = rc.msgType
        contactId = rc.contactId
        content = rc.content
        fromAccount = rc.fromAccount
        fromNick = rc.fromNick
        msgStatus = rc.msgStatus
        extension = rc.extension
        sessionType = rc.sessionType

    }

    // Relative time within the last day, otherwise month-day
    fun convertTime():String{
        // A null, zero or negative time gives an empty string.
        if ((time?:0) <=0)return ""
        // Month-day is the fallback kept for times a day or more old.
        var timer = time?.toTime("MM-dd")?:""

        val now = System.currentTimeMillis()
        // time is read as epoch milliseconds, since it is subtracted from currentTimeMillis.
        val second = (now-(time?:0))/1000

        when{
            // A time slightly in the future gives negative seconds and also lands here.
            second<60->{
                timer="刚刚"
            }
            second<60*60->{
                timer = "${second/60}分钟前"
            }
            // Integer division floors, so 5400 seconds (90 minutes) gives "1小时前".
            second<24*60*60->{
                timer="${second/(60*60)}小时前"
            }
        }
        return timer
    }



}
