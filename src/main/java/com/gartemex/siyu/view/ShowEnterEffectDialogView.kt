/*
 * Shows a dialog-style entry effect: the inflated layout holds one image whose URI `update` sets,
 * and `startEnterAnim` slides the whole view horizontally in two chained steps. The first animator
 * moves translationX to 300 dp over 300 ms. Its end callback makes the view visible and starts the
 * second animator, which returns translationX to 0 over 700 ms and then passes the end to the
 * caller's listener. `stopEnterAnim` clears that listener before cancelling, so a stop is not
 * reported to the caller.
 */
package com.gartemex.siyu.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import com.gartemex.siyu.R
import com.facebook.drawee.view.SimpleDraweeView

class ShowEnterEffectDialogView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    init {
        // Inflated in the first init block so that ivAnimation exists before `update` looks it up.
        LayoutInflater.from(getContext()).inflate(R.layout.view_show_enter_effect_dialog_layout, this@ShowEnterEffectDialogView, true)
    }

    private val mUserAnimator1: ObjectAnimator by lazy {
        // With a single value, the start is read from the current translationX when the animator
        // starts; at density 2.0 the target is 300 × 2.0 = 600 px.
        ObjectAnimator.ofFloat(this, "translationX", (300 * context.resources.displayMetrics.density).toInt().toFloat())
    }
    private val mUserAnimator2 by lazy {
        ObjectAnimator.ofFloat(this, "translationX", 0f)
    }

    fun update(resourcesUrl: String?) {
        findViewById<SimpleDraweeView>(R.id.ivAnimation).setImageURI(resourcesUrl)
    }

    init {
        mUserAnimator1.duration = 300
        mUserAnimator1.interpolator = AccelerateDecelerateInterpolator()
        mUserAnimator1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Runs only after the first leg finishes, so during those 300 ms the view keeps
                // whatever visibility it had before.
                mUserAnimator2?.start()
                visibility = VISIBLE
            }
        })

        mUserAnimator2.duration = 700
        mUserAnimator2.interpolator = LinearInterpolator()
        mUserAnimator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mAnimatorListener?.onAnimationEnd(animation)
            }
        })
    }

    /**
     * Held until the second animator ends; it is replaced on each start and cleared by
     * stopEnterAnim.
     */
    private var mAnimatorListener: AnimatorListenerAdapter? = null
    fun startEnterAnim(listener: AnimatorListenerAdapter? = null) {
        this.mAnimatorListener = listener
        mUserAnimator1.start()
    }

    fun stopEnterAnim() {
        // Cleared first because cancelling a running animator also fires onAnimationEnd.
        // Cancelling the first animator therefore starts the second one, which is why the second
        // is cancelled after it.
        mAnimatorListener = null
        mUserAnimator1.cancel()
        mUserAnimator2.cancel()
    }
}
