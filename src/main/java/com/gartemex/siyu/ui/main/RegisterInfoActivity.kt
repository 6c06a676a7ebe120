/*
 * Collects a new user's profile into the RegisterUserBean passed in the intent, then registers it
 * with the server. Views write straight into the bean as the user edits them, and submit reads the
 * bean. The avatar comes from two screens in turn: a photo picker, then a crop step. submit checks
 * the fields locally, then runs one Rx chain: it checks the nickname, uploads the avatar if it is
 * local, and posts the registration. On success it saves the login, opens the next screen and
 * finishes with RESULT_OK.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.os.bundleOf

import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.log
import cn.kt.baselib.utils.parserTime
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.view.LengthEditText

import com.gartemex.siyu.R
import com.gartemex.siyu.bean.Resp
import com.gartemex.siyu.dialog.SelectTimeDialog
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ApiException
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.Gender
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.bean.RegisterUserBean
import com.gartemex.siyu.util.cropImage
import com.gartemex.siyu.util.saveLoginInfo
import com.gartemex.siyu.util.startActivity
import com.gartemex.siyu.util.startActivityForResult
import com.example.liv_common_renyu.listener.CustomClickListener
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import io.reactivex.Flowable

import java.io.File
import java.util.Calendar

import splitties.toast.toast

class RegisterInfoActivity : BaseActivity() {
    /**
     * The listeners below change this one instance, and submit reads it, so it holds the form
     * state. The cast throws if the extra is absent.
     */
    private val registerBean by lazy { this.intent.getSerializableExtra("data") as RegisterUserBean }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        findViewById<SimpleDraweeView>(R.id.avatar).setOnClickListener {
            // Request code 0 is the picker. Its result is passed on to the crop step, which uses
            // request code 1.
            startActivityForResult<SelectPhotoDialog>(0)
        }

        findViewById<TextView>(R.id.tvBack).setOnClickListener { onBackPressed() }

        findViewById<LengthEditText>(R.id.etNick).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The nickname is stored trimmed, so a name made only of spaces fails the empty
                // check in submit.
                registerBean.nickName = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<RadioButton>(R.id.rbMale).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) registerBean.gender = Gender.MALE
        }
        findViewById<RadioButton>(R.id.rbFemale).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) registerBean.gender = Gender.FEMALE
        }
        findViewById<TextView>(R.id.tvBirthday).setOnClickListener {
            showBirthDayDialog()
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(object : CustomClickListener() {
            override fun onSingleClick() {
                submit()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or crops leave the current avatar unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 0 && data != null) {
            cropImage(1, data.getStringExtra(SelectPhotoDialog.PATH))
        } else if (requestCode == 1 && data != null) {
            val filePath = data.getStringExtra("data")
            // A crop result is a local path. submit later tells it apart from a remote avatar by
            // the "http" prefix.
            registerBean.avatar = filePath ?: ""
            findViewById<SimpleDraweeView>(R.id.avatar).setImageURI("file://$filePath")
        }
    }


    private fun showBirthDayDialog() {
        val dialog = SelectTimeDialog()
        val end = Calendar.getInstance()
        // max is today minus 18 years and min is today minus 80 years, so the dialog offers
        // birthdays only in that range.
        end.add(Calendar.YEAR, -18)
        val max = end.timeInMillis
        val start = Calendar.getInstance()
        start.add(Calendar.YEAR, -80)
        val min = start.timeInMillis
        // Creates the arguments bundle if there is none, otherwise writes the limits into the
        // existing one.
        if (dialog.arguments == null) dialog.arguments = bundleOf("max" to max, "min" to min)
        else {
            dialog.arguments?.putLong("max", max)
            dialog.arguments?.putLong("min", min)
        }
        dialog.setDialogListener { type, content ->
            if (type == 1) {
                val end = Calendar.getInstance()
                end.add(Calendar.YEAR, -18)
                val endTime = end.timeInMillis.toTime("yyyy-MM-dd")
                // Zero-padded yyyy-MM-dd strings sort in date order, so a string greater than the
                // cutoff means the user is under 18.
                if (content.toString() > endTime) {
                    toast("注册用户需年满18周岁")
                    return@setDialogListener
                }
                // Stored as parsed time. submit treats 0 as "not chosen".
                registerBean.birthday = content.parserTime("yyyy-MM-dd")
                findViewById<TextView>(R.id.tvBirthday).text = content.toString()
            }
        }
        dialog.show(supportFragmentManager, "time")
    }

    private fun submit() {
        // The checks run in a fixed order: avatar, nickname, birthday, gender. Only the first
        // failing one shows a toast before returning.
        if (registerBean.avatar.isEmpty()) {
            toast("请上传头像!")
            return
        }
        if (registerBean.nickName.isEmpty()) {
            toast("请输入昵称")
            return
        }
        if (registerBean.birthday == 0L) {
            toast("请选择生日")
            return
        }
        if (registerBean.gender == null) {
            toast("请选择性别")
            return
        }

        showDialog()
        // Check the nickname, upload a local avatar if needed, then register
        Api.get().get("user/user/checkNickName", mapOf("nickName" to registerBean.nickName)).ioScheduler()
            .flatMap {
                // use closes the response body after Gson reads it as Resp<JsonObject>.
                val resp = it.use { body -> Gson().fromJson<Resp<JsonObject>>(body.charStream(), object : TypeToken<Resp<JsonObject>>() {}.type) }
                log(resp)
                if (resp.isSuccess()) {
                    // An avatar already starting with "http" passes through unchanged. A local
                    // file is uploaded, and the emitted value replaces the avatar in the next
                    // step.
                    if (registerBean.avatar.startsWith("http")) {
                        Flowable.just(registerBean.avatar)
                    } else {
                        FileUpload.uploadImage(File(registerBean.avatar)).ioScheduler()
                    }
                } else {
                    // A rejected nickname becomes an ApiException with the server code and
                    // message. That skips the upload and the registration and ends in onError.
                    Flowable.error(ApiException(resp.code, resp.msg))
                }
            }.flatMap {
                registerBean.avatar = it
                // The avatar is reassigned first so that toRequestBody carries the final avatar
                // value.
                Api.get().post("user/user/loginAndRegist", registerBean.toRequestBody()).ioScheduler()
            }.defaultScheduler()
            .subscribe(object : RespSubscriber<JsonObject>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                // It fetches IM info, saves the login from the response, opens
                // UsuallyPlayGamesActivity, then returns RESULT_OK to the caller before finishing.
                override fun onSuccess(t: JsonObject?, msg: String?) {
                    Api.getUserIMInfoFromServer {  }
                    saveLoginInfo(t)
                    startActivity<UsuallyPlayGamesActivity>()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(code: Int, error: String?) {
                    super.onError(code, error)
                }
            })

    }

}
