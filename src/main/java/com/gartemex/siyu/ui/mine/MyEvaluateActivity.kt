/*
 * Lets the signed-in user rate a finished order on four rating bars, pick tags and write a
 * comment, or view that order's evaluation read-only. The intent's "type" decides the mode and
 * "data" carries the order. In write mode the view model's skill info supplies the tag grid, and
 * submit posts the form. In view mode the bars and text field are locked and the existing
 * evaluation is requested instead. Each request shows a loading overlay that onRequestFinish
 * hides.
 */
package com.gartemex.siyu.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.kt.baselib.activity.TitleActivity
import com.gartemex.siyu.net.response
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.ui.mine.adapter.EvaluateLabelAdapter
import com.gartemex.siyu.ui.mine.bean.EvaluateLabel
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.view_model.SkillDetailVM
import com.gartemex.siyu.util.getOrderTime
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.toRequestBody
import kotlinx.android.synthetic.main.activity_my_evaluate.*
import splitties.toast.toast

class MyEvaluateActivity : TitleActivity() {
    // 0 = writing a new evaluation, any other value = viewing an existing one
    internal val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * The starting intent must carry an OrderBean under "data"; if it does not, the cast throws on
     * first access.
     */
    internal val mOrder by lazy { intent.getSerializableExtra("data") as OrderBean }
    /**
     * Shared by the adapter and submit; each label keeps its own selection flag, and the
     * skill-info observer refills the list.
     */
    internal val mEvaluateLabels = arrayListOf<EvaluateLabel>()
    internal val mAdapter by lazy { EvaluateLabelAdapter(mEvaluateLabels) }
    private val mViewModel: SkillDetailVM by lazy {
        ViewModelProvider(this)[SkillDetailVM::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_evaluate)
        setTitle("我的评价")
        if (type == 0) {
            tv_right.text = "提交"
            tv_right.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            tv_right.setOnClickListener { submit() }
        }
        rvTags.setHasFixedSize(true)
        rvTags.isNestedScrollingEnabled = false
        rvTags.layoutManager = GridLayoutManager(this, 3)
        rvTags.adapter = mAdapter
        // Tags toggle only in write mode; notifyItemChanged redraws just the tapped cell.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (type != 0) return@setOnItemClickListener
            mEvaluateLabels[position].let {
                it.isSelected = !it.isSelected
                mAdapter.notifyItemChanged(position)
            }
        }
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 50, so 12 typed characters read "(12/50)".
                tvCount.text = "(${s?.length}/50)"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Type 2 hides price and time and aligns the name to the image's bottom; only the other
        // types fill these views from the order.
        if (type == 2) {
            (tvName.layoutParams as? RelativeLayout.LayoutParams)?.addRule(
                RelativeLayout.ALIGN_BOTTOM,
                R.id.imageView
            )
            tvPrice.gone()
            tvTime.gone()
        } else {
            imageView.setImageURI(mOrder.skillIcon)
            tvName.text = mOrder.skillName
            tvTime.text = getOrderTime(mOrder.startTime)
            tvPrice.text = "支付${mOrder.orderMoney.format()}币"
        }

        // View mode: indicator bars ignore touches and the text field is disabled, while the
        // overlay stays until the request finishes.
        if (type != 0) {
            rbTotal.setIsIndicator(true)
            rbSkill.setIsIndicator(true)
            rbChat.setIsIndicator(true)
            rbSpeed.setIsIndicator(true)
            etContent.isEnabled = false
            tvCount.gone()
            tvTotalScore.visible()
            tvSkillScore.visible()
            tvChatScore.visible()
            tvSpeedScore.visible()
            flLoading.visible()
            getEvaluateInfo()
        } else {
            flLoading.visible()
            getSkillInfo()
        }

        // Rebuilds the tags from a comma-separated string, so "a,b" gives two labels; a null or
        // empty string leaves the grid empty, and a null value changes nothing.
        mViewModel.mSkillInfo.observe(this, Observer {
            it?.let {
                mEvaluateLabels.clear()
                it.evaluationLables?.let { id ->
                    if (id.isNotEmpty()) {
                        val array = id.split(",")
                        mEvaluateLabels.addAll(array.map { name ->
                            EvaluateLabel(name)
                        })
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun getEvaluateInfo() {
        Api.get()
            .get("play/order/evaluate/${mOrder.showId}")
            .defaultScheduler()
            .response<Any>(this) {
            }
    }

    private fun getSkillInfo() {
        // A missing skill id is sent as an empty string.
        mViewModel.load(this, mOrder.skillId?:"")
    }

    private fun submit() {
        val totalScore = rbTotal.rating
        val skillScore = rbSkill.rating
        val chatScore = rbChat.rating
        val speedScore = rbSpeed.rating
        // Ratings are checked in order, and the first zero one stops submission with its own
        // toast.
        if (totalScore <= 0) {
            toast("请对本次服务打分")
            return
        }
        if (skillScore <= 0) {
            toast("请对本次技术水平打分")
            return
        }
        if (chatScore <= 0) {
            toast("请对本次聊天水平打分")
            return
        }
        if (speedScore <= 0) {
            toast("请对本次响应速度打分")
            return
        }

        val content = etContent.text.toString().trim()
        // Comment text is added only when it is non-empty after trimming.
        val data = mutableMapOf<String, Any>(
            "userId" to loginUser(this),
            "orderId" to (mOrder.showId ?: ""),
            "totalScore" to totalScore,
            "skillScore" to skillScore,
            "responseScore" to speedScore,
            "chatScore" to chatScore
        )
        if (content.isNotEmpty()) data["content"] = content

        // Selected names are joined with a trailing comma, which is then cut off, so selecting A
        // and C sends "A,C". With no tag selected, an empty string is sent, but the key is left
        // out entirely when the list has no tags.
        if (mEvaluateLabels.isNotEmpty()) {
            val sb = StringBuffer()
            mEvaluateLabels.forEach {
                if (it.isSelected) sb.append("${it.name},")
            }
            data["evaluationLables"] = if (sb.toString().contains(","))
                sb.toString().subSequence(0, sb.toString().length - 1) else sb.toString()
        }
        // The activity closes only when the post succeeds.
        showDialog()
        Api.get().post(
            "play/order/evaluate",
            data.toRequestBody()
        ).defaultScheduler().response<Any>(this) {
            finish()
        }
    }

    /**
     * Runs after every request started here, so the overlay from either load path is hidden.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        flLoading.gone()
    }
}
