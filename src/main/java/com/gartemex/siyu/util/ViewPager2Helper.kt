/*
 * Forwards a ViewPager2's page-selected, scroll-offset and scroll-state events to a
 * MagicIndicator, so the indicator follows the pager's position as it moves.
 */
package com.gartemex.siyu.util

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * ViewPager2helper
 */
object ViewPager2Helper {

    fun bind(magicIndicator: MagicIndicator, viewPager2: ViewPager2) {
        // The callback is never unregistered, so each bind call on the same pager adds another
        // forwarder.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                magicIndicator.onPageScrollStateChanged(state)
            }
        })
    }
}
