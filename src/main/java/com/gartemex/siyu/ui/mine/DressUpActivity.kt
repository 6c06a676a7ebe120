/*
 * Lets the user preview three kinds of profile decoration (avatar frame, entry effect and chat
 * bubble), one per tab, with a fragment list for each tab and a shared preview area above it. The
 * top radio group picks the tab, and changeView swaps the fragment and the preview widgets for
 * that tab. The fragments report the chosen item through local broadcasts, which set one of three
 * selection fields and redraw that tab's preview. The filter radio groups send a broadcast back
 * with the tab type and an all-or-owned flag.
 */
package com.gartemex.siyu.ui.mine

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.bean.AvatarBean
import com.gartemex.siyu.ui.mine.fragment.BubbleFragment
import com.gartemex.siyu.ui.mine.fragment.InAnimationFragment
import com.gartemex.siyu.ui.mine.fragment.VipAvatarFragment
import com.gartemex.siyu.util.FragmentHelper
import com.gartemex.siyu.util.getLoginUserInfo
import com.gartemex.siyu.util.obBroadcast
import com.gartemex.siyu.util.sendLocalBroadcast
import com.gartemex.siyu.view.ShowEnterEffectView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder

class DressUpActivity : BaseActivity() {

    /**
     * The selected item for each tab; null means nothing is selected, and the matching show method
     * then clears the name and grade labels.
     */
    private var mSelectAvatarBean: AvatarBean? = null
    private var mSelectAnimationBean: AvatarBean? = null
    private var mSelectBubbleBean: AvatarBean? = null

