/*
 * Sorts GuessPeopleBean by integral, highest first. For integrals 5 and 8 the result is 3, so 8
 * comes first.
 */
package com.gartemex.siyu.ui.im.audio

import com.gartemex.siyu.ui.im.audio.guess.GuessPeopleBean

internal object GuessPeopleIntegralComparator : Comparator<GuessPeopleBean> {

    override fun compare(first: GuessPeopleBean, second: GuessPeopleBean): Int {
        return second.integral - first.integral
    }

}
