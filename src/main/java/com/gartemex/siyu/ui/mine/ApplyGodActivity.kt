/*
 * Entry screen of the apply flow. One text acts as a toggle through its selected state, and
 * another opens the agreement page in WebViewActivity. Submit starts ChooseSkillActivity for a
 * result. When that screen reports RESULT_OK, this one finishes as well, so the whole flow closes
 * together and the user does not return to this intermediate page.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.WebViewActivity
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.util.fillIntentArguments

class ApplyGodActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_god)
        setTitle("申请大神")

        findViewById<TextView>(R.id.tvProtocol).setOnClickListener {
            // The toggle's state lives only in the view's selected flag, which drives its checked
            // look.
            it.isSelected = !it.isSelected
        }

        findViewById<TextView>(R.id.tvProtocol1).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // The page address is HTML_URL with the string "7" appended, and the title is passed
            // in the same intent.
            fillIntentArguments(intent, arrayOf("url" to Api.HTML_URL + "7",
                    "title" to "思遇大神协议"))
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val intent = Intent(this, ChooseSkillActivity::class.java)
            startActivityForResult(intent, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked; this screen starts only one activity for a result (code
        // 0).
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
