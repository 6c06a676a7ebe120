/*
 * Lets the user switch video autoplay on or off, stored as the boolean "autoPlay" in the default
 * MMKV instance. Each radio button writes its value only when it becomes checked.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.RadioButton
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R
import com.tencent.mmkv.MMKV

class VideoAutoPlayActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_auto_play)
        setTitle("视频自动播放")

        findViewById<RadioButton>(R.id.rbAuto).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked){
                MMKV.defaultMMKV().encode("autoPlay",true)
            }
        }

        findViewById<RadioButton>(R.id.rbClose).setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked){
                MMKV.defaultMMKV().encode("autoPlay",false)
            }
        }
            // An unset key reads as true. The listeners are already attached, so checking a button
            // here writes the same value back.
            MMKV.defaultMMKV().decodeBool("autoPlay",true).apply {
                findViewById<RadioButton>(R.id.rbAuto).isChecked=this
                findViewById<RadioButton>(R.id.rbClose).isChecked=!this
            }
    }
}
