/*
 * Shows a user's profile: it loads the user for the "id" intent extra through UserInfoViewModel,
 * and each UserBean posted to mResult rebuilds the tab titles, the media banner and the header
 * views. The banner is a ViewPager2 fed by mImages with parallel ids in mImageIds, while the lower
 * tabs use a FragmentStatePagerAdapter whose page count follows titles. Follow and unfollow go
 * straight to Api, change mUser in place and set isRelationChange so that finish() hands the
 * updated user back. Results from the edit screen are re-posted to mResult, which reruns the same
 * refresh path.
 */
package com.gartemex.siyu.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.screenWidth
import cn.kt.baselib.utils.showBlur
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.audioplay.NormalAudioControl
import com.gartemex.siyu.bean.UserBean
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.DType
import com.gartemex.siyu.net.HttpAction
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.net.StateBoolean
import com.gartemex.siyu.ui.im.session.SessionHelper
import com.gartemex.siyu.ui.main.bean.UserMediaBean
import com.gartemex.siyu.ui.main.dialog.UserShareDialog
import com.gartemex.siyu.ui.main.fragment.UserDynamicFragment
import com.gartemex.siyu.ui.main.fragment.UserGiftFragment
import com.gartemex.siyu.ui.main.fragment.UserInfoFragment
import com.gartemex.siyu.ui.main.fragment.UserInfoImageFragment
import com.gartemex.siyu.ui.main.fragment.UserInfoVideoFragment
import com.gartemex.siyu.ui.main.fragment.UserSkillsFragment
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.gartemex.siyu.ui.mine.EditUserInfoActivity
import com.gartemex.siyu.util.enterRoom
import com.gartemex.siyu.util.fillIntentArguments
import com.gartemex.siyu.util.getColorRes
import com.gartemex.siyu.util.getVoiceDuration
import com.gartemex.siyu.util.gradientByAppbar
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.reset
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl
import com.netease.nim.uikit.common.media.audioplayer.Playable
import kotlinx.android.synthetic.main.activity_user_info.*

//个人信息界面
class UserInfoActivity : BaseActivity() {
    //是否有关注关系转变
    private var isRelationChange = false
    // Length of the voice clip as reported by getVoiceDuration, divided by 1000 for the seconds
    // label, so 15300 shows as 15".
    private var mDuration = 0
    private var mUser: UserBean? = null
    // A missing extra gives "", which is still passed to loadData and compared with loginUser().
    private val id by lazy { intent.getStringExtra("id") ?: "" }

    // Computed once on first use and decides whether the edit button or the follow and chat
    // buttons are shown.
    private val isSelf by lazy { id == loginUser() }

    private val titles = ArrayList<String>()

    // Must stay the same length and order as mImageIds, because getItemId indexes mImageIds by the
    // same position.
    private val mImages = ArrayList<UserMediaBean>()

    // Stable ids for the banner pages. Each rebuild of mImages gets fresh ids, so old pages are
    // replaced.
    private val mImageIds = ArrayList<Long>()
    // Only ever grows, so ids from an earlier rebuild never come back and containsItem reports the
    // old pages as gone.
    private var mNextImageId = 0L

    // Entries of type 1 become video pages; all others become image pages that also receive their
    // position.
    private val imageAdapter by lazy {
        object : FragmentStateAdapter(this@UserInfoActivity) {
            override fun getItemCount(): Int {
                return mImages.size
            }

            /**
             * Without these overrides the item id would be the position, and a rebuild with the
             * same count could keep showing fragments for the old media.
             */
            override fun getItemId(position: Int): Long {
                return mImageIds[position]
            }

            override fun containsItem(itemId: Long): Boolean {
                return mImageIds.contains(itemId)
            }

            override fun createFragment(position: Int): Fragment {
                return if (mImages[position].type == 1) {
                    UserInfoVideoFragment.instance(mImages[position])
                } else {
                    UserInfoImageFragment.instance(position, mImages[position])
                }
            }
        }

    }

    private val viewModel by lazy { ViewModelProvider(this)[UserInfoViewModel::class.java] }

