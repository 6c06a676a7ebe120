/*
 * Runs the app under Robolectric against the shared test server reached through Host, and checks
 * three things. First, the application object and its libraries after process start. Second, the
 * splash screen's advert followed by the login screen. Third, an update offer built from a version
 * the test adds to the server's data. Each test waits on conditions through Host.waitUntil instead
 * of fixed steps.
 */
package com.gartemex.siyu


import cn.kt.baselib.constant.Constant
import cn.kt.baselib.mynet.NetStatusHandler

import com.facebook.drawee.backends.pipeline.Fresco
import com.gartemex.siyu.ui.im.dialog.UpdateDialog
import com.gartemex.siyu.ui.main.LauncherActivity
import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.util.FilePathUtil
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1, 2 and 4: the app's process start, the splash screen, and the update offer and its download. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading Host.server here makes the server exist before the first test of the class
            // launches a screen.
            Host.server
        }
    }

    @Test
    fun applicationStartsAndTheStatusCheckStaysRefused() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, LApplication.app)
        assertTrue(Fresco.hasBeenInitialized())
        // This is the version the app reports, which the update test beats with 1.2.0.
        assertEquals("1.0.0", Constant.clientVersion)
        MMKV.defaultMMKV().encode("probe", "kept")
        assertEquals("kept", MMKV.defaultMMKV().decodeString("probe", ""))
        Host.idle(500)
        assertNull(NetStatusHandler.instance.status)
    }

    @Test
    fun splashShowsTheServersAdThenTheLoginScreen() {
        // The splash must show the first ADVERT banner in the server's data, and it is matched to
        // mAd by showId.
        val ad = Host.server.state().list("banners").map { it.asJsonObject }.first { it["typeEnum"].asString == "ADVERT" }
        val launcher = Host.launch(LauncherActivity::class.java)
        assertTrue(Host.waitUntil { launcher.mAd != null })
        assertEquals(ad["showId"].asString, launcher.mAd!!.showId)
        // The splash finishes itself within 8000 ms, and the activity it starts next must be
        // LoginActivity.
        assertTrue(Host.waitUntil(8000) { launcher.isFinishing })
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun aNewerVersionOnTheServerIsOfferedFirst() {
        val versions = Host.server.data().getAsJsonArray("appVersions")
        val newer = JsonObject().apply {
            addProperty("os", "android"); addProperty("version", "1.2.0"); addProperty("content", "新版本说明")
            addProperty("downloadUrl", Host.server.baseUrl() + "files/siyu-1.2.0.apk"); addProperty("forcedUpdate", "1")
        }
        // This changes the server's shared data, so the finally block removes the entry again and
        // later launches see no newer version.
        versions.add(newer)
        try {
            val launcher = Host.launch(LauncherActivity::class.java)
            assertTrue(Host.waitUntil(8000) { launcher.supportFragmentManager.fragments.any { it is UpdateDialog } })
            assertTrue(Host.texts(launcher).any { it.contains("新版本说明") })
            Host.idle(500)
            // While the forced update is offered, the launcher is still alive after 500 ms, unlike
            // the splash test, where it finishes.
            assertTrue(!launcher.isFinishing)
            // the operator's package downloads from the server, then it can be installed
            Host.server.state().files["siyu-1.2.0.apk"] = arrayOf<Any>("application/vnd.android.package-archive", ByteArray(4096) { it.toByte() })
            RoomTest.click(launcher, "立即更新")
            assertTrue(RoomTest.sees(launcher, "立即安装", 10000))
            // The file at the install path for 1.2.0 must hold all 4096 bytes the server served.
            assertEquals(4096L, java.io.File(FilePathUtil.getInstallApkPath("1.2.0")).length())
            RoomTest.click(launcher, "立即安装")
            assertTrue(RoomTest.sees(launcher, "未知来源应用权限申请"))
        } finally {
            versions.remove(newer)
        }
    }
}
