/*
 * Lets the user create or edit one shipping address and send it to the server. Every input writes
 * into the single mAddress bean: the text fields through debounced change streams, the area
 * through SelectAreaDialog, and the default flag through a toggled TextView. The save button
 * copies the fields once more and passes the bean through check(). It then calls update() when the
 * intent's type is 1 and add() otherwise. Both requests close the screen with RESULT_OK on
 * success, and pressing back asks for confirmation first.
 */
package com.gartemex.siyu.ui.store.activity

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.isValidPhone
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.store.bean.AddressBean
import com.gartemex.siyu.ui.store.dialog.SelectAreaDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.showConfirmDialog
import com.google.gson.JsonObject
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import com.xw.repo.XEditText
import java.util.concurrent.TimeUnit
import splitties.toast.createToast

class AddAddressActivity : TitleActivity() {

    /**
     * Type 1 means edit mode, which sets the title, the PUT request and the initial refreshUI().
     * Any other value, including the default 0 when the extra is missing, means add.
     */
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }

    /**
     * Defaults to true when the extra is absent; false locks the default toggle on.
     */
    private val canDefault by lazy {
        intent.getBooleanExtra("canDefault", true)
    }

    /**
     * Built on first use: the bean passed as data in edit mode, otherwise a new AddressBean whose
     * userId comes from loginUser(). All handlers below change this one instance, so the request
     * body holds whichever write happened last.
     */
    private val mAddress by lazy {
        (intent.getSerializableExtra("data") as? AddressBean)
            ?: AddressBean().also {
                it.userId = it.loginUser()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_address)

        setTitle(if (type == 1) "编辑收货地址" else "添加收货地址")
        tv_right.text = "保存"
        tv_right.setOnClickListener {
            mAddress.takeName = findViewById<XEditText>(R.id.etName).text.toString()
            mAddress.phone = findViewById<EditText>(R.id.etPhone).text.toString()
            mAddress.address = findViewById<XEditText>(R.id.etDetail).text.toString()
            // check() runs the lambda only when every field passes; otherwise it has already shown
            // a toast and nothing is sent.
            check {
                if (type == 1)
                    update()
                else
                    add()
            }
        }

        // skipInitialValue stops the empty field from overwriting a loaded address at subscribe
        // time. Because of the debounce, mAddress lags the last keystroke by 300 ms, so the save
        // click copies the views into mAddress before check() reads it.
        findViewById<XEditText>(R.id.etName)
            .afterTextChangeEvents()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                mAddress.takeName = it.editable.toString()
            }
            .bind(this)

        findViewById<EditText>(R.id.etPhone)
            .afterTextChangeEvents()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                mAddress.phone = it.editable.toString()
            }
            .bind(this)

        findViewById<XEditText>(R.id.etDetail)
            .afterTextChangeEvents()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .defaultScheduler()
            .subscribe {
                mAddress.address = it.editable.toString()
            }
            .bind(this)

        findViewById<TextView>(R.id.tvArea1)
            .setOnClickListener {
                SelectAreaDialog().apply {
                    // The lambda's type hides the activity's type. Only a callback with type 1
                    // applies data, writing the same string to the label and to mAddress.area.
                    setDialogListener { type, data ->
                        if (type == 1) {
                            findViewById<TextView>(R.id.tvArea1).apply {
                                text = data
                                mAddress.area = data
                            }
                        }
                    }
                }.show(supportFragmentManager, "city")
            }

        findViewById<TextView>(R.id.tvDefault)
            .setOnClickListener {
                // The view's selected state drives the flag: each tap flips it and maps it to
                // StateBoolean.YES or NO, so two taps restore the starting value.
                it.isSelected = !it.isSelected
                mAddress.state = if (it.isSelected) StateBoolean.YES else StateBoolean.NO
            }

        // This runs before refreshUI(), so in edit mode refreshUI() reads a state already forced
        // to YES and keeps the toggle selected. The disabled view ignores taps.
        if (!canDefault) {
            findViewById<TextView>(R.id.tvDefault).apply {
                isEnabled = false
                isSelected = true
                mAddress.state = StateBoolean.YES
            }
        }

        if (type == 1) {
            refreshUI()
        }
    }

    /**
     * Pushes the loaded bean into the views. setText fires the change streams, but 300 ms later
     * they only store the same values back.
     */
    private fun refreshUI() {
        findViewById<XEditText>(R.id.etName)
            .setText(mAddress.takeName)
        findViewById<EditText>(R.id.etPhone)
            .setText(mAddress.phone)
        findViewById<XEditText>(R.id.etDetail)
            .setText(mAddress.address)
        findViewById<TextView>(R.id.tvArea1)
            .apply {
                text = mAddress.area
            }
        findViewById<TextView>(R.id.tvDefault)
            .apply {
                isSelected = mAddress.state == StateBoolean.YES
            }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: name, phone present,
     * phone format, area, detail. An empty phone is caught before isValidPhone runs, so that check
     * never sees null or empty input. For example, a bean with a name but no phone shows only the
     * phone prompt.
     */
    private fun check(block: () -> Unit) {
        if (mAddress.takeName.isNullOrEmpty()) {
            createToast("请输入收货人姓名", Toast.LENGTH_SHORT).show()
            return
        }
        if (mAddress.phone.isNullOrEmpty()) {
            createToast("请输入联系电话", Toast.LENGTH_SHORT).show()
            return
        }
        if (!isValidPhone(mAddress.phone)) {
            createToast("请输入正确的联系电话", Toast.LENGTH_SHORT).show()
            return
        }
        if (mAddress.area.isNullOrEmpty()) {
            createToast("请选择所在地区", Toast.LENGTH_SHORT).show()
            return
        }
        if (mAddress.address.isNullOrEmpty()) {
            createToast("请输入详细地址", Toast.LENGTH_SHORT).show()
            return
        }

        block()
    }

    /**
     * Shows the progress dialog, then POSTs the bean. On success it returns RESULT_OK to the
     * caller and closes; errors go to RespSubscriber's own onError.
     */
    private fun add() {
        showDialog()
        Api.get()
            .post("user/userAddress", mAddress.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: JsonObject, msg: String?) {
                    createToast("添加成功", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * Same flow as add() on the same path, but with PUT and a different success toast.
     */
    private fun update() {
        showDialog()
        Api.get()
            .put("user/userAddress", mAddress.toRequestBody())
            .defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: JsonObject, msg: String?) {
                    createToast("修改成功", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
    }

    /**
     * Leaving goes through a confirmation dialog. Only a callback with type 1 calls super and
     * closes the screen; any other answer keeps the form open.
     */
    override fun onBackPressed() {
        showConfirmDialog("是否退出编辑", "放弃", "取消") { type, data ->
            if (type == 1) {
                super.onBackPressed()
            }
        }
    }
}
