/*
 * Builds a share link for a ShareType and id, then opens the OnekeyShare panel for one platform.
 * The link sets both type and controller to shareType.value and adds one id parameter chosen by
 * the type. It also adds a callback parameter: the same id in a JSON map, passed through
 * Base64DES.encode. At share time the customize callback sets the text, title and image. It
 * attaches the link as a webpage URL for Wechat and WechatFavorite, or as the title URL for QQ and
 * QZone.
 */
package com.gartemex.siyu.util

import android.content.Context
import cn.des.util.Base64DES
import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.favorite.WechatFavorite
import cn.sharesdk.wechat.friends.Wechat
import com.alibaba.fastjson.JSON

/**
 * @param platform Qzone、微信、微信朋友圈。。。
 */
fun mobShare(
    context: Context,
    platform: String, //分享平台
    shareType: ShareType, //分享类型
    valueID: String,
    thumb: String,
    title: String,
    content: String
) {
    val share = OnekeyShare()
    share.setPlatform(platform)
    share.disableSSOWhenAuthorize()

    // url仅在腾讯微信信息平台等信息平台上有效
    val shareUrl = StringBuffer()
    shareUrl.append("http://h5.share-app.example/")
    shareUrl.append("?type=${shareType.value}")
    shareUrl.append("&controller=${shareType.value}")

    val map = HashMap<String, String>()
    // ORDINGRY_DYNAMIC and VIDEO_DYNAMIC both use dynamicId. For example, CHAT_ROOM with valueID
    // "42" appends &roomId=42 and gives the map {"roomId":"42"}.
    when (shareType) {
        ShareType.CHAT_ROOM -> {
            shareUrl.append("&roomId=$valueID")
            map["roomId"] = valueID
        }
        ShareType.ORDINGRY_DYNAMIC -> {
            shareUrl.append("&dynamicId=${valueID}")
            map["dynamicId"] = valueID
        }
        ShareType.VIDEO_DYNAMIC -> {
            shareUrl.append("&dynamicId=${valueID}")
            map["dynamicId"] = valueID
        }
        ShareType.USER_INFO -> {
            shareUrl.append("&userId=${valueID}")
            map["userId"] = valueID
        }
    }
    shareUrl.append("&callback=${Base64DES.encode(JSON.toJSONString(map).toByteArray())}")

    // The callback reads shareUrl when it runs, so the link must be fully built before show() is
    // called.
    share.setShareContentCustomizeCallback(object : ShareContentCustomizeCallback {
        override fun onShare(platform: Platform?, paramsToShare: Platform.ShareParams?) {
            paramsToShare!!.setText(content)
            paramsToShare.setTitle(title)
            paramsToShare.setImageUrl(thumb)
            if (Wechat.NAME == platform!!.name || WechatFavorite.NAME == platform.name) {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE)
                paramsToShare.setUrl(shareUrl.toString())
            }
            if (QQ.NAME == platform.name || QZone.NAME == platform.name) {
                paramsToShare.setTitleUrl(shareUrl.toString())
            }
        }
    })
    share.show(context)
}
