/*
 * Drives the app's background services and broadcast receivers under Robolectric and checks what
 * they leave behind: database rows, downloaded files, a played sound, toasts and the server's
 * state. Each test seeds server data through Host or Mine and opens the screen that starts a
 * service. `run` then takes that service's start intent and creates the service the way the system
 * would. Before each test a fresh NimSession is installed in NIMClient, and after it the previous
 * one is put back. Server data a test adds is removed in a finally block, so later tests see the
 * unchanged catalogue.
 */
package com.gartemex.siyu

import android.app.Activity
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.content.Intent
import android.media.SoundPool
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.service.LoadGiftSourceService
import com.gartemex.siyu.service.LoadSourceService
import com.gartemex.siyu.service.VoicePromptService
import com.gartemex.siyu.ui.main.LauncherActivity
import com.gartemex.siyu.ui.main.PublishDynamicActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.standin.NimServer
import com.netease.nimlib.standin.NimSession

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app's services and receivers (jobs 195-203): started or registered where the app does it, doing their work. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the current test rather
     * than one kept from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds whatever setSession returned when this test's session was installed, so that `restore`
     * can hand it back.
     */
    private var session: NimSession? = null

    @Before
    fun ownImClient() {
        session = NIMClient.setSession(NimSession())
    }

    @After
    fun restore() {
        NIMClient.setSession(session)
    }

    /** The next service of [cls] the app asked to start, waited for, then run as the system would. */
    private fun <T : Service> run(cls: Class<T>): T {
        // The match is captured from inside the polling lambda because waitUntil only answers true
        // or false.
        var intent: Intent? = null
        check(Host.waitUntil(8000) {
            // Each poll drains every queued started-service intent. Intents for other classes are
            // consumed and dropped, and only the first one whose component class name equals cls
            // is kept.
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == cls.name }?.also { intent = it } != null
        }) { "${cls.simpleName} not started" }
        // onCreate runs, then onStartCommand with the captured intent, flags 0 and start id 1.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get()
    }

    /**
     * Returns column 0 of every row as a string, using the Room database's readable SQLite handle.
     * `use` closes the cursor, and a query with no rows gives an empty list.
     */
    private fun rows(sql: String, vararg args: Any): List<String> =
        AppDatabase.getInstance(app).openHelper.readableDatabase.query(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    // Jobs 71, 195, 196, 203: the splash screen's loading service saves the schools on the phone and starts the gift
    // service, which replaces the gift table with the server's catalogue, downloads each gift's effect file, and stops.
    @Test
    fun theSplashLoadsSchoolsAndGiftsIntoTheDatabase() {
        // The school gets a name no shipped data uses, so a matching row can only come from this
        // run's load.
        Host.server.data().getAsJsonArray("schools").add(JsonObject().apply {
            addProperty("showId", 9301); addProperty("name", "服务测试学院"); addProperty("code", "19301")
        })
        // The gift table is emptied and the thread joined before the screen launches, so the later
        // comparison sees only rows the gift service wrote.
        Thread { AppDatabase.getInstance(app).giftDao().deleteAll() }.apply { start(); join() }
        Host.launch(LauncherActivity::class.java)
        run(LoadSourceService::class.java)
        assertTrue(Host.waitUntil(8000) { rows("select name from school where name = ?", "服务测试学院").isNotEmpty() })
        // The effect folder is emptied, so the file checks below can only pass on files downloaded
        // in this run.
        app.getExternalFilesDir("effect")!!.listFiles()!!.forEach { it.delete() }
        // a gift whose effect file the server lacks: its download fails (404) and nothing is saved for it
        val all = Host.server.data().getAsJsonArray("gifts")
        // deepCopy keeps the new entry from sharing JSON with gift 0. It differs only in id, name
        // and an effect URL the server cannot serve.
        val lost = all[0].asJsonObject.deepCopy().apply { addProperty("showId", "9399"); addProperty("name", "无特效"); addProperty("effectImg", Host.server.baseUrl() + "files/gift-lost.svga") }
        // The catalogue is changed while holding the lock on the server state object, the same
        // lock used for the removal in finally.
        synchronized(Host.server.state()) { all.add(lost) }
        try {
            val gifts = run(LoadGiftSourceService::class.java)
            // The catalogue still contains the lost gift, so its name must also be in the gift
            // table even though no effect file is saved for it.
            val catalogue = Host.server.state().list("gifts").map { it.asJsonObject }
            assertTrue(Host.waitUntil(8000) { rows("select name from gift").sorted() == catalogue.map { it["name"].asString }.sorted() })
            // This limit is longer than the others because the service stops itself only after
            // every download has been tried.
            assertTrue(Host.waitUntil(15000) { shadowOf(gifts).isStoppedBySelf })
            for (g in catalogue - lost) {
                val name = g["effectImg"].asString.substringAfterLast('/')
                // Effect files are saved without their extension, so "x.svga" is expected at
                // effect/x.
                val file = java.io.File(app.getExternalFilesDir("effect"), name.substringBeforeLast('.'))
                assertTrue(name, file.readBytes().contentEquals(java.io.File("stubs/server/files/$name").readBytes()))
            }
            assertFalse(java.io.File(app.getExternalFilesDir("effect"), "gift-lost").exists())
        } finally {
            // The extra gift comes out again so other tests see the original list.
            synchronized(Host.server.state()) { all.remove(lost) }
        }
    }

    // Jobs 197, 202: the main screen starts the voice-prompt service; a red-envelope message (attachment type 31) from
    // another account plays its sound.
    @Test
    fun aRedEnvelopeMessagePlaysTheVoicePrompt() {
        val me = Mine.seed("13830000011", "nickName" to "提示甲")
        val other = Mine.seed("13830000012", "nickName" to "提示乙")
        Host.login("13830000011", Mine.PWD)
        val service = run(VoicePromptService::class.java)
        // The message can only arrive after the service's login has made NIMClient's session
        // belong to this account.
        assertTrue(Host.waitUntil(8000) { NIMClient.getSession().account == me["imCode"].asString })
        // The sender must be registered with NimServer before it can send.
        NimServer.registerAccount(other["imCode"].asString, "t")
        NimServer.sendCustomMessage(other["imCode"].asString, me["imCode"].asString, "{\"type\":31,\"data\":{}}")
        // soundPool is private, so it is read by reflection. It stays null until the service
        // creates it, which the null-safe call below allows for.
        val pool = VoicePromptService::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
        assertTrue(Host.waitUntil(8000) { (pool.get(service) as SoundPool?)?.let { shadowOf(it).wasResourcePlayed(R.raw.voice_redenvelopes) } == true })
    }

    // Job 201: the main screen hears network changes and says which network is in use, or that there is none.
    @Test
    fun aNetworkChangeIsAnnounced() {
        Mine.seed("13830000013", "nickName" to "网络甲")
        Host.login("13830000013", Mine.PWD)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Capabilities that report only a Wi-Fi transport, attached to the active network before
        // the broadcast so the receiver finds Wi-Fi.
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(Mine.toasted("当前使用wifi连接"))
        // Removing all networks leaves no active network, which is the no-connection case.
        shadowOf(cm).clearAllNetworks()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(Mine.toasted("当前无网络连接"))
    }

    // Job 205: the moderation service refuses a picture the operator banned (here a re-compressed copy of it); the
    // post is not published.
    @Test
    fun aBannedPictureIsRefusedByModeration() {
        // A 64×64 picture with a black left half on white, saved as PNG so its exact bytes can be
        // banned.
        val picture = java.io.File(app.cacheDir, "banned.png")
        java.io.FileOutputStream(picture).use { out ->
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
                Canvas(this).apply { drawColor(Color.WHITE); drawRect(0f, 0f, 32f, 64f, Paint().apply { color = Color.BLACK }) }
            }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // The server receives the banned picture as the Base64 of those PNG bytes.
        Host.server.data().add("bannedImages", JsonArray().apply { add(java.util.Base64.getEncoder().encodeToString(picture.readBytes())) })
        try {
            val u = Mine.seed("13830000014", "nickName" to "审核甲")
            val main = Host.login("13830000014", Mine.PWD)
            main.findViewById<View>(R.id.dynamic).performClick()
            val pub = Host.nextActivity() as PublishDynamicActivity
            Host.idle(300)
            // The first entry in the publish screen's list is clicked before the picture button.
            pub.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).performClick()
            Host.idle(300)
            Mine.click(pub, "图片")
            // Answers the picker the screen started, with the picture's path in select_result as
            // the result list.
            shadowOf(pub).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("select_result", arrayListOf(picture.absolutePath)))
            pub.findViewById<EditText>(R.id.et_content).setText("看看这张图")
            Mine.click(pub, R.id.tv_right)
            assertTrue(Mine.toasted("图片不合规，请删除后重试！", 10000))
            // The screen stays open and no post by this user reaches the server.
            assertFalse(pub.isFinishing)
            assertTrue(Host.server.state().posts.values.none { it["userId"].asString == u["userId"].asString })
        } finally {
            Host.server.data().remove("bannedImages")
        }
    }
}
