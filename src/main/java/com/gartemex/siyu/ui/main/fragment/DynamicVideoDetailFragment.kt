/*
 * Shows one feed entry's video with its author, text and counters, and lets the viewer follow the
 * author, like the entry, open comments or gifts, and open a skill page. instance puts a
 * DynamicBean, a type tag and an opening mode into the arguments, and each is read lazily on first
 * use. onFirstVisibleToUser sets up the listeners and player covers, then fills the views through
 * refreshUI, which also gives the data source to the player. After that, onResume and onPause
 * drive the player, and isUserPaused keeps a user's pause in place across resumes.
 */
package com.gartemex.siyu.ui.main.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DynamicPraiseType
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.net.response
import com.gartemex.siyu.ui.main.GodSkillIntroActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.bean.DynamicBean
import com.gartemex.siyu.ui.main.dialog.DynamicDialog2
import com.gartemex.siyu.ui.main.dialog.DynamicGiftDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.view.ControllerCover
import com.gartemex.siyu.view.LoadingCover
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.kk.taurus.playerbase.receiver.ReceiverGroup
import com.kk.taurus.playerbase.widget.BaseVideoView
import java.io.Serializable
import kotlinx.android.synthetic.main.item_page_dynamic_video.*

class DynamicVideoDetailFragment : BaseFragment() {

    companion object {
        /**
         * clickType decides what opens on first display: 1 opens the comment dialog, 2 opens the
         * gift dialog, and any other value opens nothing. The bundle keys here must match the lazy
         * readers below.
         */
        fun instance(dynamicBean: DynamicBean, type: String, clickType: Int): Fragment {
            val instance = DynamicVideoDetailFragment()
            instance.arguments = bundleOf(
                "data" to dynamicBean,
                "type" to type,
                "showType" to clickType
            )
            return instance
        }
    }

    // The cast does not allow for null, so a fragment created without instance throws on first
    // access.
    private val mDynamicBean: DynamicBean by lazy { arguments?.getSerializable("data") as DynamicBean }
    // Falls back to an empty string when no type was passed; the value is broadcast unchanged
    // after a successful like.
    internal val mType: Serializable by lazy { arguments?.getSerializable("type") ?: "" }
    // Held as Serializable, so the when in onFirstVisibleToUser compares it with boxed Int values;
    // a missing argument gives "", which matches neither branch.
    private val showType: Serializable by lazy { arguments?.getSerializable("showType") ?: "" }

    // Only the assist handler below sets or clears this; onResume reads it so that coming back to
    // the screen does not restart a video the user paused.
    private var isUserPaused: Boolean = false

    fun showContentDialog() {
        // A bottom sheet at full width and 0.523 of the height, added to childFragmentManager so
        // it is tied to this fragment.
        DynamicDialog2.init(childFragmentManager, mDynamicBean)
            .setAnimStyle(R.style.LDialogScaleAnimation)
            .setCancelableOutside(true)
            .setWidthScale(1.0f)
            .setHeightScale(0.523f)
            .setGravity(Gravity.BOTTOM)
            .apply { show() }
    }

    fun showGiftDialog() {
        val dialog = DynamicGiftDialog()
        dialog.arguments = bundleOf("data" to mDynamicBean)
        dialog.show(childFragmentManager, "reward")
    }

    // Runs when the page first becomes visible, so listener and player setup happen here rather
    // than when the view is created.
    override fun onFirstVisibleToUser() {
        when (showType) {
            1 -> {
                showContentDialog()
            }
            2 -> {
                showGiftDialog()
            }
            else -> {

            }
        }

        headImg.setOnClickListener {
            // Request code 2 identifies the result coming back from the profile screen.
            startActivityForResult<UserInfoActivity>(2, "id" to mDynamicBean.userId)
        }

        tv_attention.setOnClickListener { v ->
            attentionUser(v, mDynamicBean)
        }

        tv_comment_count.setOnClickListener {
            showContentDialog()
        }

        tv_praise_count.setOnClickListener { v ->
            likeDynamic(v, mDynamicBean)
        }

        //礼物
        tv_reward.setOnClickListener {
            val dialog = DynamicGiftDialog()
            dialog.arguments = bundleOf("data" to mDynamicBean)
            dialog.show(childFragmentManager, "reward")
        }

        tv_skill.setOnClickListener {
            // Missing ids are passed as empty strings rather than null.
            GodSkillIntroActivity.start(
                this,
                mDynamicBean.userId ?: "",
                mDynamicBean.skillId ?: ""
            )
        }

        // restart playback when the video completes
        videoContainer.setOnPlayerEventListener(OnPlayerEventListener { eventCode, bundle ->
            when (eventCode) {
                -99016 -> {
                    // Seeks back to position 0 and plays again, so the video loops.
                    videoContainer.rePlay(0)
                }
            }
        })

        // The two covers are registered under string keys, and the player draws them over the
        // video.
        val receiverGroup = ReceiverGroup()
        receiverGroup.addReceiver("controller_cover", ControllerCover(requireContext()))
        receiverGroup.addReceiver("loading_cover", LoadingCover(requireContext()))
        videoContainer.setReceiverGroup(receiverGroup)
        videoContainer.setEventHandler(object : OnVideoViewEventHandler() {
            override fun onAssistHandle(assist: BaseVideoView?, eventCode: Int, bundle: Bundle?) {
                // super is called first so the default handling still runs; the branches only
                // record whether the user paused or resumed.
                super.onAssistHandle(assist, eventCode, bundle)
                // pause / resume requested by the user
                when(eventCode){
                    -66001 ->{
                        isUserPaused = true
                    }
                    -66003 ->{
                        isUserPaused = false
                    }
                }
            }
        })

        refreshUI(mDynamicBean)

    }

