/*
 * Fills AudioRoomUserPageDialog from the user-card response. It stores the UserBean on the dialog,
 * which enables the dialog's click handlers. It then writes the avatar, nickname, id, fans,
 * signature, gender and level icons, shows the action buttons when the card belongs to someone
 * else, and reloads the skill list shared with the adapter. It reaches into the dialog's view,
 * dialog fields and adapter, so the dialog must still have its view when the reply arrives.
 */
package com.gartemex.siyu.ui.im.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.util.loginUser
import com.facebook.drawee.view.SimpleDraweeView
import java.lang.reflect.Type

class UserInfoSubscriber(private val errorToast: Boolean, helper: RequestHelper, type: Type?,
                         private val dialogFragment: AudioRoomUserPageDialog) : RespSubscriber<UserBean>(helper, type) {


    override fun onSuccess(response: UserBean?, msg: String?) {
        // Assigned before the null check, so a null response leaves userBean null and the dialog's
        // buttons keep doing nothing.
        dialogFragment.userBean = response
        if (response != null) {
            dialogFragment.requireView().findViewById<SimpleDraweeView>(R.id.avatar)?.let {
                it.setImageURI(response.avatar)
            }
            // The avatar URL is kept in the view tag because the reward handler reads it back from
            // there.
            dialogFragment.requireView().findViewById<SimpleDraweeView>(R.id.avatar)?.let { it.tag = response.avatar }
            dialogFragment.requireView().findViewById<TextView>(R.id.tvNick)?.let {
                it.text = response.nickName
            }
            dialogFragment.requireView().findViewById<TextView>(R.id.tvID)?.let {
                it.text = "ID:${response.displayId}"
            }
            dialogFragment.requireView().findViewById<TextView>(R.id.tvFans)?.let {
                it.text = "${response.fansNum}粉丝"
            }
            dialogFragment.requireView().findViewById<TextView>(R.id.tvSignature)?.let {
                // Both null and empty signatures fall back to the default placeholder text.
                it.text = if (response.autograph.isNullOrEmpty()) "这个人很懒，什么都没有留下～" else response.autograph
            }
            dialogFragment.requireView().findViewById<ImageView>(R.id.ivSex)?.let {
                // A missing gender hides the icon. The gender is compared by its text with
                // Gender.MALE.name, so any other non-null value gets the girl icon.
                if (response.gender == null) {
                    it.gone()
                } else {
                    it.visible()
                    if (response.gender.toString() == Gender.MALE.name) {
                        it.setImageResource(R.mipmap.ic_chatroom_icon_boy)
                    } else {
                        it.setImageResource(R.mipmap.ic_chatroom_icon_girl)
                    }
                }
            }
            // The level icon is shown only when the URL is non-empty. This code never hides it.
            response.titleIconUrl.let {
                if (!it.isNullOrEmpty()) {
                    dialogFragment.requireView().findViewById<SimpleDraweeView>(R.id.ivLevel)?.setImageURI(response.titleIconUrl)
                    dialogFragment.requireView().findViewById<SimpleDraweeView>(R.id.ivLevel)?.visible()
                }
            }
            dialogFragment.requireView().findViewById<TextView>(R.id.tvAttention).let {
                val viewAttention = dialogFragment.requireView().findViewById<View>(R.id.viewAttention)

                val tvMessage = dialogFragment.requireView().findViewById<TextView>(R.id.tvMessage)
                val viewMessage = dialogFragment.requireView().findViewById<View>(R.id.viewMessage)

                val holdTheWheat = dialogFragment.requireView().findViewById<TextView>(R.id.hold_the_wheat)
                val holdTheWheatLine = dialogFragment.requireView().findViewById<View>(R.id.holdLine)
                // On the viewer's own card, nothing is changed here. The follow, message and mic
                // controls keep the visibility the layout gives them.
                if (dialogFragment.loginUser() == dialogFragment.uid) {
                } else {
                    it?.visible()
                    viewAttention?.visible()

                    tvMessage?.visible()
                    viewMessage?.visible()
                    // The mic control and its divider line are shown only when downMicrophone is
                    // exactly "1". For example, "0" or null hides both.
                    if (response.downMicrophone == "1") {
                        holdTheWheat?.visible()
                        holdTheWheatLine?.visible()
                    } else {
                        holdTheWheat?.gone()
                        holdTheWheatLine?.gone()
                    }
                }
            }
            // Clearing first stops a repeated response from duplicating skills. The list is the
            // adapter's own backing list.
            dialogFragment.mSkillArray.clear()
            response.skillVos?.let {
                dialogFragment.mSkillArray.addAll(it)
                // An empty skill list skips the refresh, and the recycler keeps the visibility set
                // by the layout.
                if (dialogFragment.mSkillArray.isNotEmpty()) {
                    dialogFragment.skillAdapter.notifyDataSetChanged()
                    dialogFragment.requireView().findViewById<RecyclerView>(R.id.recyclerSkill)?.visible()
                }
            }
            // Only the label text is set here. The follow and unfollow subscribers also change its
            // colour.
            if (response.followersState == StateBoolean.YES) {
                dialogFragment.requireView().findViewById<TextView>(R.id.tvAttention)?.let {
                    it.text = "已关注"
                }
            } else {
                dialogFragment.requireView().findViewById<TextView>(R.id.tvAttention)?.let {
                    it.text = "关注"
                }
            }
            if (response.skillVos?.isNullOrEmpty() == true) {

            } else {

            }
        }
    }

    override fun showToast() = errorToast

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }

}
