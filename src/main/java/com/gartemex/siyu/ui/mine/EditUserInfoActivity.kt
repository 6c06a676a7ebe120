/*
 * Edits the signed-in user's profile: it shows the UserBean passed in under "data", asks
 * UserInfoViewModel to reload it, and redraws every row each time the view model publishes a
 * result. Each row opens its own editor activity, picker or dialog under a numeric request code.
 * onActivityResult either writes the returned value straight into mUser and the matching text
 * view, or uploads media through Api and then calls loadData so the server copy replaces mUser.
 * Media rows read their review state from infoFileApplyList, where a pending entry is shown
 * instead of the approved field. Finishing returns the current mUser to the caller.
 */
package com.gartemex.siyu.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.toTime
import cn.kt.baselib.utils.visible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.gartemex.siyu.R
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.bean.UserInfoFile
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.ApplyState
import com.gartemex.siyu.net.MediaType
import com.gartemex.siyu.net.response
import com.gartemex.siyu.ui.main.adapter.UserEditAlbumAdapter
import com.gartemex.siyu.ui.main.bean.AlbumBean
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.ui.store.dialog.SelectAreaDialog
import com.gartemex.siyu.util.cropImage
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getAgeAndConstellation
import com.gartemex.siyu.util.loginUser

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_edit_user_info.*

import splitties.toast.toast

class EditUserInfoActivity : TitleActivity() {

    /**
     * Its mResult LiveData is the only path by which reloaded user data reaches mUser and the
     * views.
     */
    private val mViewModel by lazyVM<UserInfoViewModel>()

    /**
     * Stays null until the intent extra is read; every click handler goes through mUser?.run, so
     * taps do nothing while it is null.
     */
    internal var mUser: UserBean? = null

    /**
     * Shared with the adapter and rebuilt by refreshMedias; its indexes match adapter positions,
     * which the click listeners and request codes from 9 upward depend on.
     */
    internal val mAlbums = arrayListOf<AlbumBean>()
    private val adapter by lazy { UserEditAlbumAdapter(mAlbums) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_info)

        setTitle("编辑资料")

        // Converts 2dp to pixels and truncates: a density of 2.75 gives 5.5, stored as 5px.
        ViewCompat.setElevation(titleLayout, (2 * resources.displayMetrics.density).toInt().toFloat())

