/*
 * Same frame-over-avatar view as AvatarView, but inflated from its own layout, and its setImageURI
 * passes the avatar URL straight through with no resource or default fallback. The frame is sized
 * from the measured width: it matches the width when there is no frame URL, and is about 1.446
 * times the width otherwise. The resize runs right away once a width is known, after a post before
 * that, and from onMeasure only until the first resize.
 */
package com.gartemex.siyu.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.gartemex.siyu.R
import com.facebook.drawee.view.SimpleDraweeView

class AvatarViewF @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_avatar_view_f, this, true)
    }

    // 头像宽度
    private var mWidth = 0

    /**
     * Once true, onMeasure stops resizing, so later width changes apply only on the next
     * setImageURI call.
     */
    private var isResize = false

    // 框图URL
    private var mCover: String? = ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measuredWidth
        if (!isResize) {
            resetAvatarSize()
        }
    }

    /**
     * 设置头像
     */
    fun setImageURI(cover: String?, avatar: String?) {
        // A null or empty avatar URL is passed as-is, so whatever the layout or image view shows
        // in that case is left to it.
        findViewById<SimpleDraweeView>(R.id.avatarView).setImageURI(avatar)
        findViewById<SimpleDraweeView>(R.id.coverView).setImageURI(cover)
        mCover = cover
        // Before the first measure mWidth is 0, so the resize is posted to run later, once
        // measurement has recorded a width.
        if (mWidth == 0) {
            post {
                resetAvatarSize()
            }
        } else {
            resetAvatarSize()
        }
    }

    /**
     * 重新设置头像大小
     */
    private fun resetAvatarSize() {
        isResize = true
        if (mCover.isNullOrEmpty()) {
            findViewById<SimpleDraweeView>(R.id.coverView).layoutParams.height = mWidth
            findViewById<SimpleDraweeView>(R.id.coverView).layoutParams.width = mWidth
        } else {
            // 框图尺寸按头像计算
            val coverWH = (1.445946f * mWidth).toInt()
            if (findViewById<SimpleDraweeView>(R.id.coverView).layoutParams.width != coverWH && coverWH > 0) {
                findViewById<SimpleDraweeView>(R.id.coverView).layoutParams.width = coverWH
            }
            if (findViewById<SimpleDraweeView>(R.id.coverView).layoutParams.height != coverWH && coverWH > 0) {
                findViewById<SimpleDraweeView>(R.id.coverView).layoutParams.height = coverWH
            }
        }
        findViewById<SimpleDraweeView>(R.id.coverView).requestLayout()
        // The frame is larger than the view, so clipping is disabled to let it draw past the
        // bounds and padding.
        clipChildren = false
        clipToPadding = false
    }

}