    private fun refreshUI(item: DynamicBean) {
        tv_name.text = item.userNickName

        tv_gender_age.update(
            item.birthday,
            item.sex,
            item.vipIconUrl,
            item.titleIconUrl
        )

        tv_content.text = item.content

        headImg.setImageURI(item.userAvatar)

        // The follow button is hidden when the author is already followed and also when the author
        // is the logged-in user.
        if (item.focus == StateBoolean.YES || item.userId == loginUser()) {
            tv_attention.gone()
        } else {
            tv_attention.visible()
        }

        tv_praise_count.text = item.giveShow

        tv_praise_count.isSelected = (item.give == StateBoolean.YES)

        tv_comment_count.text = item.commentShow

        tv_reward.text = item.rewardShow

        // The cover image is loaded but kept hidden; onPause shows it over the player.
        coverView.setImageURI(item.firstResource?.coverUrl)
        coverView.gone()

        videoContainer.setDataSource(item.dataSource)

        if (item.skillId.isNullOrEmpty()) {
            tv_skill.gone()
        } else {
            tv_skill.visible()
        }

    }

    override fun onResume() {
        super.onResume()

        coverView.gone()

        // A player that already has a session resumes, unless the user paused it; otherwise
        // playback restarts from position 0.
        if (videoContainer.isInPlaybackState) {
            if (!isUserPaused){
                videoContainer.resume()
            }
        } else {
            videoContainer.rePlay(0)
        }
    }

    override fun onPause() {
        super.onPause()
        //avoid black screen while Activity stop
        coverView.visible()

        // A live session is only paused, so it can continue from the same point; any other state
        // is stopped.
        if (videoContainer.isInPlaybackState) {
            videoContainer.pause()
        } else {
            videoContainer.stop()
        }
    }

    /**
     * 点赞
     */
    private fun likeDynamic(view: View, dynamicBean: DynamicBean) {
        Api.blogPraise(dynamicBean.id ?: "", dynamicBean.id ?: "", DynamicPraiseType.BLOG)
            .defaultScheduler().response<JsonElement>(this) {
                // The counter is changed locally when the request succeeds, not read from the
                // response. For example, a liked entry with giveNum 5 becomes unliked with 4, and
                // an unliked entry with 5 becomes liked with 6. The count never drops below 0, and
                // a null count is treated as 0.
                val give = dynamicBean.give
                var giveNum = dynamicBean.giveNum ?: 0
                if (give == StateBoolean.YES) {
                    dynamicBean.give = StateBoolean.NO
                    if (giveNum > 0) {
                        giveNum -= 1
                    }
                } else {
                    giveNum += 1
                    dynamicBean.give = StateBoolean.YES
                }
                dynamicBean.giveNum = giveNum
                (view as? TextView)?.text = dynamicBean.giveNum.toString()
                view.isSelected = (dynamicBean.give == StateBoolean.YES)

                // Listeners on "video_item_like" receive mType so they can update the matching
                // item.
                LiveEventBus.get<Serializable>("video_item_like").broadcast(mType)
            }
    }

    private fun attentionUser(attentionView: View, dynamic: DynamicBean) {
        // A progress dialog that cannot be cancelled is shown while the follow request runs.
        showDialog(cancelable = false)
        Api.followUser(dynamic.userId ?: "").defaultScheduler().response<JsonObject>(this) {
            // The bean is marked as followed on success, so a later refreshUI keeps the button
            // hidden.
            dynamic.focus = StateBoolean.YES
            attentionView.gone()
        }
    }

    override fun onDestroyView() {
        // Stops the current session and then ends playback before the view and its synthetic
        // references go away.
        videoContainer.stop()
        videoContainer.stopPlayback()
        super.onDestroyView()
    }

    override fun contentViewId() = R.layout.item_page_dynamic_video

}
