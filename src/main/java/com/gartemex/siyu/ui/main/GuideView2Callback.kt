/*
 * Drives each step of the curtain guide flow: clicking the step's imag_m view moves to the next
 * curtain. On step 1, the click first collapses the AppBarLayout r2 inside the fragment tagged
 * "0".
 */
package com.gartemex.siyu.ui.main

import android.view.View

import com.gartemex.siyu.R
import com.google.android.material.appbar.AppBarLayout
import com.qw.curtain.lib.CurtainFlow
import com.qw.curtain.lib.flow.CurtainFlowInterface

class GuideView2Callback(private val runnable: GuideView2Runnable) : CurtainFlow.CallBack {

    override fun onProcess(currentId: Int, curtainFlow: CurtainFlowInterface) {
        curtainFlow.findViewInCurrentCurtain<View>(R.id.imag_m).setOnClickListener {
            if (currentId == 1) {
                // If the fragment, its view or the layout is missing, the collapse is skipped
                // without error.
                runnable.activity.supportFragmentManager.findFragmentByTag(0.toString())?.view?.findViewById<AppBarLayout>(R
                        .id.r2)?.setExpanded(false)
            }
            curtainFlow.push()
        }
    }

    override fun onFinish() {

    }

}
