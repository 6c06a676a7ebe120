package com.gartemex.siyu

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.time.Duration

import androidx.fragment.app.FragmentActivity

import com.facebook.drawee.view.DraweeView
import com.facebook.imagepipeline.core.ImagePipelineExperiments
import com.facebook.imagepipeline.core.MemoryChunkType

import com.gartemex.siyu.server.LocalServer

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/**
 * The host side of the program under Robolectric: the local backend, the settings that point the app at it, and
 * following the app from screen to screen.
 */
object Host {
    /** The local backend, started once for the JVM; the app's settings point at it. */
    val server: LocalServer by lazy {
        LocalServer.start(0).also {
            System.setProperty("siyu.api", it.baseUrl().trimEnd('/'))
            System.setProperty("siyu.status.url", it.baseUrl() + "status")
            System.setProperty("siyu.ws", it.wsUrl())
        }
    }

    /** One step of the main looper: the Android clock moves on as far as real time does while background threads work. */
    private fun step() {
        Thread.sleep(STEP_MS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
    }

    /** Runs the main looper and lets background threads work for [ms] milliseconds. */
    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 0 until ms / STEP_MS) step()
    }

    /** Idles until [done] holds or [ms] pass; returns whether it held. */
    fun waitUntil(ms: Long = 10000, done: () -> Boolean): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 0 until ms / STEP_MS) {
            if (done()) return true
            step()
        }
        return done()
    }

    private const val STEP_MS = 20L

    /** Starts [cls] the way the system would (with [intent]'s extras), and returns it created and resumed. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        // each test is a new run of the program: the voice room an earlier test left open is not open here
        com.gartemex.siyu.util.Const.isAudioOpen = false
        prepareDevice()
        val i = Intent(RuntimeEnvironment.getApplication(), cls).also { if (intent != null) it.putExtras(intent) ; it.data = intent?.data }
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /**
     * Lets what runs from before (answers on their way, the screens they reopen and reload, a stale login's 401 that
     * logs out) end now, not in the middle of what comes next.
     */
    fun settle() {
        waitUntil(5000) { server.quietFor() > 200 }
    }

    private var boundFor: android.app.Application? = null

    /** What a phone gives the app and Robolectric does not by itself: mounted storage, the library services it binds. */
    private fun prepareDevice() {
        val app = RuntimeEnvironment.getApplication()
        if (app === boundFor) return
        boundFor = app
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val cls = com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService::class.java
        val binder = Robolectric.buildService(cls).create().get().onBind(Intent(app, cls))
        shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, cls), binder)
    }

    /** Logs [phone] in with [password] on LoginActivity, as a person would, and returns the MainActivity it opens. */
    fun login(phone: String, password: String): Activity {
        settle()
        val login = launch(com.gartemex.siyu.ui.main.LoginActivity::class.java)
        login.findViewById<View>(R.id.tvLoginType).performClick()
        login.findViewById<android.widget.EditText>(R.id.etPhone).setText(phone)
        login.findViewById<android.widget.EditText>(R.id.etPwd).setText(password)
        login.findViewById<View>(R.id.tvProtocol).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
        var main: Activity? = null
        check(waitUntil { nextActivity()?.also { main = it } != null }) { "no screen after logging in $phone" }
        return main!!
    }

    /** The next activity of the app it asked to start, if any, started (intents for other apps are left). */
    fun nextActivity(): Activity? {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<Activity>
            return Robolectric.buildActivity(cls, intent).setup().get()
        }
    }

    /** The class name of the next activity of the app it asked to start, or null (intents for other apps are passed over). */
    fun nextStartedName(): String? {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
            intent.component?.className?.let { return it }
        }
    }

    /** The texts a person sees on [activity] and on the dialogs shown over it. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        collect(activity.window.decorView, out)
        ShadowDialog.getShownDialogs().filter { (it as Dialog).isShowing }.forEach { dialog ->
            dialog.window?.decorView?.let { collect(it, out) }
        }
        return out
    }

    /** The visible TextView below [view] that shows exactly [text]. */
    fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The visible texts below [view] (images left out). */
    fun textsIn(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun dialogFragments(activity: Activity): List<String> =
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName } ?: emptyList()

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && !view.text.isNullOrBlank()) out.add(view.text.toString())
        if (view is DraweeView<*>) Regex("uri=([^,}]+)").find(view.controller.toString())?.let { out.add("[image ${it.groupValues[1]}]") }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    fun describe(activity: Activity): String =
        "== ${activity.javaClass.simpleName} ${dialogFragments(activity).joinToString(" ")}\n   " +
                texts(activity).joinToString(" | ")
}

/**
 * Fresco's native libraries (libimagepipeline, its JPEG transcoder) are Android .so files that a phone loads and the
 * host JVM cannot: NativeMemoryChunk failed to load on Fresco's fetch threads and no picture ever arrived. Here Fresco
 * takes its own Java paths (its memory-type and native-code settings): Java byte buffers and the Java transcoder.
 * Registered in robolectric.properties.
 */
@Implements(ImagePipelineExperiments::class)
class ShadowFrescoExperiments {
    @Implementation fun getMemoryType(): Long = MemoryChunkType.BUFFER_MEMORY.toLong()

    @Implementation fun isNativeCodeDisabled(): Boolean = true
}
