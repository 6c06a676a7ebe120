/*
 * Banner view that shows a user's avatar, an ornament image and a colored nickname with a fixed
 * suffix, and moves itself along the X axis in a chained one-shot sequence. startEnterAnim stores
 * the caller's listener and starts the first animator. Each stage's end callback starts the next
 * stage, and a Handler-posted runnable supplies the hold between settling and sliding out. The
 * caller is told only when the final slide-out ends, and stopEnterAnim tears the chain down and
 * parks the view off-screen.
 */
package com.gartemex.siyu.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import cn.kt.baselib.utils.SpanBuilder

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.mine.bean.OrnamentBean
import com.gartemex.siyu.util.getLoginUserInfo
import kotlinx.android.synthetic.main.view_enter_effect_layout.view.*

class EnterEffectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyle:Int=0): RelativeLayout(context,attrs,defStyle) {

    // With a single target value, the animation runs from the current translationX to +70 dp, for
    // example 210 px at density 3.
    private val mUserAnimator1: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(
            this, "translationX",
            (70 * context.resources.displayMetrics.density).toInt().toFloat()
        )
    }
    private val mUserAnimator2 : ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this, "translationX", 0f)
    }
    private val mUserAnimator3 : ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(
            this, "translationX",-
            (520 * context.resources.displayMetrics.density).toInt().toFloat())
    }

    // Slide in, settle at 0, hold for a second, then slide out to the left
    init {
        LayoutInflater.from(context).inflate(R.layout.view_enter_effect_layout, this, true)
        mUserAnimator1.duration = 1300
        mUserAnimator1.interpolator = AccelerateDecelerateInterpolator()
        mUserAnimator1.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mUserAnimator2?.start()
            }
        })

        mUserAnimator2.duration = 700
        mUserAnimator2.interpolator = LinearInterpolator()
        mUserAnimator2.addListener(object :AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                // The handler is created once and reused, so stopEnterAnim removes the runnable
                // from the same queue it was posted to.
                if(handlerTime==null)handlerTime= Handler()
                handlerTime?.postDelayed(runnable,1000)
            }
        })

        mUserAnimator3.duration = 500
        mUserAnimator3.interpolator = AccelerateInterpolator()
        mUserAnimator3.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Pins the exact off-screen offset, the same value that stopEnterAnim uses.
                translationX =
                    -(520 * context.resources.displayMetrics.density).toInt().toFloat()
                mAnimatorListener?.onAnimationEnd(animation)
            }
        })
    }


    // Declared after init, but only read from animator callbacks, which fire after construction
    // has finished.
    var handlerTime : Handler? =null
    var runnable:Runnable = Runnable { mUserAnimator3.start() }


    private var mAnimatorListener: AnimatorListenerAdapter? = null

    fun update(ornamentBean: OrnamentBean) {
        getLoginUserInfo()?.let {
            update(it.avatar,it.nickName,ornamentBean.resourcesUrl,ornamentBean.describe)
        }
    }

    fun update(avatar: String?,nick: String?,resourcesUrl: String?,content: String?) {
        headView.setImageURI(avatar)
        imageView.setImageURI(resourcesUrl)
        tvInfo.text = SpanBuilder(nick.toString()).color(context,R.color.color_67f).build().append("进入聊天室")
    }

    fun startEnterAnim(listener: AnimatorListenerAdapter) {
        mAnimatorListener = listener
        mUserAnimator1.start()
    }

    fun stopEnterAnim() {
        translationX = -(520 * context.resources.displayMetrics.density).toInt().toFloat()
        // The listener is cleared before cancelling because cancelling a running animator also
        // fires its onAnimationEnd, which would start the next stage. Cancelling in stage order
        // and then removing the runnable stops each stage that an earlier cancel may have
        // triggered, and the final stage no longer reaches the caller.
        mAnimatorListener = null
        mUserAnimator1.cancel()
        mUserAnimator2.cancel()
        mUserAnimator3.cancel()
        handlerTime?.removeCallbacks(runnable)
    }

}
