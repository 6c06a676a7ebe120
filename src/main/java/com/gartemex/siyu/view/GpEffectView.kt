/*
 * Shows a gift banner with the sender's avatar and name, the recipient, the gift image and an
 * animated count, then plays it as a chain of animators. update fills the views from a
 * RoomGiftInfo and sets the count animator's range and duration, so it must run before
 * startEnterAnim. startEnterAnim stores the caller's listener and starts the chain: 1s to +10dp,
 * 1s back to 0, the count running from 1 to the gift number, then 500ms out to -280dp. Only the
 * last stage forwards its end to the stored listener and resets the count text. stopEnterAnim
 * moves the banner off screen and cancels every stage.
 */
package com.gartemex.siyu.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import cn.kt.baselib.utils.log

import com.gartemex.siyu.R
import com.gartemex.siyu.ui.im.model.RoomGiftInfo
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem

class GpEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Caller's listener, set by startEnterAnim and cleared by stopEnterAnim; only mUserAnimator4's
     * end forwards to it.
     */
    private var mAnimatorListener: AnimatorListenerAdapter? = null

    /**
     * A single target value makes the animator start from the view's current translationX; 10dp is
     * converted to whole pixels, e.g. 30px at density 3.0.
     */
    private val mUserAnimator1: ObjectAnimator by lazy { ObjectAnimator.ofFloat(this, "translationX", (10 * context.resources.displayMetrics.density).toInt().toFloat()) }
    private val mUserAnimator2: ObjectAnimator by lazy { ObjectAnimator.ofFloat(this, "translationX", 0f) }
    /**
     * Built with no values; update supplies int values and the duration, and the update listener
     * below casts to Int, so it relies on setIntValues.
     */
    private val mUserAnimator3: ValueAnimator by lazy { ValueAnimator() }
    /**
     * Exit target, e.g. -560px at density 2.0; stopEnterAnim jumps to the same offset.
     */
    private val mUserAnimator4: ObjectAnimator by lazy { ObjectAnimator.ofFloat(this, "translationX", (-280 * context.resources.displayMetrics.density).toInt().toFloat()) }
    private val mUserAnimatorFd: AnimatorSet by lazy {
        AnimatorSet().apply {
            val animatorScaleX = ObjectAnimator.ofFloat(findViewById<AppCompatTextView>(R.id.giff_number), "scaleX", 0f, 1f)
            val animatorScaleY = ObjectAnimator.ofFloat(findViewById<AppCompatTextView>(R.id.giff_number), "scaleY", 0f, 1f)
            duration = 300
            interpolator = DecelerateInterpolator()
            play(animatorScaleX).with(animatorScaleY)
        }
    }

    /**
     * Inflation must come first so the findViewById calls in the listeners and in update find the
     * child views; each stage's end listener starts the next stage.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_gp_enter_effect_layout, this, true)

        mUserAnimator1.apply {
            duration = 1000
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mUserAnimator2.start()
                }
            })
        }

        mUserAnimator2.apply {
            duration = 1000
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mUserAnimator3.start()
                }
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                }
            })
        }
        //礼物数字动画
        mUserAnimator3.apply {
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Int cast matches the setIntValues call in update.
                val animatedValue = it.animatedValue as Int
                findViewById<AppCompatTextView>(R.id.giff_number).text = String.format(resources.getString(R.string.gp_nb), animatedValue.toString())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mUserAnimator4.start()
                }
            })
        }

        mUserAnimator4.apply {
            duration = 500
            interpolator = AccelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mAnimatorListener?.onAnimationEnd(animation)
                    // Resets the count after the exit so the next banner starts from X1.
                    findViewById<AppCompatTextView>(R.id.giff_number).text = "X1"
                }
            })
        }
    }

    fun update(effect: RoomGiftInfo) {
        findViewById<SimpleDraweeView>(R.id.from_imag).setImageURI(effect.fromAvatar ?: "")
        findViewById<AppCompatTextView>(R.id.from_name).text = effect.fromName ?: ""
        findViewById<AppCompatTextView>(R.id.to_name).text = String.format(resources.getString(R.string.gp_ds), effect.toName ?: "")
        findViewById<SimpleDraweeView>(R.id.giff_imag).setImageURI(effect.showImg ?: "")
        // A missing number counts as 1; a non-numeric string throws NumberFormatException here.
        val giftNum: Long = (effect.number ?: "1").toLong()
        // Adjacent ranges share their bounds and the first match wins, so 50 gets 80 × 50 = 4000ms
        // and 100 gets 70 × 100 = 7000ms, while 3000 gets 20 × 3000 = 60000ms. Counts outside
        // 1..100000 leave the duration as it was.
        when {
            1 <= giftNum && 50 >= giftNum -> {
                mUserAnimator3.duration = 80 * giftNum
            }
            50 <= giftNum && 100 >= giftNum -> {
                mUserAnimator3.duration = 70 * giftNum
            }
            100 <= giftNum && 500 >= giftNum -> {
                mUserAnimator3.duration = 40 * giftNum
            }
            500 <= giftNum && 1000 >= giftNum -> {
                mUserAnimator3.duration = 30 * giftNum
            }
            1000 <= giftNum && 3000 >= giftNum -> {
                mUserAnimator3.duration = 20 * giftNum
            }
            3000 <= giftNum && 100000 >= giftNum -> {
                mUserAnimator3.duration = 15 * giftNum
            }
        }
        // The count runs from 1 to the gift number, e.g. 1..20 over 1600ms, and each value is
        // written through the gp_nb format.
        mUserAnimator3.setIntValues(1, (effect.number ?: "1").toInt())
        // Shows X1 until the count stage starts.
        findViewById<AppCompatTextView>(R.id.giff_number).text = "X1"
    }

    fun startEnterAnim(listener: AnimatorListenerAdapter?) {
        // Replaces any earlier listener, so only the latest caller is told when the banner leaves.
        mAnimatorListener = listener
        mUserAnimator1.start()
    }

    fun stopEnterAnim() {
        //移出界面
        translationX = -(280 * context.resources.displayMetrics.density).toInt().toFloat()
        // Cleared before cancelling because cancel() on a running Animator also delivers
        // onAnimationEnd. That would reach the caller and start the next stage, which the cancels
        // that follow, in chain order, then stop.
        mAnimatorListener = null
        mUserAnimator1.cancel()
        mUserAnimator2.cancel()
        mUserAnimator3.cancel()
        mUserAnimator4.cancel()
    }

    /**
     * 礼物数字缩放动画
     */
    private fun animateViewDirection(
        v: View,
        from: Float,
        to: Float,
        tension: Int,
        friction: Int
    ) {
        val spring = SpringSystem.create().createSpring()
        spring.currentValue = from.toDouble()
        spring.springConfig = SpringConfig.fromOrigamiTensionAndFriction(
            tension.toDouble(),
            friction.toDouble()
        )
        spring.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring) {
                v.scaleX = spring.currentValue.toFloat()
                v.scaleY = spring.currentValue.toFloat()
                log(this, "Spring onSpringUpdate")
            }

            override fun onSpringAtRest(spring: Spring?) {
                log(this, "Spring onSpringAtRest")
            }

            override fun onSpringActivate(spring: Spring?) {
                log(this, "Spring onSpringActivate")
            }

            override fun onSpringEndStateChange(spring: Spring?) {
                log(this, "Spring onSpringEndStateChange")
            }
        })
        spring.endValue = to.toDouble()
    }
}
