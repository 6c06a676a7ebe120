// Stand-in for SVGAPlayer's SVGAImageView: an ImageView that runs the SVGADrawable's timeline once,
// reporting each step and the end to the callback.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Plays the SVGADrawable's timeline once and reports each frame through onStep and the end through
 * onFinished; it never calls onRepeat or onPause, while SVGAPlayer's view repeats forever by
 * default (loops 0) and reports each repeat through onRepeat.
 */
public class SVGAImageView extends AppCompatImageView {
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        stopAnimation();
        if (!(getDrawable() instanceof SVGADrawable)) return;
        final SVGADrawable drawable = (SVGADrawable) getDrawable();
        final int frames = drawable.getVideoItem().getFrames();
        animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setDuration(frames * 1000L / drawable.getVideoItem().getFPS());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            drawable.currentFrame = (Integer) a.getAnimatedValue();
            drawable.invalidateSelf();
            if (callback != null) callback.onStep(drawable.currentFrame, (drawable.currentFrame + 1) / (double) frames);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && callback != null) callback.onFinished();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
