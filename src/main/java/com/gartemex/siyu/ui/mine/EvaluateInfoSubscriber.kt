/*
 * Fills MyEvaluateActivity with one evaluation that arrives as a JsonObject. It sets the selected
 * label chips, four ratings with matching score text and the comment, and in the type 2 case it
 * also sets the rater's avatar and name. Everything is written through the activity's fields and
 * findViewById, so the activity's views and adapter must exist before onSuccess runs.
 */
package com.gartemex.siyu.ui.mine

import android.widget.EditText
import android.widget.TextView

import cn.kt.baselib.net.RequestHelper
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.optFloat
import cn.kt.baselib.utils.optString

import com.gartemex.siyu.R
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.EvaluateLabel
import com.gartemex.siyu.view.ratingbar.ZMRatingBar
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject

import java.lang.reflect.Type

class EvaluateInfoSubscriber(private val errorToast: Boolean, private val helper: RequestHelper, private val type: Type, baseHelper: RequestHelper, baseType: Type, private val activity: MyEvaluateActivity) : RespSubscriber<Any>(baseHelper, baseType) {
    override fun onSuccess(data: Any?, message: String?) {
        (data as JsonObject?)?.let {
            val avatar = it.optString("avatar")
            val nickName = it.optString("userNickName")
            val content = it.optString("content")
            val totalScore = it.optFloat("totalScore")
            val skillScore = it.optFloat("skillScore")
            val chatScore = it.optFloat("chatScore")
            val responseScore = it.optFloat("responseScore")
            val labels = it.optString("evaluationLables")
            with(activity){
                // The list is cleared before it is refilled, so repeated responses don't stack
                // labels. The empty check keeps an empty string from splitting into one blank
                // label. A value of "a,b" becomes two labels, and both are marked selected.
                mEvaluateLabels.clear()
                if (labels.isNullOrEmpty().not()){
                    val split = labels.split(",")
                    mEvaluateLabels.addAll(split.map { s-> EvaluateLabel(s).also {
                            el->el.isSelected=true
                    } })
                }
                mAdapter.notifyDataSetChanged()
                // The heading, avatar and nickname are set only when type equals 2; otherwise
                // those views keep their layout contents.
                if (type==2) {
                    findViewById<TextView>(R.id.tvTips).text = "用户对您的评价"
                    findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(avatar)
                    findViewById<TextView>(R.id.tvName).text = nickName
                }
                findViewById<EditText>(R.id.etContent).setText(content)
                findViewById<ZMRatingBar>(R.id.rbTotal).rating = totalScore
                findViewById<ZMRatingBar>(R.id.rbSkill).rating = skillScore
                findViewById<ZMRatingBar>(R.id.rbChat).rating = chatScore
                findViewById<ZMRatingBar>(R.id.rbSpeed).rating = responseScore
                // In DecimalFormat notation, '##.0#' keeps one required decimal and one optional
                // decimal, so 4 would read 4.0 and 4.567 would read 4.57.
                findViewById<TextView>(R.id.tvTotalScore).text = format(totalScore, "##.0#")
                findViewById<TextView>(R.id.tvSkillScore).text = format(skillScore, "##.0#")
                findViewById<TextView>(R.id.tvSpeedScore).text = format(responseScore, "##.0#")
                findViewById<TextView>(R.id.tvChatScore).text = format(chatScore, "##.0#")
            }
        }
    }

    /**
     * Gives the base subscriber the errorToast flag passed at construction.
     */
    override fun showToast(): Boolean {
        return errorToast
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
    }
}
