/*
 * Runs the same two-step slide as the dialog variant, but the layout carries two images: `update`
 * sets an animation URI and an avatar icon URI. `startEnterAnim` stores the listener and runs the
 * 300 ms move to 300 dp. When that ends, the view is made visible and a 700 ms linear return to 0
 * starts; the caller hears only the end of this second leg. `stopEnterAnim` also parks the view at
 * a fixed negative offset.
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

class ShowEnterEffectView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_show_enter_effect_layout, this@ShowEnterEffectView, true)
    }

    private val mUserAnimator1: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(this, "translationX", (300 * context.resources.displayMetrics.density).toInt().toFloat())
    }
    private val mUserAnimator2 by lazy {
        ObjectAnimator.ofFloat(this, "translationX", 0f)
    }

    fun update(avatar: String?, resourcesUrl: String?) {
        // Each nullable URI goes to its own SimpleDraweeView: resourcesUrl to ivAnimation and
        // avatar to ivAnimationIcon.
        findViewById<SimpleDraweeView>(R.id.ivAnimation).setImageURI(resourcesUrl)
        findViewById<SimpleDraweeView>(R.id.ivAnimationIcon).setImageURI(avatar)
    }

    init {
        mUserAnimator1.duration = 300
        mUserAnimator1.interpolator = AccelerateDecelerateInterpolator()
        mUserAnimator1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mUserAnimator2?.start()
                visibility = VISIBLE
            }
        })

        mUserAnimator2.duration = 700
        mUserAnimator2.interpolator = LinearInterpolator()
        mUserAnimator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // This is the only point where the caller is notified; a null listener, as left by
                // stopEnterAnim, silences it.
                mAnimatorListener?.onAnimationEnd(animation)
            }
        })
    }

    private var mAnimatorListener: AnimatorListenerAdapter? = null
    /**
     * Unlike the dialog variant, the listener has no default value, so callers must pass it
     * explicitly, even as null.
     */
    fun startEnterAnim(listener: AnimatorListenerAdapter?) {
        this.mAnimatorListener = listener
        mUserAnimator1.start()
    }

    fun stopEnterAnim() {
        // Moves the view to −520 dp before cancelling; at density 3.0 that is −1560 px. A
        // one-value ObjectAnimator reads its start from the current translationX, so this offset
        // matters for the next start.
        translationX = -(520 * context.resources.displayMetrics.density).toInt().toFloat()
        // Cleared before the cancels, since cancelling a running first animator fires its end
        // callback and starts the second leg, which the next lines then cancel.
        mAnimatorListener = null
        mUserAnimator1.cancel()
        mUserAnimator2.cancel()
    }
}
