/*
 * Shows a shared feed post in a chat bubble as an optional picture and an optional text line taken
 * from a DynamicAttachment. On tap it fetches the post's details from the server to choose which
 * detail screen to open. Binding follows the base holder's order of inflate then bind, and each
 * view is hidden when its attachment field is empty. The click path runs onItemClick, then
 * getDynamicDetail, which posts the request and, in the subscriber's onSuccess, routes to the
 * image, text or video detail activity.
 */
package com.gartemex.siyu.ui.im.session.viewholder

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.R
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.session.extension.DynamicAttachment
import com.gartemex.siyu.ui.main.DynamicImageDetailActivity
import com.gartemex.siyu.ui.main.DynamicTextDetailActivity
import com.gartemex.siyu.ui.main.DynamicVideoDetailActivity
import com.gartemex.siyu.ui.main.bean.DynamicDetailBean
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import com.facebook.drawee.view.SimpleDraweeView
import com.netease.nim.uikit.business.session.helper.ChatBoxHelper
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nim.uikit.impl.NimUIKitImpl
import splitties.toast.createToast

/**
 * 动态消息
 */
class MsgViewHolderDynamic(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    private var contentLabel: TextView? = null
    private var typeImage: SimpleDraweeView? = null

    override fun inflateContentView() {
        // The text id resolves through cn.kt.baselib.R imported above, while the image id comes
        // from com.lihang.R.
        contentLabel = findViewById<TextView>(R.id.tvContent)
        typeImage = findViewById<SimpleDraweeView>(com.lihang.R.id.image)
    }

    override fun bindContentView() {
        if (message.attachment == null) return
        layoutByDirection()
        refreshContent()
    }

    /**
     * Background rule: the map resource is used when isHave is true; otherwise received messages
     * get the left bubble and sent messages the right.
     */
    private fun layoutByDirection() {
        val map = ChatBoxHelper.getInstance().getPrivateMessageBox(message!!)
        val isHave = map["isHave"] as Boolean
        if (isReceivedMessage()) {
            if (isHave) {
                contentContainer?.setBackgroundResource((map["resource"] as Int))
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground)
            }
        } else {
            if (isHave) {
                contentContainer?.setBackgroundResource((map["resource"] as Int))
            } else {
                contentContainer?.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground)
            }
        }
    }


    private fun refreshContent() {
        val attachment = message.attachment as DynamicAttachment

        // Visibility is set in both branches so a holder bound to a new message never keeps the
        // state left by an earlier one; a post with text but no image hides the picture and shows
        // the label.
        if (TextUtils.isEmpty(attachment.image)){
            typeImage?.visibility = View.GONE
        }else{
            typeImage?.visibility = View.VISIBLE
            typeImage?.setImageURI(attachment.image)
        }
        if (TextUtils.isEmpty(attachment.content)){
            contentLabel?.visibility = View.GONE
        }else{
            contentLabel?.visibility = View.VISIBLE
            contentLabel?.text = attachment.content
        }

    }

    override fun onItemClick() {
        val attachment = message.attachment as DynamicAttachment
        val dynamicId = attachment.dynamicId
        // A null or empty id shows a toast and skips the network call entirely.
        if (dynamicId.isNullOrEmpty()){
            context.createToast("动态信息错误，无法查看", Toast.LENGTH_SHORT).show()
            return
        }
        getDynamicDetail(dynamicId)
    }

    private fun getDynamicDetail(id: String) {
        (context as? BaseActivity)?.run {
            showDialog(isCancelable = false)
            // The request body carries the logged-in user's id and the post id.
            val post = Api.get().post("blog/blogInfo/detail", mapOf(
                    "userId" to this@MsgViewHolderDynamic.loginUser(),
                    "id" to id).toRequestBody()
            )
            defaultScheduler(post).subscribe(object : RespSubscriber<DynamicDetailBean>(this, null) {
                override fun onSuccess(data: DynamicDetailBean?, msg: String?) {
                    data?.run {
                        detailVo?.run {
                            // Routing: an ORDINARY post with isImage opens the image detail
                            // screen, and without it the text detail screen, both given only the
                            // id. Every other type opens the video detail screen with the whole
                            // detail object passed under "data".
                            if (type == DynamicType.ORDINARY) {
                                if (isImage) {
                                    val activity = this@MsgViewHolderDynamic.context as BaseActivity
                                    val intent = Intent(activity, DynamicImageDetailActivity::class.java)
                                    fillIntentArguments(intent, arrayOf("id" to id))
                                    activity.startActivity(intent)
                                } else {
                                    val activity = this@MsgViewHolderDynamic.context as BaseActivity
                                    val intent = Intent(activity, DynamicTextDetailActivity::class.java)
                                    fillIntentArguments(intent, arrayOf("id" to id))
                                    activity.startActivity(intent)
                                }
                            } else {
                                val activity = this@MsgViewHolderDynamic.context as BaseActivity
                                val intent = Intent(activity, DynamicVideoDetailActivity::class.java)
                                fillIntentArguments(intent, arrayOf("data" to this))
                                activity.startActivity(intent)
                            }
                        }
                    }
                }

                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }

            })
        }
    }

    override fun getContentResId(): Int {
        return com.gartemex.siyu.R.layout.nim_message_item_dynamic
    }


}
