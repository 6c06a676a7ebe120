/*
 * Lets the user edit a skill's grade: its level and a proof image, both pre-filled from the
 * GodSkillSetBean passed in the intent. Picking an image sets mFilePath through the photo-picker
 * result, and the level dialog sets mGrade and mGradeValue. On submit, a newly picked image is
 * compressed and uploaded first, and its returned URL goes into the post body. Otherwise the
 * stored mImageUrl is sent. Separately, SkillDetailVM loads the skill's example text and image,
 * and an observer renders them when they arrive.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.BitmapUtils
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.ioScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.main.dialog.ChooseGodSkillLevelDialog
import com.gartemex.siyu.ui.mine.bean.GodSkillSetBean
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.ui.mine.view_model.SkillDetailVM
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.startActivityForResult
import com.gartemex.siyu.util.toRequestBody
import com.google.gson.JsonElement
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_edit_skill_grade.*
import splitties.toast.createToast

class EditSkillGradeActivity : TitleActivity() {
    /**
     * Read on first access from the "data" extra; the cast throws if the extra is missing or of
     * another type.
     */
    val mSkillSet by lazy {
        intent.getSerializableExtra("data") as GodSkillSetBean
    }

    /**
     * The server image URL already on record, sent unchanged when no new image was picked.
     */
    private var mImageUrl: String = ""
    /**
     * Local path of a newly picked image; staying empty is what selects the no-upload branch in
     * submit().
     */
    private var mFilePath: String = ""
    /**
     * Grade id sent as skillGradeId, while mGradeValue holds the label shown in tvGameLevel and
     * sent as gradeValue.
     */
    var mGrade: String = ""
    var mGradeValue: String = ""

    private val mViewModel by lazy {
        ViewModelProvider(this).get(SkillDetailVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_skill_grade)
        setTitle("编辑信息")

        imageView.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(0)
        }

        ll_level.setOnClickListener {
            val dialog = ChooseGodSkillLevelDialog().apply {
                arguments = bundleOf(
                    "type" to 1,
                    "id" to mSkillSet.skillId
                )
                // Only type 1 with a non-empty list is accepted; the list's first entry becomes
                // the id and pair.first the label, so a cancelled or empty pick keeps the previous
                // grade.
                setDialogListener { type, pair ->
                    if (type == 1 && pair != null && pair.second.isNotEmpty()) {
                        this@EditSkillGradeActivity.tvGameLevel.text = pair.first
                        mGrade = pair.second[0]
                        mGradeValue = pair.first
                    }
                }
            }

            dialog.show(supportFragmentManager, "grade")
        }

        tvSubmit.setOnClickListener { submit() }

        // Fills the example area whenever the view model publishes skill info; a null value leaves
        // the views as they are.
        mViewModel.mSkillInfo.observe(this, Observer<SkillBean> {
            if (it != null) {
                tvCover.text = it.exampleWords
                ivExample.setImageURI(it.exampleImgUrl)
            }
        })

        // Null fields from the passed set are stored as empty strings so the request map never
        // holds null.
        mImageUrl = mSkillSet.gradeImgUrl ?: ""
        imageView.setImageURI(mSkillSet.gradeImgUrl)
        tvGameLevel.text = mSkillSet.gradeValue
        mGradeValue = mSkillSet.gradeValue ?: ""
        mGrade = mSkillSet.skillGradeId ?: ""
        mViewModel.load(this, mSkillSet.skillId ?: "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one used when opening SelectPhotoDialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            val path = data.getStringExtra(SelectPhotoDialog.PATH)
            mFilePath = path ?: ""
            // The picker returns a plain file path, so the file scheme is added to load it as a
            // URI.
            imageView.setImageURI("file://$path")
        }
    }

    private fun submit() {
        val map = mutableMapOf(
            "userId" to loginUser(this),
            "skillId" to (mSkillSet.skillId ?: ""),
            "skillGradeId" to mGrade,
            "gradeValue" to mGradeValue
        )

        // A newly picked image is compressed and uploaded first; otherwise the existing image url is sent.
        val api = if (mFilePath.isNotEmpty()) {
            Flowable.just(mFilePath).ioScheduler().flatMap {
                val file = BitmapUtils.compressImageFile(it)
                FileUpload.uploadImage(file).ioScheduler()
            }.flatMap {
                // The map is filled with the uploaded URL inside the chain, just before posting,
                // so the request waits for the upload.
                map["gradeImgUrl"] = it
                Api.get().post("play/skillApply", map.toRequestBody())
            }
        } else {
            map["gradeImgUrl"] = mImageUrl
            Api.get().post("play/skillApply", map.toRequestBody())
        }

        // On success, shows a toast, returns RESULT_OK to the caller and closes.
        api.defaultScheduler().subscribe(object : RespSubscriber<JsonElement>(this, null) {
            override fun onSuccess(t: JsonElement?, message: String?) {
                createToast("段位信息已提交，请耐心等待平台审核。", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showToast(): Boolean {
                return true
            }

            override fun onError(errCode: Int, message: String?) {
                super.onError(errCode, message)
            }
        })
    }
}
