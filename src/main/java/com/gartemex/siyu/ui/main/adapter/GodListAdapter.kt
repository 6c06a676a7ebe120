/*
 * Binds a user row with rating, order count, city, price and a voice-intro button that plays the
 * user's clip through the shared NormalAudioControl singleton. The clip length comes from
 * item.voiceLength when it is known. Otherwise it is measured with getVoiceDuration and cached
 * back into the item. The button's tag holds the bound voiceUrl, and each playback callback checks
 * it, so playback events touch the view only while it still shows that clip.
 */
package com.gartemex.siyu.ui.main.adapter

import android.graphics.drawable.AnimationDrawable
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.kt.baselib.utils.format
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.audioplay.NormalAudioControl
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.IMState
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.util.getVoiceDuration
import com.gartemex.siyu.util.reset
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl
import com.netease.nim.uikit.common.media.audioplayer.Playable

class GodListAdapter(mData: ArrayList<UserBean>) :
    BaseAdapter<UserBean>(R.layout.item_list_god_info, mData) {


    /**
     * Each newly created holder binds the singleton player to the hosting activity's lifecycle
     * when the context is an AppCompatActivity; other contexts skip the binding.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val context = context
        if (context is AppCompatActivity) {
            val instance = NormalAudioControl.getInstance()
            instance.bindLifeCycle(context.lifecycle)
        }
    }
    override fun convert(holder: BaseViewHolder, item: UserBean) {
        holder.setImageUri(R.id.img_avatar, item.avatar)
            .setText(R.id.tvName,item.nickName)
            .setText(R.id.tvLevel,item.gradeValue.toString())
            .setText(R.id.tvJdNumber,"评分:"+item.totalScore.format()+"　接单量:"+item.orderTotal)
            .setText(R.id.tvIsOn,item.imState?.value).setSelected(R.id.tvIsOn, item.imState != IMState.ON_LINE)
            .setText(R.id.tvCity, item.loginAddress)
            .setVisible(R.id.tvAudio,!item.voiceUrl.isNullOrEmpty())
            .setText(R.id.tvPrice,"${item.money.format()}币/${item.chargingType?.value}")
            // Lengths are stored in milliseconds and shown as whole seconds, e.g. 15300 becomes
            // 15".
            if((item.voiceLength?: 0) > 0){
                holder.setText(R.id.tvAudio,"${(item.voiceLength?: 0)/1000}\"")
            } else {
                // The duration is measured asynchronously; the result is written to the view and
                // cached into item.voiceLength, so later binds skip the measurement.
                getVoiceDuration(item.voiceUrl,holder.getView(R.id.tvAudio)){
                        view, duration -> (view as TextView).text = "${duration/1000}\""
                    item.voiceLength = duration
                }
            }

        val tvAudio = holder.getView<TextView>(R.id.tvAudio)
        // Rebinding the holder overwrites this tag, and the callbacks below compare against it
        // before touching the view.
        tvAudio.tag = item.voiceUrl
        tvAudio.setOnClickListener {
            // Playback starts after a 300 ms delay through the shared controller.
            NormalAudioControl.getInstance().startPlayAudioDelay(300, item.voiceUrl,object :
                BaseAudioControl.AudioControlListener {
                override fun onAudioControllerReady(playable: Playable?) {
                    if (tvAudio.tag != null && tvAudio.tag.toString() == item.voiceUrl) {
                        // Only the left compound drawable is animated, and only when it is an
                        // AnimationDrawable.
                        if (tvAudio.compoundDrawables.isNotEmpty() && tvAudio.compoundDrawables[0] is AnimationDrawable) {
                            val frameAnim = tvAudio.compoundDrawables[0] as AnimationDrawable
                            frameAnim.start()
                        }
                    }
                }

                override fun onEndPlay(playable: Playable?) {
                    if (tvAudio.tag != null && tvAudio.tag.toString() == item.voiceUrl) {
                        // Replaces the elapsed time shown during playback with the total length
                        // again, then resets the frame animation.
                        tvAudio.text = "${(item.voiceLength?: 0)/1000}\""
                        if (tvAudio.compoundDrawables.isNotEmpty() && tvAudio.compoundDrawables[0] is AnimationDrawable) {
                            val frameAnim = tvAudio.compoundDrawables[0] as AnimationDrawable
                            reset(frameAnim)
                        }
                    }
                }

                override fun updatePlayingProgress(playable: Playable?, curPosition: Long) {
                    if (tvAudio.tag != null && tvAudio.tag.toString() == item.voiceUrl) {
                        // Shows elapsed whole seconds, e.g. 4200 ms becomes 4".
                        tvAudio.text = "${curPosition/1000}\""
                    }
                }

            })
        }
    }



}
