/*
 * Binds one skill-introduction item into a list row: skill grade image, price, score and rating,
 * the provider's profile, attribute lines, a voice-sample button and a follow toggle.
 * onViewHolderCreated ties the shared NormalAudioControl singleton to the host activity's
 * lifecycle, and convert fills the views and installs fresh click listeners on every bind.
 * attention and cancelAttention call the follow API and, on success, flip item.followersState and
 * ask the adapter to rebind the row, so convert redraws the follow button from the new state. The
 * voice button's tag holds the bound voice URL, and the audio callbacks update the view only while
 * that tag still matches the item they were started for.
 */
package com.gartemex.siyu.ui.main.adapter.provider

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import cc.shinichi.library.ImagePreview
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.showBlur
import cn.kt.baselib.utils.visible
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.audioplay.NormalAudioControl
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.bean.GodSkillIntroBean
import com.gartemex.siyu.ui.mine.bean.SkillAttribute2
import com.gartemex.siyu.util.getUserId
import com.gartemex.siyu.util.getVoiceDuration
import com.gartemex.siyu.util.reset
import com.gartemex.siyu.util.setAvatar
import com.gartemex.siyu.util.setImageUri
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl
import com.netease.nim.uikit.common.media.audioplayer.Playable

class GodSkillProvider : BaseItemProvider<GodSkillIntroBean>() {
    /**
     * Rows that the multi-type adapter reports with view type 1 are routed to this provider.
     */
    override val itemViewType: Int = 1
    override val layoutId: Int = R.layout.item_god_skill_provider

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onViewHolderCreated(viewHolder, viewType)
        // Lifecycle binding only happens when the context is an AppCompatActivity; in any other
        // context no binding is made.
        if (context is AppCompatActivity) {
            val instance = NormalAudioControl.getInstance()
            instance.bindLifeCycle((context as AppCompatActivity).lifecycle)
        }
    }

    @SuppressLint("DefaultLocale", "SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: GodSkillIntroBean) {
        // 5dp is converted to pixels and truncated to a whole number. For example, density 2.75
        // gives 13.75, which becomes 13f.
        ViewCompat.setElevation(
            helper.getView(R.id.contentLayout),
            (5 * context.resources.displayMetrics.density).toInt().toFloat()
        )
        // The blurred background and the ivSkillGrade thumbnail both come from the same grade
        // image URL.
        showBlur(helper.getView(R.id.imageView), item.skill?.gradeImgUrl)
        helper.setImageUri(R.id.ivSkillGrade, item.skill?.gradeImgUrl)
            .setText(R.id.tvSkillName, item.skill?.skillName)
            .setText(R.id.tvPrice, format(item.skill?.money) + "币/" + item.skill?.chargingType?.value)
            .setText(R.id.tvGrade, item.skill?.gradeValue)
            .setText(
                R.id.tvScore,
                format(item.skill?.totalScore, "#0.0#")
            )
            .setText(
                R.id.tvOrderTotal,
                "接单" + item.skill?.orderTotal + "次"
            )
            .setAvatar(R.id.ivAvatar, item.user?.avatar, item.user?.decorateAvatarUrl)
            .setText(R.id.tvGodName, item.user?.nickName)
            .setText(R.id.tvState, item.user?.imState?.value)
            .setText(R.id.tvOrderCount, "${item.skill?.orderTotal}次")
            .setText(
                R.id.tvOnlineStatus,
                "${item.skill?.orderDay}|${item.skill?.orderTime}可接单"
            )
            .setGone(R.id.tvSpeak, item.user?.voiceUrl.isNullOrEmpty())

        // Rows are recycled, so clearing the container first stops attribute lines from a
        // previously bound item from staying on screen and piling up.
        val llAttrs = helper.getView<LinearLayout>(R.id.llAttrs)
        llAttrs.removeAllViews()
        // A null or empty attribute list leaves the container empty.
        item.attributeVos?.let {
            if (it.isNotEmpty())
                addAttrViews(llAttrs, it)
        }

        // A missing score shows zero stars.
        helper.getView<RatingBar>(R.id.ratingBar).rating = item.skill?.totalScore ?: 0f

        // The duration is only fetched from the audio file when the known length is exactly 0
        item.voiceLength.let {
            if (it == 0) {
                // The fetched duration is cached in item.voiceLength, so later binds of this item
                // take the else branch. The seconds use integer division, so 12999 shows 12".
                getVoiceDuration(
                    item.user?.voiceUrl,
                    helper.getView(R.id.tvSpeak)
                ) { view, duration ->
                    (view as TextView).text = "${duration / 1000}\""
                    item.voiceLength = duration
                }
            } else {
                // This branch also handles a null voiceLength, because null is not equal to 0, and
                // it then shows 0".
                helper.setText(R.id.tvSpeak, "${(it ?: 0) / 1000}\"")
            }
        }

        val tvFollow = helper.getView<TextView>(R.id.tvFollow)
        // On the user's own entry the follow button is made invisible, which keeps its layout
        // space.
        if (item.userId == getUserId()) {
            tvFollow.invisible()
        } else {
            tvFollow.visible()
        }

        // The label and background follow the stored state. After a follow call succeeds, the row
        // is rebound and this branch picks up the flipped value.
        if (item.followersState == StateBoolean.YES) {
            tvFollow.text = "取消关注"
            tvFollow.setBackgroundResource(R.drawable.shape_e6_30r)
        } else {
            tvFollow.text = "关注"
            tvFollow.setBackgroundResource(R.drawable.shape_8d4_e71_24r)
        }

        val tvSpeak = helper.getView<TextView>(R.id.tvSpeak)
        // The tag is rewritten on every bind, so a recycled button carries the URL of the item it
        // currently shows.
        tvSpeak.tag = item.user?.voiceUrl
        tvSpeak.setOnClickListener {
            // A click does nothing when there is no voice URL; the button is also hidden in that
            // case.
            item.user?.voiceUrl?.let { path ->
                NormalAudioControl.getInstance()
                    .startPlayAudioDelay(
                        300L,
                        path,
                        object : BaseAudioControl.AudioControlListener {
                            // The animation starts only if the button still shows this item's
                            // voice and its first compound drawable is an AnimationDrawable; the
                            // type check also rejects a null slot.
                            override fun onAudioControllerReady(playable: Playable?) {
                                if (tvSpeak.tag != null) {
                                    if (tvSpeak.tag.toString() == item.user?.voiceUrl) {
                                        if (tvSpeak.compoundDrawables.isNotEmpty()) {
                                            if (tvSpeak.compoundDrawables[0] is AnimationDrawable) {
                                                (tvSpeak.compoundDrawables[0] as AnimationDrawable).start()
                                            }
                                        }
                                    }
                                }
                            }

                            // When playback ends, the text goes back to the total length in
                            // seconds and the animation is reset, again only if the button still
                            // belongs to this item.
                            override fun onEndPlay(playable: Playable?) {
                                if (tvSpeak.tag != null) {
                                    if (tvSpeak.tag.toString() == item.user?.voiceUrl) {
                                        tvSpeak.text = "${(item.voiceLength ?: 0) / 1000}\""
                                        if (tvSpeak.compoundDrawables.isNotEmpty()) {
                                            if (tvSpeak.compoundDrawables[0] is AnimationDrawable) {
                                                (tvSpeak.compoundDrawables[0] as AnimationDrawable).reset()
                                            }
                                        }
                                    }
                                }
                            }

                            // The progress value is divided by 1000 and truncated, so 4500 shows
                            // 4".
                            override fun updatePlayingProgress(playable: Playable?, l: Long) {
                                if (tvSpeak.tag != null) {
                                    if (tvSpeak.tag.toString() == item.user?.voiceUrl) {
                                        tvSpeak.text = "${l / 1000}\""
                                    }
                                }
                            }

                        })
            }
        }

        // The follow state and adapter position are read when the button is clicked, not when the
        // row was bound.
        tvFollow.setOnClickListener {
            if (item.followersState == StateBoolean.YES) {
                cancelAttention(helper.adapterPosition, item)
            } else {
                attention(helper.adapterPosition, item)
            }
        }

        // The preview opens a single image at index 0. A missing URL is passed as an empty string.
        helper.getView<SimpleDraweeView>(R.id.ivSkillGrade).setOnClickListener {
            ImagePreview.getInstance()
                .setContext(context)
                .setIndex(0)
                .setImage(item.skill?.gradeImgUrl ?: "")
                .setEnableClickClose(false)
                .setEnableDragClose(true)
                .setShowDownButton(false)
                .start()
        }
    }

    /**
     * Adds one TextView per attribute, with the attribute name, a colon and its values joined by
     * "、". A null value contributes an empty string.
     */
    private fun addAttrViews(parent: ViewGroup, attrs: ArrayList<SkillAttribute2>) {
        for (i in attrs) {
            // The view is inflated with the parent but not attached, so it gets the parent's
            // layout params, and it is then added explicitly.
            val view = LayoutInflater.from(context).inflate(
                R.layout.god_skill_intro_attr_item,
                parent,
                false
            )
            (view as TextView).text = "${i.attributeName}:" + i.valueVos?.joinToString("、") {
                it.value ?: ""
            }
            parent.addView(view)
        }
    }

    @SuppressLint("CheckResult")
    private fun attention(position: Int, item: GodSkillIntroBean) {
        // The request runs only when the context is a BaseActivity; otherwise the click has no
        // effect and no dialog appears.
        if (context is BaseActivity) {
            (context as BaseActivity).showDialog()
            // A null userId is sent as an empty string.
            Api.followUser(item.userId ?: "").defaultScheduler()
                .subscribe(
                    object :
                        RespSubscriber<JsonObject>(context as BaseActivity) {
                        // On error the call only delegates to the base class, so followersState
                        // stays unchanged and the button keeps its current label.
                        override fun onError(code: Int, desc: String?) {
                            super.onError(code, desc)
                        }

                        // Setting the state before notifyItemChanged matters, because the rebind
                        // reads followersState to choose the "取消关注" label and background.
                        override fun onSuccess(resp: JsonObject?, desc: String?) {
                            item.followersState = StateBoolean.YES
                            getAdapter()?.notifyItemChanged(position)
                        }

                        override fun showToast(): Boolean {
                            return true
                        }
                    }
                )
        }
    }

    @SuppressLint("CheckResult")
    private fun cancelAttention(position: Int, item: GodSkillIntroBean) {
        if (context is BaseActivity) {
            (context as BaseActivity).showDialog()
            // This mirrors attention, using the unfollow endpoint with the same empty-string
            // fallback for a null userId.
            Api.cancelFollowUser(item.userId ?: "").defaultScheduler()
                .subscribe(
                    object :
                        RespSubscriber<JsonObject>(context as BaseActivity) {
                        override fun onError(code: Int, desc: String?) {
                            super.onError(code, desc)
                        }

                        // On success the state becomes NO and the row is rebound, so the button
                        // changes back to "关注".
                        override fun onSuccess(resp: JsonObject?, desc: String?) {
                            item.followersState = StateBoolean.NO
                            getAdapter()?.notifyItemChanged(position)
                        }

                        override fun showToast(): Boolean {
                            return true
                        }
                    }
                )
        }
    }
}
