/*
 * Collects a skill certification request: a proof image, a grade when the skill needs one, and the
 * user's voice URL, all kept in one AuthSkillBean. The skill comes from the intent, and the view
 * model reloads it, so the observer may replace mSkill and the grade list later. next() checks the
 * bean, uploads a local image first, then passes the bean to GodApplyModifyHeadActivity under
 * request code 5. When that screen returns OK, this activity also finishes with OK.
 */
package com.gartemex.siyu.ui.mine

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.bind
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.net.FileUpload
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.main.dialog.ChooseGodSkillLevelDialog
import com.gartemex.siyu.ui.mine.bean.AuthSkillBean
import com.gartemex.siyu.ui.mine.bean.SkillBean
import com.gartemex.siyu.ui.mine.bean.SkillGradeBean
import com.gartemex.siyu.ui.mine.view_model.SkillDetailVM
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.startActivityForResult
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_skill_auth.*
import splitties.toast.createToast
import java.io.File

/**
 * 技能认证
 */
class SkillAuthActivity : TitleActivity() {
    private lateinit var mSkill: SkillBean
    private lateinit var mAuthBean: AuthSkillBean
    private val mGradeList = ArrayList<SkillGradeBean>()
    /**
     * Uses the first compound drawable of tv_voice only when it is an AnimationDrawable, otherwise
     * null; it is resolved once, on first access.
     */
    private val animDrawable: AnimationDrawable? by lazy {
        val ds = tv_voice.compoundDrawables
        if (ds.isNotEmpty() && ds[0] is AnimationDrawable) {
            ds[0] as AnimationDrawable
        } else {
            null
        }
    }
    private var mDuration = 0
    private val mViewModel: SkillDetailVM by lazy {
        ViewModelProvider(this).get(SkillDetailVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skill_auth)
        // Throws if the "data" extra is missing or is not a SkillBean, so callers must always pass
        // it.
        mSkill = intent.getSerializableExtra("data") as SkillBean
        title = mSkill.name
        // A null showId becomes an empty string here and in every later request that uses the
        // skill id.
        mAuthBean = AuthSkillBean(mSkill.showId ?: "", mSkill.name)
        // Starts from the logged-in user's stored voice URL, or an empty string when there is no
        // user or URL.
        mAuthBean.gradeVoiceUrl = getLoginUserInfo(this)?.voiceUrl ?: ""
        mGradeList.clear()
        mSkill.gradeSetVos?.let { list ->
            mGradeList.addAll(list)
        }

        imageView.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(0)
        }
        ll_level.setOnClickListener {
            //选择段位
            ChooseGodSkillLevelDialog().run {
                arguments = bundleOf("type" to 1, "id" to(mSkill.showId ?: ""), "title" to "选择段位")
                // The dialog returns a pair: the first item is the text to show, and the first id
                // in the second item is sent as the grade id. A null pair or an empty id list
                // leaves the earlier choice unchanged.
                setDialogListener { _, data ->
                    if (data != null && data.second.isNotEmpty()) {
                        this@SkillAuthActivity.tvGameLevel.text = data.first
                        mAuthBean.skillGradeId = data.second[0]
                        mAuthBean.gradeValue = data.first
                    }
                }
                show(supportFragmentManager, "grade")
            }
        }

         edit.setOnClickListener {
             startActivityForResult<EditUserVoiceActivity>(21,"url" to (mAuthBean.gradeVoiceUrl ?: ""),"id" to "")
        }

        tvNext.setOnClickListener {
            next()
        }
        // Runs after each load, so the grade row and next() both follow the latest skill, not only
        // the intent's copy.
        mViewModel.mSkillInfo.observe(this, Observer {
            it ?: return@Observer
            mSkill = it
            tvCover.text = it.exampleWords
            ivExample.setImageURI(it.exampleImgUrl)
            // The grade row is shown only when gradeState is YES. next() requires a grade under
            // the same condition.
            if (it.gradeState == StateBoolean.YES) {
                ll_level.visible()
            } else {
                ll_level.gone()
            }
            mGradeList.clear()
            mSkill.gradeSetVos?.let { list ->
                mGradeList.addAll(list)
            }
        })

        // The loading dialog is shown before the skill info request starts.
        showDialog()
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Stores the raw local path, so next() sees it does not start with "http" and uploads
            // it.
            if (requestCode == 0 && data != null) {
                //选择认证图片
                val path = data.getStringExtra(SelectPhotoDialog.PATH)
                mAuthBean.gradeImgUrl = path ?: ""
                imageView.setImageURI("file://$path")
            } else if (requestCode == 5) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun getData() {
        mViewModel.load(this, mSkill.showId ?: "")
    }

    private fun next() {
        if (mAuthBean.gradeImgUrl.isEmpty()) {
            createToast("请上传认证图片", Toast.LENGTH_SHORT).show()
            return
        }
        if (mSkill.gradeState == StateBoolean.YES) {
            if (mAuthBean.skillGradeId.isEmpty()) {
                createToast("请选择您的段位信息", Toast.LENGTH_SHORT).show()
                return
            }
        }
        val flow = if (mAuthBean.gradeImgUrl.startsWith("http")) {
            Flowable.just(mAuthBean)
        } else {
            // The dialog is shown only on the upload path, but both the success and error handlers
            // dismiss it.
            showDialog()
            val fp = Flowable.just(mAuthBean).flatMap { authBean ->
                FileUpload.uploadImage(File(authBean.gradeImgUrl)).ioScheduler()
                    .flatMap {
                        // it 是上传后的图片地址
                        mAuthBean.gradeImgUrl = it
                        Flowable.just(mAuthBean)
                    }
            }
            fp
        }
        // The subscription is tied to this activity through bind. Errors show the throwable's
        // message, or an empty toast if it has none.
        flow.defaultScheduler()
            .subscribe({
                dismissDialog()
                startActivityForResult<GodApplyModifyHeadActivity>(5, "data" to it)
            }, {
                dismissDialog()
                createToast(it.message ?: "", Toast.LENGTH_SHORT).show()
            })
            .bind(this)
    }


}
