/*
 * Lets a user set the real-person avatar required for a skill application and then submit that
 * application. A four-column grid shows fixed example avatars, where only the first is flagged as
 * acceptable. Tapping the image opens SelectPhotoDialog (request 0), then cropping (request 1),
 * and the cropped path is stored in mAuthBean.realAvatar. Submitting reads that shared field: an
 * "http" value is posted as is, and a local path is first passed through the censor call and
 * uploaded, then posted with the returned URL.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.appendSpan
import cn.kt.baselib.utils.defaultScheduler

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.base.BaseAdapter
import com.gartemex.siyu.ui.mine.bean.AuthSkillBean
import com.gartemex.siyu.util.cropImage
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.setImageUri
import com.gartemex.siyu.util.setSelected
import com.gartemex.siyu.util.startActivityForResult
import com.facebook.common.util.UriUtil
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_god_apply_modify_head.*

import splitties.toast.toast

class GodApplyModifyHeadActivity : TitleActivity() {
    /**
     * The non-null cast throws if the "data" extra is missing, and the lazy read first happens
     * when onCreate sets the title.
     */
    private val mAuthBean by lazy { intent.getSerializableExtra("data") as AuthSkillBean }
    /**
     * The adapter wraps this same list, so the entries added in getData only show after
     * notifyDataSetChanged.
     */
    private val mImages = arrayListOf<HeadImageBean>()
    private val mAdapter by lazy {
        object : BaseAdapter<HeadImageBean>(R.layout.item_grid_example_head, mImages) {
            override fun convert(holder: BaseViewHolder, item: HeadImageBean) {
                // Only entries with type 1 get a selected label, and the image loads from the
                // mipmap id through a local-resource URI.
                holder.setSelected(R.id.tvText, item.type == 1)
                        .setImageUri(R.id.imageView, "${UriUtil.LOCAL_RESOURCE_SCHEME}:///${item.resId}")
                        .setText(R.id.tvText, item.name)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_god_apply_modify_head)
        title = mAuthBean.name
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false
        // Four columns lay the 16 example entries out as four rows.
        mRecyclerView.layoutManager = GridLayoutManager(this, 4)
        mRecyclerView.adapter = mAdapter

        // Request code 0 routes the picked photo to the crop step in onActivityResult.
        imageView.setOnClickListener { startActivityForResult<SelectPhotoDialog>(0) }
        tvSubmit.setOnClickListener { submit() }


        tvUploadFileTitle.text = "修改头像".appendSpan("(认证技能需要清晰的真人头像)") {
            it.size(12).color(this@GodApplyModifyHeadActivity, R.color.color_99)
        }

        val loginUserInfo = getLoginUserInfo(this)
        // A user whose gameApplyState is YES starts with their current avatar, which also fills
        // realAvatar so submit can skip the upload when that value is an http URL.
        if (loginUserInfo != null && loginUserInfo.gameApplyState == StateBoolean.YES) {
            val avatar = loginUserInfo.avatar
            if (avatar != null) {
                imageView.setImageURI(avatar)
                mAuthBean.realAvatar = avatar
            }
        }
        getData()
    }

    private fun getData() {
        mImages.add(HeadImageBean("标准头像", R.mipmap.ic_head_right, 1))
        mImages.add(HeadImageBean("带有文字", R.mipmap.ic_head_error1))
        mImages.add(HeadImageBean("面部遮挡", R.mipmap.ic_head_error2))
        mImages.add(HeadImageBean("血腥暴力", R.mipmap.ic_head_error3))
        mImages.add(HeadImageBean("面部遮挡", R.mipmap.ic_head_error4))
        mImages.add(HeadImageBean("动漫插画", R.mipmap.ic_head_error5))
        mImages.add(HeadImageBean("政治相关", R.mipmap.ic_head_error6))
        mImages.add(HeadImageBean("有二维码", R.mipmap.ic_head_error7))
        mImages.add(HeadImageBean("暴露色情", R.mipmap.ic_head_error8))
        mImages.add(HeadImageBean("表情包", R.mipmap.ic_head_error9))
        mImages.add(HeadImageBean("合照", R.mipmap.ic_head_error10))
        mImages.add(HeadImageBean("纹身", R.mipmap.ic_head_error11))
        mImages.add(HeadImageBean("军装", R.mipmap.ic_head_error12))
        mImages.add(HeadImageBean("国旗", R.mipmap.ic_head_error13))
        mImages.add(HeadImageBean("烟酒等", R.mipmap.ic_head_error14))
        mImages.add(HeadImageBean("明星网红", R.mipmap.ic_head_error15))

        mAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or crops leave both the image and realAvatar unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 0 && data != null) {
            // The crop result comes back with request code 1, limited to size 1080.
            cropImage(1, data.getStringExtra(SelectPhotoDialog.PATH), size = 1080)
        } else if (requestCode == 1 && data != null) {
            val path = data.getStringExtra("data")
            imageView.setImageURI("file://$path")
            // A null path is stored as "", which submit rejects with the upload prompt.
            mAuthBean.realAvatar = path ?: ""
        }
    }

    private fun submit() {
        if (mAuthBean.realAvatar.isEmpty()) {
            toast("请上传真实头像照")
            return
        }
        showDialog(canCancel = false)
        // An "http" prefix marks an already remote avatar, and any other value is treated as a
        // local file to upload.
        val flowable = if (mAuthBean.realAvatar.startsWith("http")) {
            //已经上传过了
            Api.get().post("play/skillApply", mAuthBean.toRequestBody())
        } else {
            // The URL emitted by the upload replaces realAvatar before toRequestBody runs, so the
            // posted body carries the remote address. If the post then fails, a retry skips the
            // upload.
            Api.baiduImageCensor(this, mAuthBean.realAvatar, 2)
                    .flatMap(FileUploadMapper)
                    .flatMap { it: String ->
                        mAuthBean.realAvatar = it
                        Api.get().post("play/skillApply", mAuthBean.toRequestBody())
                    }
        }

        flowable.defaultScheduler().defaultScheduler()
                .subscribe(object : RespSubscriber<JsonObject>(this, null) {
                    override fun onSuccess(t: JsonObject?, message: String?) {
                        // On success the status screen opens with request code 5 and the skill
                        // name, and this screen reports RESULT_OK and closes.
                        startActivityForResult<ApplyGodStateActivity>(5, "name" to mAuthBean.name)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun showToast(): Boolean = true

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                    }
                })
    }

    /**
     * The type defaults to 0, and only the acceptable example passes 1.
     */
    private class HeadImageBean(val name: String, val resId: Int, val type: Int = 0)
}
