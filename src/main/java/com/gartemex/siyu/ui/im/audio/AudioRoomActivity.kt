/*
 * Hosts an audio chat room as one activity that picks a room fragment from the "type" extra of its
 * launching intent and shows it in mContainer under the tag "content". onCreate sets the shared
 * Const.isAudioOpen flag, keeps the screen on, asks for microphone permission and loads the first
 * fragment. onNewIntent reuses the same path for later intents. Back presses go to the current
 * fragment, and onDestroy clears the stored floatRoomID and the audio flags.
 */
package com.gartemex.siyu.ui.im.audio

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.bind
import com.gartemex.siyu.R
import com.gartemex.siyu.net.ChatRoomType
import com.gartemex.siyu.util.Const
import com.netease.nim.uikit.business.session.audio.AudioRecordHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mmkv.MMKV
import splitties.toast.createToast

@Suppress("DEPRECATION", "OverridingDeprecatedMember")
class AudioRoomActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays true until onDestroy resets it, so other code can see that a room screen is open.
        Const.isAudioOpen = true
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.activity_audio_room)
        RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {

        }.bind(this)
        val intent = intent
        changeFragment(intent)

    }

    private fun changeFragment(intent: Intent){
        // Without this extra no room type can be chosen, so the screen shows a short toast and
        // closes instead of reaching the cast below.
        if (!intent.hasExtra("type")){
            createToast("房间信息异常", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val fragment = supportFragmentManager.findFragmentByTag("content")
        // A room fragment already on screen gets closeRoom2 before it is replaced; a fragment of
        // another class is replaced without that call.
        if (fragment != null){
            (fragment as? BaseAudioActivity)?.closeRoom2()
        }
        val type = intent.getSerializableExtra("type") as ChatRoomType
        // Each listed type maps to its own fragment class, and any other value falls back to
        // MakeFriendsRoomActivity.
        val baseAudioActivity = when(type){
            ChatRoomType.FRIEND -> MakeFriendsRoomActivity()
            ChatRoomType.CHAT -> FMRoomActivity()
            ChatRoomType.EMOTION -> EmotionRoomActivity()
            ChatRoomType.SONG -> ChooseSongRoomActivity()
            ChatRoomType.ENTERTAINMENT -> EntertainmentRoomActivity()
            ChatRoomType.MARRY -> MarryRoomActivity()
            ChatRoomType.ARRANGE -> DispatchRoomActivity()
            else -> MakeFriendsRoomActivity()
        }
        // The new fragment receives every intent extra, type included, as its arguments.
        baseAudioActivity.arguments = intent.extras
        // commitAllowingStateLoss lets the swap run from onNewIntent even after state has been
        // saved, but the change can be lost if the activity is restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mContainer, baseAudioActivity, "content")
            .setMaxLifecycle(baseAudioActivity, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        // An intent with isStartHome set to true keeps the current room instead of rebuilding it.
        if(!intent.getBooleanExtra("isStartHome",false)) {
            changeFragment(intent)
        }
    }

    override fun isRegisterCloseBroadReceiver(): Boolean = false

    /**
     * super is not called, so back never finishes the activity here; with no room fragment it does
     * nothing.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("content")
        if (fragment is BaseAudioActivity){
            fragment.onBackPressed()
        }
    }

    override fun onDestroy() {
        MMKV.defaultMMKV().encode("floatRoomID","")
        MMKV.defaultMMKV().encode("floatRoomID","")
        AudioRecordHelper.isRoomVoice = false
        Const.isAudioOpen = false
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


}
