/*
 * Collects a real name, an ID number and front and back ID photos, checks them, uploads the photos
 * and posts the application. Photo paths come back from SelectPhotoDialog through onActivityResult
 * into cardFront and cardBack. submit later reads these fields and overwrites them with the upload
 * results. The "type" extra sets the tip texts and what happens after a successful post: type 1
 * just finishes, while any other type forwards a SkillBean to SkillAuthActivity.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.ui.mine.dialog.AuthFQDialog
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.tintDrawable
import com.gartemex.siyu.util.toRequestBody
import com.gartemex.siyu.util.IDCardUtil
import com.google.gson.JsonObject
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_identity_auth.*
import splitties.toast.createToast

class IdentityAuthActivity:TitleActivity(){
    /**
     * Read from the launching intent; 1 selects the direct verification flow, and every other
     * value selects the skill-application flow.
     */
    val type by lazy { intent.getIntExtra("type",0) }
    private val notice by lazy { intent.getBooleanExtra("notice",false) }
    /**
     * Holds the local path from the picker until submit replaces it with the upload result; empty
     * means no photo has been picked yet.
     */
    private var cardFront=""
    private var cardBack=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_auth)
        title="身份认证"
        title_layout.gone()
        // This line alone decides visibility: the title bar shows only when the "notice" extra is
        // true.
        if (!notice)title_layout.gone() else title_layout.visible()
        if (type==1){
            tvTipsTop.text="姓名和证件照号码必须为本人，身份认证绑定后无法进行修改"
            tvSubmit.text="立即认证"
        }else{
            tvTipsTop.text="申请大神需本人实名认证，用于提现"
            tvSubmit.text="下一步"
        }
        tv_right.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_fq_white,0)
        tv_right.compoundDrawables[2].tintDrawable(R.color.color_33)
        tv_right.setOnClickListener {
            showFQDialog()
        }
        out.setOnClickListener {
            out?.let { hideSoftKeyboard(it) }
        }
        ivCardFront.setOnClickListener {
            // Request code 0 marks the front photo and 1 the back photo in onActivityResult.
            startActivityForResult<SelectPhotoDialog>(0)
        }
        ivCardBack.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(1)
        }
        tvSubmit.setOnClickListener { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so a photo chosen earlier stays in place.
        if (resultCode== Activity.RESULT_OK){
            if (requestCode==0&&data!=null){
                cardFront=data.getStringExtra(SelectPhotoDialog.PATH)?:""
                ivCardFront.setImageURI("file://$cardFront")
            }else if (requestCode==1&&data!=null){
                cardBack=data.getStringExtra(SelectPhotoDialog.PATH)?:""
                ivCardBack.setImageURI("file://$cardBack")
            }else if(requestCode==5){
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun showFQDialog() {
        AuthFQDialog().show(supportFragmentManager, "dialog")
    }

    private fun submit() {
        val name = etName.text.toString().trim()
        if (name.isEmpty()) {
            createToast("请输入真实姓名").show()
            return
        }

        val idCard = etIdCard.text.toString().trim()
        if (idCard.isEmpty()) {
            createToast("请输入身份证号").show()
            return
        }

        // Only lengths 15 and 18 reach IDCardUtil; a 17-character number stops here with a toast.
        if (idCard.length != 15 && idCard.length != 18) {
            createToast("请输入正确的身份证号").show()
            return
        }
        // A null or empty result means the number passed, and any other string becomes the toast
        // text.
        val error=IDCardUtil.validateIDNum(idCard.toUpperCase())

        if (!error.isNullOrEmpty()) {
            createToast(error).show()
            return
        }
        if (cardFront.isEmpty()) {
            createToast("请上传身份证正面").show()
            return
        }

        if (cardBack.isEmpty()) {
            createToast("请上传身份证背面").show()
            return
        }

        showDialog()

        // A value starting with "http" counts as already uploaded and is passed straight through.
        // Otherwise the file is compressed and uploaded on the io scheduler.
        val upFront = if (cardFront.startsWith("http")) {
            Flowable.just(cardFront)
        } else {
            Flowable.just(cardFront)
                    .ioScheduler()
                    .flatMap { BitmapUtils.compressImageFile(it).let { f -> FileUpload.uploadImage(f).ioScheduler() } }
        }
        // The back photo is handled only after the front one emits, so the uploads run one after
        // another. Storing the result in cardFront means a resubmit after a later failure skips
        // the front upload if the returned value starts with "http".
        upFront.flatMap {
            cardFront = it
            if (cardBack.startsWith("http")) {
                Flowable.just(cardBack)
            } else {
                BitmapUtils.compressImageFile(cardBack).let { f -> FileUpload.uploadImage(f).ioScheduler() }
            }
        }.flatMap {
            cardBack = it
            val dataMap = mapOf(Pair("userId", loginUser()),
                    Pair("familyName", name),
                    Pair("idCardNo", idCard),
                    Pair("idPositiveUrl", cardFront),
                    Pair("idBackUrl", cardBack))

            // All five fields go in one request body, and its response ends the chain.
            Api.get().post("user/userIdApply", dataMap.toRequestBody())
                    .ioScheduler()
        }.defaultScheduler()
                .defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun onSuccess(data: JsonObject?, msg: String?) {
                        createToast("认证信息提交成功").show()
                        if (this@IdentityAuthActivity.type==1){
                            finish()
                        }else{
                            // If no SkillBean is stored under "data", nothing happens and this
                            // screen stays open.
                            intent.getSerializableExtra("data")?.let {
                                (it as? SkillBean)?.apply {
                                    startActivityForResult<SkillAuthActivity>(5,"data" to this)
                                    createToast("你的身份认证正在审核中").show()
                                    finish()
                                }
                            }
                        }
                    }

                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }

    /**
     * Backing out always reports RESULT_OK, whether or not anything was submitted.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }
}
