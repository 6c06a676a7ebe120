/*
 * Records a short voice clip, plays it or the existing one, and either uploads it or deletes the
 * existing one on the server. When the intent carries a "url", the playback panel opens and shows
 * that clip's length; otherwise the record panel opens. Touches on the record button go to
 * AudioRecordHelper, and its finish callback stores the file and switches to the playback panel.
 * The voiceFile field is the shared state: when it is non-null it enables save, makes back ask for
 * confirmation, and marks the file for deletion when the activity is destroyed.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.visible

import com.gartemex.siyu.R
import com.gartemex.siyu.audioplay.NormalAudioControl
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.MediaType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.getVoiceDuration
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.reset
import com.gartemex.siyu.util.showConfirmDialog
import com.netease.nim.uikit.business.session.audio.AudioRecordHelper
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl
import com.netease.nim.uikit.common.media.audioplayer.Playable
import com.netease.nimlib.sdk.media.record.RecordType

import com.google.gson.JsonElement

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_user_voice.*

import splitties.toast.toast

class EditUserVoiceActivity : TitleActivity() {

    /**
     * A null or empty value means there is no existing voice, which selects the record panel at
     * startup and the local-discard branch when deleting.
     */
    private val originUrl by lazy {
        intent.getStringExtra("url")
    }
    /**
     * Created lazily on the first touch; the limits 3 and 15 match the "3-15s" hint text set in
     * tv_record_state.
     */
    private val mRecordHelper by lazy {
        AudioRecordHelper(this,this).apply {
            setRecordMin(3)
            setRecordMax(15)
        }
    }

    /**
     * A shared singleton bound to this activity's lifecycle.
     */
    private val audioControl by lazy {
        NormalAudioControl.getInstance().apply {
            bindLifeCycle(lifecycle)
        }
    }
    /**
     * Index 0 of compoundDrawables is the left drawable; if it is not an AnimationDrawable this is
     * null and the start and reset calls are skipped.
     */
    private val animDrawable by lazy {
        findViewById<TextView>(R.id.tv_voice).compoundDrawables.takeIf { it.isNotEmpty() }?.let {
            it[0] as? AnimationDrawable
        }
    }

    /**
     * Treated as milliseconds and shown as whole seconds, so 7800 displays as 7''.
     */
    private var fileLength = 0L
    /**
     * Non-null only while a new, unsaved recording exists on disk.
     */
    private var voiceFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_voice)
        title = "声音展示"
        tv_left.setOnClickListener {
            onBackPressed()
        }
        tv_right.text = "保存"
        tv_right.setTextColor(ContextCompat.getColor(this,R.color.colorAccent))
        tv_right.setOnClickListener {
            // Saving needs a new recording; with only the original clip it just shows a toast.
            voiceFile?.let { update() }?: toast("请先录制声音")
        }

        // Returns the helper's result, so the helper decides whether the touch is consumed.
        findViewById<ImageView>(R.id.tv_touch_view).setOnTouchListener { _, event ->
            mRecordHelper.handleTouchEvent(event)
        }
        findViewById<TextView>(R.id.tv_voice).setOnClickListener {
            // Plays the new recording if there is one, otherwise the original URL.
            audioControl.startPlayAudioDelay(300,voiceFile?.absolutePath?:originUrl,object :BaseAudioControl.AudioControlListener{
                override fun onAudioControllerReady(playable: Playable) {
                    animDrawable?.start()
                }

                override fun onEndPlay(playable: Playable) {
                    animDrawable?.reset()
                    tv_voice.text = "${fileLength / 1000}''"
                }

                override fun updatePlayingProgress(playable: Playable, curPosition: Long) {
                    log("----------updatePlayingProgress----->$curPosition")
                    // curPosition is divided the same way, so 4500 shows as 4".
                    tv_voice.text = "${curPosition / 1000}\""
                }
            })
        }
        findViewById<ImageView>(R.id.tv_close).setOnClickListener {
            showConfirmDialog("确认要删除当前声音？删除不可恢复。","确定") { which, _ ->
                if (which == 1) {
                    // The server delete runs only when there is an original and no new recording;
                    // if both exist, only the local recording is discarded and the record panel
                    // returns.
                    if (voiceFile == null && !originUrl.isNullOrEmpty()) deleteSource() else changeToRecordUI()
                }
            }
        }


        mRecordHelper.setListener(object : AudioRecordHelper.OnRecordListener{
            override fun onStartRecord() {
                ivRecordAnim.visible()
                setAnim()
                tv_record_state.text = "0\""
            }

            override fun onTimeUpdate(time: Int) {
                tv_record_state.text = "${time}\""
            }

            override fun onRecordCancel() {
                // Clearing the animation before hiding stops the endless rotation started in
                // setAnim.
                ivRecordAnim.setAnimation(null)
                ivRecordAnim.invisible()
                tv_record_state.text = "按住说话3-15s"
            }

            override fun onRecordFinish(audioFile: File, duration: Long, recordType: RecordType) {
                ivRecordAnim.setAnimation(null)
                ivRecordAnim.invisible()
                // Storing the file here is what enables save and the back confirmation.
                voiceFile = audioFile
                fl_record.gone()
                rl_info.visible()
                fileLength = duration
                tv_voice.text = "${fileLength / 1000}''"
            }

            override fun handleActionUp(event: MotionEvent?): Boolean {
                return false
            }

            override fun onMove(event: MotionEvent?) {
            }

        })
        if (originUrl.isNullOrEmpty()) {
            fl_record.visible()
            rl_info.gone()
        }else {
            // Sets fileLength from the original clip, so the label can be restored when playback
            // ends.
            getVoiceDuration(originUrl, tv_voice, block = {
                    _, i ->
                fileLength = i.toLong()
                tv_voice.text = "${fileLength / 1000}\""
            })
            fl_record.gone()
            rl_info.visible()
        }

    }

    private fun changeToRecordUI() {
        fl_record.visible()
        rl_info.gone()
        tv_record_state.text = "按住说话3-15s"
        // The recorded file is deleted from disk right away. Clearing voiceFile makes save and
        // back act as if nothing was recorded.
        voiceFile?.delete()
        voiceFile = null
    }



    /**
     * Uploads the new recording along with originUrl; the !! relies on the save click only calling
     * this when voiceFile is set.
     */
    private fun update() {
        showDialog(canCancel = false).apply {
            Api.updateUserResource(MediaType.VOICE, voiceFile?.absolutePath!!, originUrl)
                .defaultScheduler().subscribe(object :
                    RespSubscriber<JsonElement>(this@EditUserVoiceActivity, null) {
                    override fun onSuccess(data: JsonElement?, message: String?) {
                        // On success the caller gets RESULT_OK, and onDestroy then removes the
                        // uploaded local file.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // Returning true lets the base subscriber show the error message as a toast.
                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, s: String?) {
                        super.onError(code, s)
                    }
                })
        }
    }

    /**
     * Rotates the indicator once every 2000 ms about its centre, repeating until a record callback
     * clears it.
     */
    private fun setAnim(){
        val animation =  RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        val lin =  LinearInterpolator();
        animation.interpolator = lin;
        animation.duration=2000;//设置动画持续时间
        animation.repeatCount = Animation.INFINITE;//设置重复次数
        animation.fillAfter = false;//动画执行完后是否停留在执行完的状态
        animation.setStartOffset(10);//执行前的等待时间
        ivRecordAnim.setAnimation(animation);
    }

    private fun deleteSource(){
        // The server record is addressed by the "id" extra together with the logged-in user.
        val id = intent.getStringExtra("id")
        showDialog(canCancel = false)
        Api.get().delete("user/userInfoApply/media/${loginUser(this)}/$id")
            .defaultScheduler().subscribe(object :
                RespSubscriber<JsonElement>(this@EditUserVoiceActivity, null) {
                override fun onSuccess(data: JsonElement?, message: String?) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun showToast(): Boolean = true

                override fun onError(code: Int, s: String?) {
                    super.onError(code, s)
                }
            })
    }

    override fun onBackPressed() {
        // Only an unsaved recording triggers the confirmation, and the exit happens only when
        // which equals 1.
        if (voiceFile!=null) {
           showConfirmDialog { which, _ ->
               if (which == 1) {
                   super.onBackPressed()
               }
           }
        }else {
            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        // Any local recording, saved or not, is deleted here; exceptions are swallowed so
        // super.onDestroy still runs.
        try {
            voiceFile?.delete()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
}
