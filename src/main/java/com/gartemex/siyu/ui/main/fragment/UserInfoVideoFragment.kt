/*
 * Shows one video in a user's media pager, using a single decoded frame as a still cover, and
 * opens VideoPlayerActivity with the same UserMediaBean when the play icon is tapped. Glide
 * extracts the frame through its video decoder. When the "data" argument is missing, no cover
 * loads and no listener is set.
 */
package com.gartemex.siyu.ui.main.fragment

import android.content.Context
import android.media.MediaMetadataRetriever
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import cn.kt.baselib.fragment.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.request.RequestOptions
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.VideoPlayerActivity
import com.gartemex.siyu.ui.main.bean.UserMediaBean
import com.gartemex.siyu.util.startActivity

class UserInfoVideoFragment : BaseFragment() {

    companion object {
        fun instance(userMediaBean: UserMediaBean): Fragment {
            val fragment = UserInfoVideoFragment()
            fragment.arguments = bundleOf("data" to userMediaBean)
            return fragment
        }
    }

    override fun onFirstVisibleToUser() {
        val mediaBean = arguments?.getSerializable("data") as? UserMediaBean
        mediaBean?.let {
            // The time is in microseconds, so 1000 * 1 asks for the frame at 1 ms; activity!!
            // throws if the fragment has detached when the block runs.
            activity?.runOnUiThread { loadVideoScreenshot(activity!!, it.url, 1000 * 1) }
            requireView().findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
                // Hands the whole bean to the player under the same "data" key.
                startActivity<VideoPlayerActivity>("data" to mediaBean)
            }
        }
    }

    //加载视频截图，微秒
    private fun loadVideoScreenshot(context: Context, uri: String?, frameTimeMicros: Long) {
        val requestOptions = RequestOptions.frameOf(frameTimeMicros)
        // OPTION_CLOSEST asks MediaMetadataRetriever for the frame nearest the requested time
        // rather than the nearest sync frame.
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)

        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(requireView().findViewById<ImageView>(R.id.imageView))
    }

    override fun contentViewId(): Int {
        return R.layout.item_user_info_video
    }
}
