/*
 * Lets the user change their birth date, shows the age and constellation derived from it, and
 * saves both with a PUT to "user/userInfo". The current birthday comes from the "content" long
 * extra, formatted as yyyy-MM-dd, and its age and constellation are shown at start. Picking a date
 * in SelectTimeDialog rejects anyone under 18. A valid pick stores mBirthday, fills age and
 * constellation, and reveals the save button. Saving parses mBirthday back and returns "content"
 * and "show" extras. Pressing back asks for confirmation only if a different date was picked.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.dialog.SelectTimeDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.util.getAgeAndConstellation
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_edit_user_age.*
import splitties.toast.createToast
import java.util.Calendar

class EditUserAgeActivity : TitleActivity() {

    /**
     * These are set only after a valid pick. Both go into the request, and both are joined into
     * the "show" result.
     */
    var age = ""
    var constellation = ""
    /**
     * A missing extra falls back to 0 before it is formatted.
     */
    private val originBirthday by lazy {
        intent.getLongExtra("content", 0).toTime("yyyy-MM-dd")
    }
    /**
     * This stays empty until the dialog gives a valid date, and onBackPressed treats empty as
     * unchanged.
     */
    private var mBirthday = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_age)
        setTitle("出生日期")
        tv_right.text = "保存"
        // The save button stays hidden until a valid pick sets mBirthday, so a save never sends an
        // unset date.
        tv_right.invisible()
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        tv_right.setOnClickListener {
            updateUserInfo()
        }
        tv_age.setOnClickListener {
            showTimeDialog()
        }
        tv_constellation.setOnClickListener {
            showTimeDialog()
        }
        val ageConstellation = originBirthday.getAgeAndConstellation()
        // The code assumes index 0 is the age and index 1 is the constellation, and reads them
        // only when the result is non-empty.
        if (ageConstellation.isNotEmpty()) {
            tv_age1.text = ageConstellation[0]
            tv_constellation1.text = ageConstellation[1]
        }
    }

    private fun showTimeDialog() {
        val dialog = SelectTimeDialog()
        if (originBirthday?.isNotEmpty() == true) {
            // When a current birthday exists, it is passed to the dialog under "date".
            dialog.arguments = bundleOf(
                "date" to originBirthday
            )
        }
        dialog.setDialogListener { p1, p2 ->
            if (p1 == 1) {
                val instance = Calendar.getInstance()
                // The cutoff is the current moment minus 18 years, formatted with the same pattern
                // as the picked date.
                instance.add(Calendar.YEAR, -18)
                val choose = instance.timeInMillis.toTime("yyyy-MM-dd")
                // Both strings are fixed-width yyyy-MM-dd, so string order matches date order. A
                // picked date after the cutoff means the user is under 18, and it is rejected
                // before any state changes.
                if (p2.toString() > choose) {
                    createToast("年龄需年满18周岁", 0).show()
                    return@setDialogListener
                }
                tv_right.visible()
                mBirthday = p2.toString()
                val ageConstellation = mBirthday.getAgeAndConstellation()
                if (ageConstellation.isNotEmpty()) {
                    age = ageConstellation[0]
                    constellation = ageConstellation[1]
                    tv_age1.text = age
                    tv_constellation1.text = constellation
                }
            }
        }
        dialog.show(supportFragmentManager, "time")
    }

    private fun updateUserInfo() {
        showDialog(cancelable = false)
        // The chosen string is parsed back with the same pattern. The parsed value is what gets
        // sent and what is returned as "content".
        val birthday = mBirthday.parserTime("yyyy-MM-dd")
        val map = mapOf(
            "userId" to loginUser(this),
            "birthday" to birthday,
            "constellation" to constellation
        )
        val flowable = Api.get().put("user/userInfo", map.toRequestBody())
        flowable.defaultScheduler().subscribe(object : RespSubscriber<JsonObject>(this, null) {

            override fun showToast(): Boolean {
                return true
            }

            override fun onSuccess(obj: JsonObject?, msg: String) {
                obj as JsonObject
                val intent = Intent()
                intent.putExtra("content", birthday)
                // The display text is age and constellation joined by a slash, in that order.
                intent.putExtra("show", "$age/$constellation")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }

    /**
     * Leaving goes through only when the confirm dialog answers with 1. Any other answer keeps the
     * activity open.
     */
    override fun onBackPressed() {
        // 仅在选择了新日期后询问是否放弃修改
        if (mBirthday.isNotEmpty() && originBirthday != mBirthday) {
            showConfirmDialog { p1, p2 ->
                if (p1 == 1) {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }
}
