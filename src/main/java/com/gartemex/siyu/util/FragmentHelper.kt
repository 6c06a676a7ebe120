package com.gartemex.siyu.util

import android.content.Context
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Switches between fragments in one container: each is added once, under its class's simple name,
 * and hidden while another is shown.
 */
class FragmentHelper(
    val context: Context,
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int
) {
    private val items = ArrayList<FragmentInfo>()

    class FragmentInfo(val fragment: Fragment, val tag: String = fragment.javaClass.simpleName)

    fun addFragmentItem(info: FragmentInfo) {
        items.add(info)
    }

    /** Shows the fragment added under [tag] and hides the others. */
    fun show(tag: String) {
        val target = items.firstOrNull { it.tag == tag } ?: return
        val transaction = fragmentManager.beginTransaction()
        items.forEach {
            val other = fragmentManager.findFragmentByTag(it.tag) ?: it.fragment
            if (it !== target && other.isAdded) transaction.hide(other)
        }
        val fragment = fragmentManager.findFragmentByTag(tag) ?: target.fragment
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerId, fragment, tag)
        transaction.commitAllowingStateLoss()
    }
}
