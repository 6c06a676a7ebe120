/*
 * Shows the about screen with the client version, prefixed with "V". Tapping the version row only
 * shows a fixed toast and checks nothing remotely. The jump row opens this app's store page
 * through a market: URI; if no installed app handles that URI, startActivity throws and the catch
 * shows a toast instead.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.constant.Constant
import com.gartemex.siyu.R
import splitties.toast.createToast

class AboutActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<TextView>(R.id.version).text = "V" + Constant.getClientVersion()
        findViewById<TextView>(R.id.tvVersion).setOnClickListener {
            createToast(this@AboutActivity, "当前已是最新版本", Toast.LENGTH_SHORT)
                    .show()
        }
        findViewById<TextView>(R.id.tvJump).setOnClickListener {
            try {
                // packageName is the running app's own id, so the store page always matches the
                // installed build.
                val uri = Uri.parse("market://details?id=$packageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK starts the store app in its own task rather than stacking it on this
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this@AboutActivity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }
        }
    }
}
