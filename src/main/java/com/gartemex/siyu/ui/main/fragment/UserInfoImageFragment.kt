/*
 * Shows one image in a user's media pager, loaded from the UserMediaBean passed through instance.
 * Tapping it reports the page's position to the shared view model. Arguments are read on first
 * visibility; when "data" is missing the image stays blank.
 */
package com.gartemex.siyu.ui.main.fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.kt.baselib.fragment.BaseFragment
import com.gartemex.siyu.R
import com.gartemex.siyu.ui.main.bean.UserMediaBean
import com.gartemex.siyu.ui.main.viewmodel.UserInfoViewModel
import com.facebook.drawee.view.SimpleDraweeView

class UserInfoImageFragment : BaseFragment() {

    /**
     * Scoped to the activity, so a tap reaches the UserInfoViewModel that UserInfoActivity observes.
     */
    private val mVM: UserInfoViewModel by lazy { ViewModelProvider(requireActivity()).get(UserInfoViewModel::class.java) }

    companion object {
        fun instance(position: Int, userMediaBean: UserMediaBean): Fragment {
            val fragment = UserInfoImageFragment()
            fragment.arguments = bundleOf("data" to userMediaBean, "position" to position)
            return fragment
        }
    }

    override fun onFirstVisibleToUser() {
        val bean = arguments?.getSerializable("data") as? UserMediaBean
        // Defaults to 0 when missing, so a tap would then report the first page.
        val position = arguments?.getInt("position", 0) ?: 0
        bean?.let {
            requireView().findViewById<SimpleDraweeView>(R.id.imageView).setImageURI(it.url)
        }

        // Set even when the bean is null, so a blank page still reports its position on tap.
        requireView().findViewById<SimpleDraweeView>(R.id.imageView).setOnClickListener {
            mVM.onImageClick(position)
        }

    }

    override fun contentViewId(): Int {
        return R.layout.item_image_banner
    }
}