        rvImages.setHasFixedSize(true)
        // The grid sits inside the page's own scrolling, so it does not scroll by itself.
        rvImages.setNestedScrollingEnabled(false)
        // Four columns, matching the four-photo limit at which refreshMedias stops adding the
        // empty cell.
        rvImages.layoutManager = GridLayoutManager(this, 4)
        rvImages.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // only the trailing placeholder cell opens the picker for a new photo
                if (mAlbums[position].url?.startsWith("res:///") == true) {
                    // The last argument matches the 0/1/2 branch of onActivityResult, so a picked
                    // photo goes on to the image crop.
                    ImageSelectorActivity.start(
                            this@EditUserInfoActivity,
                            1,
                            ImageSelectorActivity.MODE_MULTIPLE,
                            true,
                            false,
                            false,
                            null,
                            2
                    )
                }
            }
        })
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Deletion looks up the apply entry whose showId equals the album's id; when none
                // matches, the tap does nothing.
                val albumBean = mAlbums[position]
                if (view.id == R.id.ivDel) {
                    val selected = mUser?.infoFileApplyList?.firstOrNull { it.showId == albumBean.id }
                    if (selected != null) {
                        deleteUserResource(selected)
                    }
                }
            }
        })

        avatar.setOnClickListener {
            ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_MULTIPLE, true, false, false, null, 0)
        }

        ll_video.setOnClickListener {
            ImageSelectorActivity.start(this, 1, ImageSelectorActivity.MODE_MULTIPLE, true, false, false, null, 1)
        }

        tv_voice.setOnClickListener {
            mUser?.run {
                // A pending voice only shows a toast. A failed one opens the editor with just its
                // id. Otherwise the editor gets the existing url, or an empty string when there is
                // no voice. Request 21 reloads on return even without result data.
                val voice = infoFileApplyList?.firstOrNull { it?.type == MediaType.VOICE }
                if (voice?.applyState == ApplyState.UNTREATED) {
                    toast("声音审核中...")
                } else if (voice?.applyState == ApplyState.FAIL) {
                    startActivityForResult(Intent(this@EditUserInfoActivity, EditUserVoiceActivity::class.java)
                            .fillIntentArguments("id" to voice?.showId), 21)
                } else {
                    startActivityForResult(Intent(this@EditUserInfoActivity, EditUserVoiceActivity::class.java)
                            .fillIntentArguments("url" to (voice?.resourcesUrl
                                    ?: ""), "id" to voice?.showId), 21)
                }
            }
        }

        rl_nick.setOnClickListener {
            mUser?.run {
                // Editing is blocked while any nickname entry is still pending review.
                if (!infoFileApplyList.isNullOrEmpty()) {
                    for (apply in mUser?.infoFileApplyList!!) {
                        if (apply.type == MediaType.NICKNAME) {
                            if (apply.applyState == ApplyState.UNTREATED) {
                                toast("昵称审核中")
                                return@setOnClickListener
                            }
                        }
                    }
                }

                // Request 15 reloads from the server instead of updating locally, so a newly
                // submitted nickname shows up through its pending entry.
                startActivityForResult(Intent(this@EditUserInfoActivity, EditUserNickActivity::class.java)
                        .fillIntentArguments("content" to mUser?.nickName), 15)
            }
        }

        rl_age.setOnClickListener {
            mUser?.run {
                startActivityForResult(Intent(this@EditUserInfoActivity, EditUserAgeActivity::class.java)
                        .fillIntentArguments("content" to mUser?.birthday), 16)
            }
        }

        rl_hometown.setOnClickListener { showSelectHometownDialog() }

        rl_signature.setOnClickListener {
            mUser?.run {
                startActivityForResult(Intent(this@EditUserInfoActivity, EditUserSignatureActivity::class.java)
                        .fillIntentArguments("content" to mUser?.autograph), 17)
            }
        }

        rl_interest.setOnClickListener {
            mUser?.run {
                startActivityForResult(Intent(this@EditUserInfoActivity, EditInterestActivity::class.java)
                        .fillIntentArguments("ids" to mUser?.interest), 18)
            }
        }

        rl_occupation.setOnClickListener {
            mUser?.run {
                startActivityForResult(Intent(this@EditUserInfoActivity, EditOccupationActivity::class.java)
                        .fillIntentArguments("content" to mUser?.occupation), 19)
            }
        }

        rl_school.setOnClickListener {
            mUser?.run {
                startActivityForResult(Intent(this@EditUserInfoActivity, EditSchoolActivity::class.java), 20)
            }
        }

        // mUser is assigned before refreshUI, which reads every field through it; this fires after
        // each loadData.
        mViewModel.mResult.observe(this, Observer {
            mUser = it
            refreshUI()
        })

        // The passed-in copy is drawn at once. loadData needs it non-null, so without the extra
        // nothing is fetched.
        mUser = intent.getSerializableExtra("data") as? UserBean
        loadData()
        refreshUI()
    }

    private fun loadData() {
        mUser?.run {
            // A null userId is sent as an empty string.
            mViewModel.loadData(userId ?: "")
        }
    }

    fun refreshUI() {
        mUser?.run {
            // completionNumber is parsed as a decimal integer, with null treated as "0": "75" sets
            // the bar to 75 and the label to 75％.
            pb_info_percent.progress = (completionNumber ?: "0").toInt()
            tv_percent.text = (completionNumber ?: "0").plus("％")
            refreshMedias(this)

            // A nickname awaiting review is shown in place of the current one.
            val nickApply = this.infoFileApplyList?.firstOrNull { it.type == MediaType.NICKNAME && it.applyState == ApplyState.UNTREATED }
            tv_nick.text = if (nickApply != null) nickApply.nickName else nickName

            // A null or zero birthday leaves the age text unchanged; otherwise the first two
            // entries from getAgeAndConstellation are joined with "/".
            if ((birthday ?: 0) > 0) {
                val split = getAgeAndConstellation(birthday?.toTime("yyyy-MM-dd"))
                if (split.isNotEmpty()) {
                    tv_age.text = split[0].plus("/").plus(split[1])
                }
            }

            tv_hometown.text = hometown

            tv_signature.text = this.autograph

            tv_interest.text = interestNames?.joinToString("/")

            tv_occupation.text = occupation

            tv_school.text = school
        }
    }

    fun refreshMedias(user: UserBean) {
        // Only the first avatar entry counts. Pending and failed entries show the submitted image
        // with a state label, while processed or other states show user.avatar with the label
        // hidden.
        val avatarApply = user.infoFileApplyList?.firstOrNull { it?.type == MediaType.AVATAR }
        if (avatarApply != null) {
            when (avatarApply.applyState) {
                ApplyState.UNTREATED -> {
                    avatar.setImageURI(avatarApply.resourcesUrl)
                    tvAvatarState.text = "审核中"
                    tvAvatarState.visible()
                }
                ApplyState.PROCESSED -> {
                    avatar.setImageURI(user.avatar)
                    tvAvatarState.gone()
                }
                ApplyState.FAIL -> {
                    avatar.setImageURI(avatarApply.resourcesUrl)
                    tvAvatarState.text = "审核失败"
                    tvAvatarState.visible()
                }
                else -> {
                    avatar.setImageURI(user.avatar)
                    tvAvatarState.gone()
                }
            }
        } else {
            avatar.setImageURI(user.avatar)
            tvAvatarState.gone()
        }

        val videoApply = user.infoFileApplyList?.firstOrNull { it?.type == MediaType.VIDEO }
        if (videoApply != null) {
            // frame takes microseconds, so the thumbnail is the frame at one second, cropped with
            // 10dp corners converted to pixels. Without a video entry, the thumbnail and label
            // keep whatever they showed before.
            Glide.with(this).setDefaultRequestOptions(RequestOptions().frame(1000000)
                    .transform(CenterCrop(), RoundedCorners((10 * resources.displayMetrics.density).toInt())))
                    .asBitmap().load(videoApply.resourcesUrl).into(authVideo)
            if (videoApply.applyState == ApplyState.UNTREATED) {
                tvVideoState.visible()
            } else {
                tvVideoState.gone()
            }
        }

        // Each image entry becomes an album cell carrying its review state; a null showId becomes
        // an empty id.
        val photos = user.infoFileApplyList?.filter { it.type == MediaType.IMAGE }?.map {
            AlbumBean(it.resourcesUrl, id = it.showId
                    ?: "").also { album -> album.applyState = it.applyState }
        }
        mAlbums.clear()
        photos?.run { mAlbums.addAll(this) }
        if (mAlbums.size < 4) {
            mAlbums.add(AlbumBean("res:///" + R.drawable.photo_empty, 1))
        }
        adapter.notifyDataSetChanged()

        val voice = user.infoFileApplyList?.firstOrNull { it?.type == MediaType.VOICE }
        if (voice?.applyState == ApplyState.UNTREATED) {
            tvVoiceState.visible()
        } else {
            tvVoiceState.gone()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored.
        if (Activity.RESULT_OK == resultCode) {
            // Without result data only the voice editor (21) triggers a reload; the other codes do
            // nothing.
            if (data == null) {
                when (requestCode) {
                    21 -> loadData()
                }
                return
            }

            // Stays empty unless a branch below sets it, so it is the origin sent for new images
            // and for a first video.
            var resultId: String? = ""
            when (requestCode) {
                15 -> { // rename
                    loadData()
                }
                // The birthday is stored locally, while the age label takes the ready-made "show"
                // text.
                16 -> {
                    val birth = data.getLongExtra("content", 0)
                    tv_age.text = data.getStringExtra("show")
                    mUser?.birthday = birth
                }
                17 -> { // signature
                    val sign = data.getStringExtra("content")
                    tv_signature.text = sign
                    mUser?.autograph = sign ?: ""
                }
                18 -> {
                    val ids = data.getStringExtra("ids")
                    val names = data.getStringArrayListExtra("names")
                    mUser?.interest = ids
                    mUser?.interestNames = names
                    tv_interest.text = mUser?.interestNames?.joinToString("/")
                }
                19 -> {
                    val occupation = data.getStringExtra("content")
                    tv_occupation.text = occupation
                    mUser?.occupation = occupation
                }
                20 -> {
                    val school = data.getStringExtra("name")
                    tv_school.text = school
                    mUser?.school = school
                }
                // Picker results: only the first selected path is used, and it is empty when the
                // list is missing.
                0, 1, 2 -> {
                    val result = data.getStringArrayListExtra("select_result")
                    val path = result?.get(0) ?: ""
                    if (requestCode == 0) { // avatar
                        // The cropped avatar comes back under request 7, and a cropped album image
                        // under 8.
                        cropImage(7, path, size = 1080)
                    } else if (requestCode == 1) { // video
                        val video = mUser?.infoFileApplyList?.firstOrNull { it?.type == MediaType.VIDEO }
                        // An existing video's url is passed as the origin so the upload replaces
                        // it.
                        val originUrl = if (video != null) video.resourcesUrl else resultId
                        updateUserResource(MediaType.VIDEO, path, originUrl)
                    } else { // image
                        cropImage(8, path, 0)
                    }
                }
                // The current avatar url is sent as the origin of the new avatar.
                7 -> { // avatar crop
                    resultId = mUser?.avatar
                    val resultString = data.getStringExtra("data") ?: ""
                    if (resultString.isEmpty()) {
                        toast("图片路径异常！")
                        return
                    }
                    updateUserResource(MediaType.AVATAR, resultString, resultId)
                }
                8 -> { // image crop
                    val resultString = data.getStringExtra("data") ?: ""
                    if (resultString.isEmpty()) {
                        toast("图片路径异常！")
                        return
                    }
                    updateUserResource(MediaType.IMAGE, resultString, resultId)
                }
                else -> { // crop replacing the photo at (requestCode - 9)
                    val resultString = data.getStringExtra("data") ?: ""
                    if (resultString.isEmpty()) {
                        toast("图片路径异常！")
                        return
                    }
                    // For example, request 10 takes the url of the cell at position 1 as the
                    // origin to replace.
                    resultId = mAlbums[requestCode - 9].url
                    updateUserResource(MediaType.IMAGE, resultString, resultId)
                }
            }
        }
    }

    /**
     * Uploads on the default scheduler and reloads on success, so the new entry's review state
     * appears.
     */
    private fun updateUserResource(type: MediaType, path: String, originId: String?) {
        Api.updateUserResource(type, path, originId)
                .defaultScheduler()
                .response<Any>(this) {
                    loadData()
                }
    }

    /**
     * Shows a non-cancelable dialog and deletes by the login user and the entry's showId. On
     * success it picks a toast by media type and reloads.
     */
    fun deleteUserResource(mediaResource: UserInfoFile) {
        showDialog(cancelable = false)

        val url = "user/userInfoApply/media/${this@EditUserInfoActivity.loginUser()}/${mediaResource.showId}"
        Api.get().delete(url)
                .defaultScheduler()
                .response<Any>(this) {
                    toast(if (mediaResource.type == MediaType.IMAGE) "删除相册成功！" else if (mediaResource.type == MediaType.AVATAR) "删除头像成功！" else "删除视频认证成功！")

                    loadData()
                }
    }

    /**
     * 选择家乡
     */
    private fun showSelectHometownDialog() {
        val selectAreaDialog = SelectAreaDialog()
        // Only type 1 updates the hometown, using the stringified data.
        selectAreaDialog.setDialogListener { type, data ->
            if (type == 1) {
                updateHometown(data.toString())
            }
        }
        selectAreaDialog.show(supportFragmentManager, "hometown")
    }

    /**
     * 修改家乡
     */
    private fun updateHometown(hometown: String) {
        // The label and mUser change only after the server call succeeds.
        showDialog(cancelable = false)
        Api.updateUserInfo(mapOf(
                "userId" to loginUser(),
                "hometown" to hometown
        ))
                .defaultScheduler()
                .response<Any>(this) {
                    tv_hometown.text = hometown
                    mUser?.hometown = hometown
                }
    }

    /**
     * Every exit reports RESULT_OK with mUser, which may be null, so the caller receives the
     * edited profile even after a back press.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("data", mUser as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
