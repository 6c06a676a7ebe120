package com.gartemex.siyu

import com.gartemex.siyu.ui.main.MainActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// scratch check by helper uibase (deleted right after running)
@RunWith(RobolectricTestRunner::class)
class UibaseScratchCheck {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }
    }

    @Test
    fun mainTabs() {
        val a = Host.launch(MainActivity::class.java)
        Host.idle(3000)
        println(Host.describe(a))
        val menu = a.findViewById<com.gartemex.siyu.view.BottomMenuView>(R.id.bottomMenu)
        println("menu children=" + menu?.childCount)
        (menu?.getChildAt(3) as? android.view.ViewGroup)?.getChildAt(0)?.performClick()
        Host.idle(2000)
        println(Host.describe(a))
    }
}