    /**
     * Created on the first changeView call and reused after that, so the three fragments are built
     * only once per activity instance.
     */
    private var fragmentHelper: FragmentHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dress_up)
        // titleBar is given the menu bar so it sits clear of the transparent status bar, and dark
        // font keeps the status icons readable on a light background.
        getImmersionBar()
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .titleBar(findViewById<FrameLayout>(R.id.lvMenu))
            .init()
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        // Each check change first switches the tab and then restyles all three tab buttons, so the
        // text size and typeface always follow the checked state.
        findViewById<RadioGroup>(R.id.radioMenuGroup).setOnCheckedChangeListener { _, checkId ->
                when (checkId) {
                    R.id.radioAvatar -> changeView("avatar")
                    R.id.radioInAnimation -> changeView("inAnimation")
                    R.id.radioBubble -> changeView("bubble")
                }
                changeRadioText()
            }
        // Shows the avatar tab at startup without going through the listener, so changeRadioText
        // is not called here and the first tab styling comes from the layout.
        changeView("avatar")

        // The SELECT and SELECT_FIRST actions of each kind are handled the same way: the bean in
        // the "data" extra replaces that tab's selection and its preview is redrawn.
        obBroadcast(
            this,
            arrayOf(
                "com.gartemex.siyu.action.DRESS_AVATAR_SELECT",
                "com.gartemex.siyu.action.DRESS_AVATAR_SELECT_FIRST",
                "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT",
                "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT_FIRST",
                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT",
                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT_FIRST"
            )
        ) { context, intent ->
            when (intent?.action) {
                "com.gartemex.siyu.action.DRESS_AVATAR_SELECT_FIRST",
                "com.gartemex.siyu.action.DRESS_AVATAR_SELECT" -> {
                    // A missing extra yields null, which showAvatar treats as no selection and
                    // uses to clear the preview.
                    mSelectAvatarBean = intent?.getSerializableExtra("data") as AvatarBean?
                    showAvatar()
                }
                "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT",
                "com.gartemex.siyu.action.DRESS_ANIMATION_SELECT_FIRST" -> {
                    mSelectAnimationBean = intent?.getSerializableExtra("data") as AvatarBean?
                    showInAnimation()
                }
                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT",
                "com.gartemex.siyu.action.DRESS_BUBBLE_SELECT_FIRST" -> {
                    mSelectBubbleBean = intent?.getSerializableExtra("data") as AvatarBean?
                    showBubble()
                }
            }
        }
        // The login avatar is loaded twice: once blurred into ivThumb and once plain into
        // coverView.
        showBlurry()
        val coverView = findViewById<SimpleDraweeView>(R.id.coverView)
        val userInfoBean = getLoginUserInfo(this)
        coverView.setImageURI(userInfoBean?.avatar)
        // Each filter group sends DRESS_CHECK_ALL_OR_HAVE with a "type" equal to the tag used by
        // changeView ("avatar", "inAnimation" or "bubble"). isSelectAll is true for the "all"
        // button and false for the "have" button.
        findViewById<RadioGroup>(R.id.avatarRadioGroup).setOnCheckedChangeListener {
                group, checkId ->
            when(checkId) {
                R.id.avatarRadioAll -> sendLocalBroadcast(this, "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE", bundleOf("type" to "avatar", "isSelectAll" to true))
                R.id.avatarRadioHave -> sendLocalBroadcast(this, "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE", bundleOf("type" to "avatar", "isSelectAll" to false))
            }
        }

        findViewById<RadioGroup>(R.id.animationRadioGroup).setOnCheckedChangeListener {
                group, checkId ->
            when(checkId) {
                R.id.animationRadioAll -> sendLocalBroadcast(this, "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE", bundleOf("type" to "inAnimation", "isSelectAll" to true))
                R.id.animationRadioHave -> sendLocalBroadcast(this, "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE", bundleOf("type" to "inAnimation", "isSelectAll" to false))
            }
        }

        findViewById<RadioGroup>(R.id.bubbleRadioGroup).setOnCheckedChangeListener {
                group, checkId ->
            when(checkId) {
                R.id.bubbleRadioAll -> sendLocalBroadcast(this, "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE", bundleOf("type" to "bubble", "isSelectAll" to true))
                R.id.bubbleRadioHave -> sendLocalBroadcast(this, "com.gartemex.siyu.action.DRESS_CHECK_ALL_OR_HAVE", bundleOf("type" to "bubble", "isSelectAll" to false))
            }
        }
    }

    /**
     * The tag must be "avatar", "inAnimation" or "bubble"; any other value still creates the
     * helper but changes no views.
     */
    private fun changeView(tag: String) {
        if (fragmentHelper == null) {
            fragmentHelper = FragmentHelper(this, supportFragmentManager, R.id.fvDressGroup)
            fragmentHelper?.addFragmentItem(FragmentHelper.FragmentInfo(VipAvatarFragment()))
            fragmentHelper?.addFragmentItem(FragmentHelper.FragmentInfo(InAnimationFragment()))
            fragmentHelper?.addFragmentItem(FragmentHelper.FragmentInfo(BubbleFragment()))
        }
        when (tag) {
            "avatar" -> {
                // The fragment is picked by its class simple name, for example "VipAvatarFragment"
                // for the instance added above.
                fragmentHelper?.show(VipAvatarFragment::class.java.simpleName)
                findViewById<TextView>(R.id.tvType).text = "头像框预览"
                findViewById<FrameLayout>(R.id.fvAvatarGroup).visible()
                findViewById<ShowEnterEffectView>(R.id.showEnterView).gone()
                findViewById<RadioGroup>(R.id.avatarRadioGroup).visible()
                findViewById<RadioGroup>(R.id.animationRadioGroup).gone()
                findViewById<LinearLayout>(R.id.lvBubbleGroup).gone()
                findViewById<RadioGroup>(R.id.bubbleRadioGroup).gone()
            }
            "inAnimation" -> {
                fragmentHelper?.show(InAnimationFragment::class.java.simpleName)
                findViewById<TextView>(R.id.tvType).text = "入场特效预览"
                // Replays the entry effect for an item that is already selected when the user
                // comes back to this tab. With no selection, the effect view is left in the state
                // the previous tab set.
                if (mSelectAnimationBean != null) {
                    showInAnimation()
                }
                findViewById<FrameLayout>(R.id.fvAvatarGroup).gone()
                findViewById<RadioGroup>(R.id.avatarRadioGroup).gone()
                findViewById<RadioGroup>(R.id.animationRadioGroup).visible()
                findViewById<LinearLayout>(R.id.lvBubbleGroup).gone()
                findViewById<RadioGroup>(R.id.bubbleRadioGroup).gone()
            }
            "bubble" -> {
                // tvName and tvGrade are not changed on a tab switch, so they keep the text from
                // whichever selection broadcast arrived last.
                findViewById<TextView>(R.id.tvType).text = "聊天气泡"
                fragmentHelper?.show(BubbleFragment::class.java.simpleName)
                findViewById<FrameLayout>(R.id.fvAvatarGroup).gone()
                findViewById<RadioGroup>(R.id.avatarRadioGroup).gone()
                findViewById<ShowEnterEffectView>(R.id.showEnterView).gone()
                findViewById<RadioGroup>(R.id.animationRadioGroup).gone()
                findViewById<LinearLayout>(R.id.lvBubbleGroup).visible()
                findViewById<RadioGroup>(R.id.bubbleRadioGroup).visible()
            }
        }
    }



    /**
     * Checked buttons get 18dp text and a normal typeface, and unchecked buttons get 16dp and
     * bold. For example, checking radioBubble gives it 18dp normal and sets the other two to 16dp
     * bold.
     */
    private fun changeRadioText() {
        findViewById<RadioButton>(R.id.radioAvatar).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (findViewById<RadioButton>(R.id.radioAvatar).isChecked) 18f else 16f)
        findViewById<RadioButton>(R.id.radioInAnimation).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (findViewById<RadioButton>(R.id.radioInAnimation).isChecked) 18f else 16f)
        findViewById<RadioButton>(R.id.radioBubble).setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (findViewById<RadioButton>(R.id.radioBubble).isChecked) 18f else 16f)

        findViewById<RadioButton>(R.id.radioAvatar).typeface = Typeface.defaultFromStyle(if (findViewById<RadioButton>(R.id.radioAvatar).isChecked) Typeface.NORMAL else Typeface.BOLD)
        findViewById<RadioButton>(R.id.radioInAnimation).typeface = Typeface.defaultFromStyle(if (findViewById<RadioButton>(R.id.radioInAnimation).isChecked) Typeface.NORMAL else Typeface.BOLD)
        findViewById<RadioButton>(R.id.radioBubble).typeface = Typeface.defaultFromStyle(if (findViewById<RadioButton>(R.id.radioBubble).isChecked) Typeface.NORMAL else Typeface.BOLD)
    }

    /**
     * Handles only the avatar frame: the frame image comes from resourcesUrl, and the shared
     * labels show the item name and titleName.
     */
    private fun showAvatar() {
        if (mSelectAvatarBean != null) {
            findViewById<SimpleDraweeView>(R.id.avatarView)?.setImageURI(mSelectAvatarBean?.resourcesUrl)
            findViewById<TextView>(R.id.tvName)?.text = mSelectAvatarBean?.name
            findViewById<TextView>(R.id.tvGrade)?.text = mSelectAvatarBean?.titleName
        } else {
            // An empty URI string is passed to clear the frame image when nothing is selected.
            findViewById<SimpleDraweeView>(R.id.avatarView)?.setImageURI("")
            findViewById<TextView>(R.id.tvName)?.text = ""
            findViewById<TextView>(R.id.tvGrade)?.text = ""
        }
    }

    /**
     * Called from the broadcast and from changeView. A broadcast plays the effect even while
     * another tab is shown, but for the avatar and bubble tabs changeView hides the effect view.
     */
    private fun showInAnimation() {
        if (mSelectAnimationBean != null) {
            // The view is made invisible before it gets the login avatar and the effect URL and
            // starts its animation. The end listener adds nothing beyond the adapter's default.
            findViewById<ShowEnterEffectView>(R.id.showEnterView).invisible()
            findViewById<ShowEnterEffectView>(R.id.showEnterView).update(getLoginUserInfo(this)?.avatar, mSelectAnimationBean?.resourcesUrl)
            findViewById<ShowEnterEffectView>(R.id.showEnterView).startEnterAnim(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
            // Uses the safe-call form on the labels, while the effect view above is dereferenced
            // directly.
            findViewById<TextView>(R.id.tvName)?.text = mSelectAnimationBean?.name
            findViewById<TextView>(R.id.tvGrade)?.text = mSelectAnimationBean?.titleName
        } else {
            findViewById<ShowEnterEffectView>(R.id.showEnterView)?.invisible()
            findViewById<TextView>(R.id.tvName)?.text = ""
            findViewById<TextView>(R.id.tvGrade)?.text = ""
        }
    }

    /**
     * The bubble preview group itself is the indicator: it is shown when there is a selection and
     * made invisible, keeping its layout space, when there is none.
     */
    private fun showBubble() {
        if (mSelectBubbleBean != null) {
            findViewById<LinearLayout>(R.id.lvBubbleGroup)?.visible()
            findViewById<TextView>(R.id.tvName)?.text = mSelectBubbleBean?.name
            findViewById<TextView>(R.id.tvGrade)?.text = mSelectBubbleBean?.titleName
        } else {
            findViewById<LinearLayout>(R.id.lvBubbleGroup)?.invisible()
            findViewById<TextView>(R.id.tvName)?.text = ""
            findViewById<TextView>(R.id.tvGrade)?.text = ""
        }
    }

    /**
     * Any exception while building the request is caught and ignored, so a missing avatar leaves
     * ivThumb with its earlier image.
     */
    private fun showBlurry() {
        try {
            val userInfoBean = getLoginUserInfo(this)
            // A null avatar makes Uri.parse throw, and the catch below absorbs it, so the null
            // check only guards the declared nullable return.
            val uri = Uri.parse(userInfoBean?.avatar)
            if(uri != null) {
                // Fresco blurs the decoded bitmap with 6 box-blur passes of radius 10 before it is
                // shown.
                val request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setPostprocessor(IterativeBoxBlurPostProcessor(6, 10))
                    .build()
                // Passing the existing controller lets Fresco reuse it instead of creating a new
                // one for the view.
                val controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(findViewById<SimpleDraweeView>(R.id.ivThumb).controller)
                    .setImageRequest(request)
                    .build()
                findViewById<SimpleDraweeView>(R.id.ivThumb).controller = controller
            }
        } catch (e: Exception) {
            // a failed blurred background is ignored
        }
    }

    /**
     * Stops the entry animation before the activity's own teardown runs.
     */
    override fun onDestroy() {
        findViewById<ShowEnterEffectView>(R.id.showEnterView)?.stopEnterAnim()
        super.onDestroy()
    }
}
