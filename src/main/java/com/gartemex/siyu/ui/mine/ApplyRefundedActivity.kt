/*
 * Builds a refund request for one order passed in as a serializable "data" extra. The screen shows
 * the order's skill icon, name, unit price and refundable amount. The user picks a reason from
 * RefundedOrderDialog and can add an optional explanation. Submit stays disabled until a reason is
 * picked. After the server accepts the POST, an order message of type 7 is sent, and only inside
 * that message call's completion block is RESULT_OK set and the screen closed.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.format
import cn.kt.baselib.utils.log
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.OrderBean
import com.gartemex.siyu.ui.mine.dialog.RefundedOrderDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.safrSendOrderMsg
import com.gartemex.siyu.util.toRequestBody
import com.facebook.drawee.view.SimpleDraweeView
import splitties.toast.createToast

class ApplyRefundedActivity : TitleActivity() {

    /**
     * Forced cast on first use; onCreate reads it right away, so a missing or wrong-typed extra
     * throws when the screen opens.
     */
    val mOrder by lazy { intent.getSerializableExtra("data") as OrderBean }
    /**
     * Stays empty until the dialog reports a choice; it is sent as "mark".
     */
    var mReason = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_refunded)
        setTitle("退款")
        findViewById<LinearLayout>(R.id.llReason).setOnClickListener {
            val dailog = RefundedOrderDialog()
            // Only type 1 counts as a chosen reason and enables submit; any other type changes
            // nothing.
            dailog.setDialogListener { type, content ->
                if (type == 1) {
                    findViewById<TextView>(R.id.tvReason).text = content
                    findViewById<TextView>(R.id.tvSubmit).isEnabled = true
                    mReason = content.toString()
                }
            }
            dailog.show(supportFragmentManager, "refunded")
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { submit() }

        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Counter text is rebuilt after every edit: 12 typed characters show "(12/50)".
                findViewById<TextView>(R.id.tvCount).text = "(${p0?.length}/50)"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })


        findViewById<SimpleDraweeView>(R.id.ivIcon).setImageURI(mOrder.skillIcon)
        findViewById<TextView>(R.id.tvSkillName).text = mOrder.skillName
        // Price line is the formatted money, then "币/", then the charging type's value; a null
        // charging type prints "null" there.
        findViewById<TextView>(R.id.tvSkillPrice).text = "${format(mOrder.money)}币/${mOrder.chargingType?.value}"
        findViewById<TextView>(R.id.tvMoney).text = "${format(mOrder.refundMoney)}币"
        // Submit starts disabled; only the dialog listener above turns it on, so submit cannot be
        // reached without a reason.
        findViewById<TextView>(R.id.tvSubmit).isEnabled = false
    }


    private fun submit() {
        val content = findViewById<EditText>(R.id.etContent).text.toString().trim()

        // A missing showId is sent as an empty string rather than null.
        val params = mutableMapOf("userId" to loginUser(this),
                "orderId" to (mOrder.showId ?: ""),
                "mark" to mReason
        )
        // The explanation is optional and is added to the body only when the trimmed text is
        // non-empty.
        if (content.isNotEmpty()) {
            params.put("explain", content)
        }

        showDialog("提交中...")
        Api.get().post("play/soDispute/apply", params.toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<OrderBean>(this, null) {
                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onError(error: Int, msg: String?) {
                        super.onError(error, msg)
                    }

                    override fun onSuccess(t: OrderBean?, msg: String) {
                        createToast(this@ApplyRefundedActivity, "退款申请已提交", Toast.LENGTH_SHORT).show()
                        this@ApplyRefundedActivity.log("renyu mOrder.showId = ${mOrder.showId}")
                        // Closing is deferred to this completion block, so the caller gets
                        // RESULT_OK only after the order message step calls back; the same showId
                        // fallback to an empty string applies here.
                        safrSendOrderMsg(this@ApplyRefundedActivity, mOrder.showId ?: "", "", "", 7, "") {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                })
    }
}
