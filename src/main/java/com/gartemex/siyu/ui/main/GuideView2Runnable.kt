/*
 * Saves the guide mode flag as true, then starts a three-step curtain flow from the activity's
 * guides, using GuideView2Callback for each step.
 */
package com.gartemex.siyu.ui.main

import com.gartemex.siyu.util.saveYdMode
import com.qw.curtain.lib.CurtainFlow

class GuideView2Runnable(val activity: MainActivity) : Runnable {

    override fun run() {
        activity.saveYdMode(true)
        CurtainFlow.Builder().with(1, activity.stepOneGuide).with(2, activity.stepTwoGuide).with(3, activity
                .stepThreeGuide).create().start(GuideView2Callback(this))
    }
}
