/*
 * Shows the screen titled by the "name" extra; tapping submit simply reports RESULT_OK to the
 * caller and closes, with nothing sent anywhere.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.R

class ApplyGodStateActivity : TitleActivity() {
    private val name by lazy {
        intent.getStringExtra("name")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_god_state)
        setTitle(name)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // No data is attached to the result, so callers only learn that submit was tapped.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
