package com.gartemex.siyu

import android.app.Activity

import com.gartemex.siyu.ui.main.LauncherActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (scripts/start.sh), not a test: starts the local backend, then the app from LauncherActivity
 * under Robolectric, and prints each screen it reaches until the app rests.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {
    @Test
    fun run() {
        println("backend: " + Host.server.baseUrl())
        var activity: Activity = Host.launch(LauncherActivity::class.java)
        var shown = ""
        var quiet = 0L
        while (quiet < 8000) {
            Host.idle(500)
            val next = Host.nextActivity()
            if (next != null) {
                activity = next
                quiet = 0
            } else {
                quiet += 500
            }
            val screen = Host.describe(activity)
            if (screen != shown) {
                println(screen)
                shown = screen
                quiet = 0
            }
        }
    }
}