    // Pages are chosen by position and count: with four titles position 2 is skills and 3 is
    // gifts, and with three titles position 2 is gifts.
    private val pagerAdapter by lazy {
        object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                val userId = mUser?.userId ?: ""
                val imCode = mUser?.imCode ?: ""
                return when {
                    position == 0 -> UserInfoFragment.instance(mUser)
                    position == 1 -> UserDynamicFragment.instance(userId)
                    position == 2 && count > 3 -> UserSkillsFragment.instance(userId, imCode)
                    else -> UserGiftFragment.instance(userId, imCode)
                }
            }

            /**
             * titles stays empty until the first mResult, so no page is built before mUser is set.
             */
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): String {
                return titles[position]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        // Transparent status bar with dark icons, padded for rlTitle.
        immersionBar.transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(rlTitle)
            .init()
        // Converts 5dp to pixels and truncates it to a whole number.
        ViewCompat.setElevation(rlInfo, (5 * resources.displayMetrics.density).toInt().toFloat())
        NormalAudioControl.getInstance().bindLifeCycle(lifecycle)

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // The tab that loses selection drops its custom view and falls back to the default tab
            // text, while the selected tab gets the bold 16dp view below.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val mTabCustom = layoutInflater.inflate(R.layout.view_tab_text2, null)
                val tv = mTabCustom.findViewById<TextView>(R.id.tvTab)
                tv.text = tab?.text
                tv.setTextColor(ContextCompat.getColor(this@UserInfoActivity, R.color.color_33))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tab?.customView = mTabCustom
            }

        })

        // When alpha is exactly 0 the white icons are set back; otherwise the current icons are
        // tinted with mColorValue, and mutate() keeps the tint off other users of the same
        // drawable.
        appBarLayout.gradientByAppbar(lifecycle) { alpha, mColorValue ->
            tvTitle.alpha = alpha
            if (alpha == 0.0f) {
                tv_back.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_back_white, 0, 0, 0)
                tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_more_white, 0)
            } else {
                // Index 0 is the left drawable and 2 the right, matching the slots used for the
                // white icons above.
                DrawableCompat.setTint(tv_back.compoundDrawables[0].mutate(), mColorValue)
                DrawableCompat.setTint(tv_more.compoundDrawables[2].mutate(), mColorValue)
            }
        }
        tv_back.setOnClickListener {
            finish()
        }
        tv_more.setOnClickListener {
            if (mUser != null) {
                UserShareDialog().apply {
                    arguments = bundleOf("data" to mUser)
                    setDialogListener { _, _ -> }
                }.show(supportFragmentManager, "user")
            }
        }

        //编辑资料
        tv_edit_info.setOnClickListener {
            if (mUser != null) {
                val intent = Intent(this, EditUserInfoActivity::class.java)
                fillIntentArguments(intent, arrayOf<Pair<String, Any?>>("data" to mUser))
                // Request code 2 is the one checked in onActivityResult.
                startActivityForResult(intent, 2)
            }
        }
        val mWidth = screenWidth()
        // Makes the banner square, with height equal to the screen width.
        mBannerView.layoutParams.height = mWidth
        mBannerView.requestLayout()
        mBannerView.adapter = imageAdapter
        mViewPager.adapter = pagerAdapter
        // A limit of 4 covers every tab, since there are at most four.
        mViewPager.offscreenPageLimit = 4
        mTabLayout.setupWithViewPager(mViewPager)
        mTabLayout.selectTab(mTabLayout.getTabAt(0))
        // Each emission clears titles first, so repeated results never duplicate tabs, then
        // notifies the pager so the tab row is rebuilt.
        viewModel.mResult.observe(this, object : Observer<UserBean> {
            override fun onChanged(bean: UserBean) {
                mUser = bean
                titles.clear()
                val items = if (bean.gameApplyState == StateBoolean.YES) {
                    arrayListOf("资料", "动态", "技能", "礼物墙")
                } else {
                    arrayListOf("资料", "动态", "礼物墙")
                }

                if (bean.state == DType.PROHIBIT) {
                    dj_layout.visible()
                    dj_name.text = String.format(resources.getString(R.string.dj_name), bean.nickName)
                    dj_userid.text = String.format(resources.getString(R.string.dj_userid), bean.displayId)
                    dj_imag.showBlur(bean.avatar, radius = 20)
                }

                // Falls back to a fixed text when the online status is null.
                online.text = mUser?.userOnlineStarue ?: "未知"

                titles.addAll(items)
                pagerAdapter.notifyDataSetChanged()
                refreshUI()
            }
        })

        // Action 4 ends loading through onRequestFinish, which hides flLoading; action 5 shows the
        // error message; other codes are ignored.
        viewModel.mAction.observe(this, Observer<HttpAction> {
            when (it.action) {
                4 -> {
                    onRequestFinish()
                }
                5 -> {
                    errorToast(it.message)
                }
            }
        })
        viewModel.imageAction.observe(this, Observer<UserInfoViewModel.ImageAction> { })
        tv_chat.setOnClickListener {
            if (mUser != null) {
                SessionHelper.startP2PSession(this@UserInfoActivity, mUser?.imCode)

            }
        }

        tv_attention.setOnClickListener {
            if (mUser != null) {
                // The same button toggles: it unfollows when already following and follows
                // otherwise.
                if (mUser?.followersState == StateBoolean.YES) {
                    cancelAttentionUser(mUser!!)
                } else {
                    attentionUser(mUser!!)
                }
            }
        }

        tvVoice.setOnClickListener {
            if (mUser != null) {
                val voiceUrl = mUser!!.voiceUrl
                voiceUrl?.let {
                    // Playback starts after a 300 delay; the animation starts when the player is
                    // ready and is reset when playback ends, and the label then returns to the
                    // full duration.
                    NormalAudioControl.getInstance()
                        .startPlayAudioDelay(300, voiceUrl, object : BaseAudioControl.AudioControlListener {
                            override fun onAudioControllerReady(playable: Playable?) {
                                animDrawable?.start()
                            }

                            override fun onEndPlay(playable: Playable?) {
                                animDrawable?.reset()
                                tvVoice.text = "${mDuration / 1000}\""
                            }

                            override fun updatePlayingProgress(playable: Playable?, l: Long) {
                                // While playing, the label shows elapsed whole seconds, so l =
                                // 4200 shows 4".
                                tvVoice.text = "${l / 1000}\""
                            }
                        })
                }
            }
        }


        tvFM.setOnClickListener {
            if (mUser != null) {
                val roomId = mUser!!.roomId
                // enterRoom is only called when roomId is non-null.
                roomId?.let {
                    enterRoom(roomId)
                }
            }
        }

        // The loading overlay stays up until the view model reports action 4.
        flLoading.visible()
        loadData()
    }

    private fun loadData() {
        viewModel.loadData(id)
    }

    private fun refreshUI() {
        tv_name.text = mUser?.nickName
        tvTitle.text = mUser?.nickName
        tv_signature.text = mUser?.autograph
        tvFans.text = "${mUser?.fansNum}粉丝"
        mUser?.apply {
            ageGenderView.update(this)
            // Passes the resolved color_33 value into getNameColorInt and applies the returned
            // color to the name.
            tv_name.setTextColor(getNameColorInt(this@UserInfoActivity.getColorRes(R.color.color_33)))
        }

        if (isSelf) {
            tv_edit_info.visible()
            tv_edit_info.text = "编辑资料(${mUser?.completionNumber}%)"
            tv_attention.gone()
            tv_chat.gone()
        } else {
            tv_edit_info.gone()
            tv_attention.visible()
            tv_chat.visible()
        }

        // Banner order is the video first if there is one, with the avatar passed alongside, then
        // the avatar, then the album split on commas with empty pieces dropped. A video plus
        // "a.jpg,,b.jpg" gives four pages.
        mImages.clear()
        //视频
        if (!mUser?.videoUrl.isNullOrEmpty()) {
            val videoUrl = mUser?.videoUrl ?: ""
            val avatar = mUser?.avatar ?: ""
            mImages.add(UserMediaBean(videoUrl, 1, avatar))
        }
        //头像
        mImages.add(
            UserMediaBean(
                mUser?.avatar ?: ""
            )
        )

        //相册
        mUser?.imageUrl?.apply {
            val items = split(",").filter { it.isNotEmpty() }.map { UserMediaBean(it) }
            mImages.addAll(items)
        }

        mImageIds.clear()
        // Every rebuild hands out new ids: a first refresh with three items gets 0,1,2, and a
        // later one with four gets 3,4,5,6.
        mImages.forEach { _ -> mImageIds.add(mNextImageId++) }
        imageAdapter.notifyDataSetChanged()


        //录音
        if (mUser?.voiceUrl.isNullOrEmpty()) {
            tvVoice.gone()
        } else {
            tvVoice.visible()
            // The callback's mDuration parameter shadows the field, so the field is written
            // through this@UserInfoActivity.
            mUser?.voiceUrl.getVoiceDuration(tvVoice) { view, mDuration ->
                this@UserInfoActivity.mDuration = mDuration
                tvVoice.text = "${this@UserInfoActivity.mDuration / 1000}\""
            }
        }
        // The FM button shows only when roomId is non-empty and not "0".
        if (mUser?.roomId.isNullOrEmpty()) {
            tvFM.gone()
        } else {
            if (mUser?.roomId != "0") {
                tvFM.visible()
            } else {
                tvFM.gone()
            }
        }

        refreshAttentStateUI()
    }

    // When following, the button loses its icon and gets the grey background; otherwise it shows
    // the follow icon on the other background.
    private fun refreshAttentStateUI() {
        if (mUser?.followersState == StateBoolean.YES) {
            tv_attention.text = "取消关注"
            tv_attention.setCompoundDrawables(null, null, null, null)
            tv_attention.setBackgroundResource(R.drawable.shape_99_30r_30p)
        } else {
            tv_attention.setBackgroundResource(R.drawable.shape_8d4_e71_24r)
            tv_attention.text = "关注"
            tv_attention.setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.attention_white, 0, 0, 0
            )
        }
    }

    // Reads tvVoice's left drawable on first access and caches it, so a later drawable change is
    // not picked up; it is null if that drawable is not an AnimationDrawable.
    private val animDrawable: AnimationDrawable? by lazy {
        if (tvVoice.compoundDrawables.isNotEmpty() && tvVoice.compoundDrawables[0] is AnimationDrawable) {
            tvVoice.compoundDrawables[0] as AnimationDrawable
        } else {
            null
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An edited user is posted to mResult, so the observer later reruns the whole refresh on
        // the main thread.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (data == null) return
            val bean = data.getSerializableExtra("data") as? UserBean
            bean?.apply {
                viewModel.mResult.postValue(this)
            }
        }
    }

    // Called with mUser itself, so setting followersState here changes the bean the screen shows.
    private fun attentionUser(user: UserBean) {
        showDialog()
        Api.followUser(user.userId ?: "").defaultScheduler().subscribe(
            object : RespSubscriber<JsonObject?>(this@UserInfoActivity, null) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onSuccess(t: JsonObject?, msg: String?) {
                    // Set on any successful change, even if a later call toggles it back, so
                    // finish() still returns the user.
                    isRelationChange = true
                    user.followersState = StateBoolean.YES
                    refreshAttentStateUI()
                }

                // Only delegates to the base handling.
                override fun onError(code: Int, error: String?) {
                    super.onError(code, error)
                }
            })
    }

    private fun cancelAttentionUser(user: UserBean) {
        showDialog()
        Api.cancelFollowUser(user.userId ?: "").defaultScheduler().subscribe(
            object : RespSubscriber<JsonObject?>(this@UserInfoActivity, null) {
                override fun showToast(): Boolean {
                    return true
                }

                // Mirrors attentionUser, setting the state to NO.
                override fun onSuccess(t: JsonObject?, msg: String?) {
                    isRelationChange = true
                    user.followersState = StateBoolean.NO
                    refreshAttentStateUI()
                }

                override fun onError(code: Int, error: String?) {
                    super.onError(code, error)
                }
            })
    }

    // Besides the base handling, hides the loading overlay shown in onCreate.
    override fun onRequestFinish() {
        super.onRequestFinish()
        flLoading.gone()
    }

    override fun finish() {
        // Returns mUser with RESULT_OK only when the follow state changed on this screen;
        // otherwise no result is set.
        if (isRelationChange) {
            val intent = Intent()
            intent.putExtra("data", mUser)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
