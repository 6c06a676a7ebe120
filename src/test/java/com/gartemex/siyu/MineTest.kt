/*
 * Covers the mine tab and the screens behind it under Robolectric, against the local server
 * reached through Host. Mine turns a person's steps into calls: it seeds accounts with one shared
 * password, logs in and opens the tab, and taps views by text or id. It also takes the next
 * started intent, builds that activity itself, and hands a finished child's result back to its
 * parent. GalleryProvider answers media queries with the pictures in its shared list. Each test
 * seeds its own account, walks the screens through Mine and then checks the server's records and
 * logs, the toasts and the views.
 */
package com.gartemex.siyu

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.gartemex.siyu.ui.main.UserInfoActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV

import java.io.File
import java.io.FileOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps a person takes on the mine tab and the screens behind it (used by MineTest and AccountTest). */
object Mine {
    /**
     * The password that seed gives every account, and the one mineTab logs in with.
     */
    const val PWD = "pw123456"
    private val app get() = RuntimeEnvironment.getApplication()

    /** An account of our own, as the operator's data file would hold it, with the password [PWD]. */
    fun seed(phone: String, vararg fields: Pair<String, Any>): JsonObject {
        // Unlike MainTest's seedUser, this sets no nickname of its own, so callers pass nickName
        // as a field.
        val seed = JsonObject().apply {
            addProperty("phone", phone); addProperty("password", PWD)
            // Numbers stay JSON numbers, and every other value is stored as its toString text.
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        Host.server.data().getAsJsonArray("users").add(seed)
        // setData is handed the same data object after the change. The return value is the server
        // state's record for the phone, not the seed object.
        Host.server.setData(Host.server.data())
        return Host.server.state().userBy("phone", phone)
    }

    /** Logs [phone] in and opens the 我的 tab; returns the main screen once the tab shows the account. */
    fun mineTab(phone: String): Activity {
        val main = Host.login(phone, PWD)
        Host.idle(300)
        click(main, "我的")
        // The nickname comes from the server's record, so the account needs one; each seed call in
        // these tests sets it.
        val nick = Host.server.state().userBy("phone", phone)["nickName"].asString
        check(Host.waitUntil { main.findViewById<TextView>(R.id.tv_nick)?.text?.toString() == nick }) { Host.describe(main) }
        return main
    }

    fun find(view: View, text: String): View? = Host.find(view, text)

    /** Clicks the visible text [text] on [a] or on a dialog over it (the clickable view that holds it). */
    fun click(a: Activity, text: String) {
        // Before reversal the roots are ordered as the screen, then the DialogFragments' dialogs,
        // then other showing dialogs.
        val roots = listOf(a.window.decorView) +
                ((a as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.mapNotNull { it.dialog?.window?.decorView } ?: emptyList()) +
                ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        // asReversed searches the last root first, so dialogs win over the screen. The tap then
        // goes to the nearest ancestor with a click listener, or to the found view itself when no
        // ancestor has one.
        val v = checkNotNull(roots.asReversed().firstNotNullOfOrNull { find(it, text) }) { "no \"$text\" on ${Host.describe(a)}" }
        (generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: v).performClick()
        Host.idle()
    }

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        Host.idle()
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** The next intent for one of the app's own screens, waited for. */
    fun nextIntent(ms: Long = 5000): Intent {
        var next: Intent? = null
        // Each poll takes one intent off the queue. Intents with no component are dropped, so an
        // implicit intent started in the meantime is lost to later checks.
        check(Host.waitUntil(ms) { shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.also { next = it } != null }) { "no screen started" }
        return next!!
    }

    /**
     * Builds and sets up the activity class that the intent names, using that intent. The cast to
     * T is unchecked, so a wrong T fails only where the caller uses the result.
     */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    /** Clicks [text] on [a] and returns the screen it opens. */
    fun <T : Activity> open(a: Activity, text: String): T {
        click(a, text)
        return start(nextIntent())
    }

    fun <T : Activity> open(a: Activity, id: Int): T {
        click(a, id)
        return start(nextIntent())
    }

    /** Hands [child]'s result back to [parent], which started it with [request], as the system does on finish. */
    fun returnResult(parent: Activity, request: Intent, child: Activity) {
        assertTrue(child.isFinishing)
        // Passes the child's result code and data to the parent as the reply to request, the
        // intent the parent used to start the child.
        shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        Host.idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits until a toast says [text] (a later toast, such as a code request's "发送成功", may follow it). */
    fun toasted(text: String, ms: Long = 8000) = Host.waitUntil(ms) { ShadowToast.showedToast(text) }

    fun settings(phone: String): Activity = open(mineTab(phone), "设置")

    fun visit(from: JsonObject, to: JsonObject) {
        // Index 0 puts the visit at the front of the server's visits list, stamped with the
        // current time.
        Host.server.state().visits.add(0, JsonObject().apply {
            addProperty("userId", from["userId"].asString); addProperty("targetId", to["userId"].asString)
            addProperty("time", System.currentTimeMillis())
        })
    }
}

/** The phone's gallery for the tests: the pictures in [images], as the media store lists them. */
class GalleryProvider : ContentProvider() {
    companion object {
        /**
         * One list for the whole process, so pictures added by one test stay for the tests that
         * run after it.
         */
        val images = ArrayList<File>()
    }

    /**
     * Ignores the uri, projection, selection and order. Every query gets one row per listed file,
     * holding its path, its name and its modification time.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf("_data", "_display_name", "date_added")).apply {
                // lastModified gives milliseconds, and dividing by 1000 turns it into seconds; for
                // example, 5000 becomes 5.
                images.forEach { addRow(arrayOf<Any>(it.absolutePath, it.name, it.lastModified() / 1000)) }
            }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Jobs 164-188: the mine tab, profiles, the profile editors, footprints and visitors, settings, help, feedback. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading Host.server here makes its first access happen before any test of this
            // class.
            Host.server
        }
    }

    /**
     * Looked up again on each use, so it always reflects the server's current record for that
     * phone.
     */
    private val god get() = Host.server.state().userBy("phone", "13900000001")

    @Test
    fun theMineTabShowsTheAccountAndItsCounts() {
        val me = Mine.seed("13760000001", "nickName" to "我的页甲")
        // One visit from the god to this account must make both the visitor count and the
        // new-visitor count read 1.
        Mine.visit(god, me)
        val main = Mine.mineTab("13760000001")
        val texts = Host.texts(main)
        // On failure, the message lists the texts found on the screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("ID:${me["displayId"].asString}", "订单中心", "小黑屋", "设置", "产品反馈")))
        assertEquals("1", main.findViewById<TextView>(R.id.tvVisitorCount).text.toString())
        assertEquals("1", main.findViewById<TextView>(R.id.tvVisitorNewCount).text.toString())
    }

    // Job 164: a god of the operator's data reaches 大神中心 from 我的
    @Test
    fun aSeededGodReachesTheGodCentreFromMine() {
        val main = Host.login("13900000001", "god001")
        Mine.click(main, "我的")
        // Polls until flGodLayout_imag is shown; on failure the message describes the main screen.
        assertTrue(Host.describe(main), Host.waitUntil { main.findViewById<View>(R.id.flGodLayout_imag).isShown })
        Mine.click(main, R.id.flGodLayout_imag)
        assertEquals("com.gartemex.siyu.ui.mine.GodCenterActivity", Host.nextStartedName())
    }

    @Test
    fun myOwnProfileShowsMyInfoAndTheEditButton() {
        Mine.seed("13760000002", "nickName" to "资料页乙", "autograph" to "今天也要开心")
        val main = Mine.mineTab("13760000002")
        // Tapping rlTop must open a UserInfoActivity, here the account's own profile.
        val profile = Mine.open<UserInfoActivity>(main, R.id.rlTop)
        assertTrue(Host.waitUntil { Host.texts(profile).contains("今天也要开心") })
        val texts = Host.texts(profile)
        assertTrue(texts.toString(), texts.containsAll(listOf("资料页乙", "资料", "动态", "礼物墙")))
        assertTrue(texts.any { it.startsWith("编辑资料(") })
        // On one's own profile tv_attention stays hidden, while on another account's profile, as
        // below, it shows.
        assertFalse(profile.findViewById<View>(R.id.tv_attention).isShown)
    }

    /** Footprints lead to the profile of someone I visited; from there its share sheet, and a report. */
    @Test
    fun aVisitedProfileIsSharedAndReportedFromMyFootprints() {
        val me = Mine.seed("13760000003", "nickName" to "足迹丙")
        // A visit from this account to the god is what the footprint list then shows.
        Mine.visit(me, god)
        val foot = Mine.open<Activity>(Mine.mineTab("13760000003"), R.id.llFootMark)
        assertTrue(Host.waitUntil { Host.texts(foot).contains("小鹿陪玩") })
        val profile = Mine.open<UserInfoActivity>(foot, "小鹿陪玩")
        assertTrue(Host.waitUntil { Host.texts(profile).contains("带你上分") })
        assertTrue(profile.findViewById<View>(R.id.tv_attention).isShown)

        // tv_more opens the share sheet. Its 微信 entry only shows a toast, and its 好友 entry starts
        // ChooseFriendActivity with type 3.
        Mine.click(profile, R.id.tv_more)
        Mine.click(profile, "微信")
        assertTrue(Mine.toasted("分享暂不可用"))
        Mine.click(profile, "好友")
        val choose = Mine.nextIntent()
        assertEquals("com.gartemex.siyu.ui.msg.ChooseFriendActivity", choose.component!!.className)
        assertEquals(3, choose.getIntExtra("type", 0))

        Mine.click(profile, R.id.tv_more)
        val report = Mine.open<Activity>(profile, "举报")
        Mine.click(report, R.id.tvSubmit)
        // Submitting with no reason chosen is refused with a toast.
        assertTrue(Mine.toasted("请选择举报原因"))
        Mine.click(report, "诈骗")
        // tvBlack is tapped before submitting. The stored report then carries blockState YES, and
        // the server lists the god as blocked by this account.
        Mine.click(report, R.id.tvBlack)
        // a picture from the gallery, through the media picker (job 186)
        GalleryProvider.images.add(File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").also { f ->
            FileOutputStream(f).use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        })
        // Registers GalleryProvider under the authority media, so the picker's media queries
        // return the picture just saved.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
        // The first cell of rvImages starts the picker, whose intent must allow up to 4 pictures.
        report.findViewById<RecyclerView>(R.id.rvImages).getChildAt(0).performClick()
        val pick = Mine.nextIntent()
        assertEquals(4, pick.getIntExtra("max_select_count", 0))
        val picker = Mine.start<FragmentActivity>(pick)
        var grid: GridView? = null
        // Waits until some fragment's first child is a GridView with more than one cell, so that
        // position 1 exists to be tapped.
        assertTrue(Host.waitUntil { grid = picker.supportFragmentManager.fragments.firstNotNullOfOrNull { f -> (f.view as? ViewGroup)?.getChildAt(0) as? GridView }; (grid?.adapter?.count ?: 0) > 1 })
        grid!!.performItemClick(null, 1, 1)
        Mine.click(picker, R.id.tvSure)
        // After tvSure finishes the picker, its result goes back to the report screen as the reply
        // to pick.
        Mine.returnResult(report, pick, picker)
        Mine.click(report, R.id.tvSubmit)
        assertTrue(Mine.toasted("举报成功"))
        // The last entry logged under user/userReport is this report. Its images field must be
        // non-empty, which shows the picture was sent.
        val stored = Host.server.state().logs["user/userReport"]!!.last()
        assertTrue(stored["images"].asString.isNotEmpty())
        assertEquals(listOf(god["userId"].asString, "诈骗", "USER", "YES"),
                listOf("targetId", "content", "type", "blockState").map { stored[it].asString })
        assertTrue(Host.server.state().blocked[me["userId"].asString]!!.contains(god["userId"].asString))
    }

    @Test
    fun footprintsAreClearedAndVisitorsListed() {
        val me = Mine.seed("13760000004", "nickName" to "足迹丁")
        Mine.visit(me, god)
        Mine.visit(god, me)
        val main = Mine.mineTab("13760000004")
        // The visitors list shows the god, who visited this account, and the footprints list shows
        // the god, whom this account visited.
        val visitors = Mine.open<Activity>(main, R.id.llRecentlyVisitor)
        assertTrue(Host.waitUntil { Host.texts(visitors).contains("小鹿陪玩") })
        val foot = Mine.open<FragmentActivity>(main, R.id.llFootMark)
        assertTrue(Host.waitUntil { Host.texts(foot).contains("小鹿陪玩") })
        Mine.click(foot, "清空")
        Mine.click(foot, "确定")
        assertTrue(Mine.toasted("清空完成"))
        assertTrue(Host.waitUntil { !Host.texts(foot).contains("小鹿陪玩") })
        // Clearing must remove every visit made by this account from the server, not only from the
        // list on screen.
        assertTrue(Host.server.state().visits.none { it["userId"].asString == me["userId"].asString })
    }

    /**
     * Seeds the account, opens its own profile, opens the edit screen from there and waits until
     * that screen shows the nickname. Returns the server record together with the edit screen.
     */
    private fun editor(phone: String, vararg fields: Pair<String, Any>): Pair<JsonObject, Activity> {
        val me = Mine.seed(phone, *fields)
        val profile = Mine.open<UserInfoActivity>(Mine.mineTab(phone), R.id.rlTop)
        assertTrue(Host.waitUntil { Host.texts(profile).any { it.startsWith("编辑资料(") } })
        val edit = Mine.open<Activity>(profile, R.id.tv_edit_info)
        assertTrue(Host.waitUntil { Host.texts(edit).contains(me["nickName"].asString) })
        return me to edit
    }

    /** Opens the editor [id] of the edit-profile screen, lets [act] work on it, and hands its result back. */
    private fun subEditor(edit: Activity, id: Int, act: (Activity) -> Unit): Activity {
        // The intent is taken right after the tap, so returnResult can later answer exactly that
        // request.
        Mine.click(edit, id)
        val request = Mine.nextIntent()
        val sub = Mine.start<Activity>(request)
        act(sub)
        // The editor must finish itself once act is done, for example after its save is answered.
        assertTrue(Host.waitUntil { sub.isFinishing })
        Mine.returnResult(edit, request, sub)
        return sub
    }

    @Test
    fun theHometownIsChosenFromTheAreas() {
        // The current areas are kept so the finally block can put them back, or remove the key
        // when there were none.
        val areas = Host.server.data().get("areas")
        // With one province holding one city and one district, confirming without scrolling can
        // only choose that path. It is stored and shown joined as 浙江省杭州市西湖区.
        Host.server.data().add("areas", JsonArray().apply {
            add(com.google.gson.JsonParser.parseString("""{"code":"33","area":"浙江省","children":[{"code":"3301","area":"杭州市",
                "children":[{"code":"330106","area":"西湖区"}]}]}"""))
        })
        try {
            val (me, edit) = editor("13760000016", "nickName" to "家乡巳")
            Mine.click(edit, R.id.rl_hometown)
            val dialog = (edit as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<com.gartemex.siyu.ui.store.dialog.SelectAreaDialog>().single()
            // Gives the dialog time to load the areas before tv_sure is tapped.
            Host.idle(1500)
            dialog.requireView().findViewById<View>(R.id.tv_sure).performClick()
            assertTrue(Host.waitUntil { me["hometown"].asString == "浙江省杭州市西湖区" })
            assertTrue(Host.waitUntil(8000) { Host.texts(edit).contains("浙江省杭州市西湖区") })
        } finally {
            if (areas == null) Host.server.data().remove("areas") else Host.server.data().add("areas", areas)
        }
    }

    /** Taps [open] on [edit] and hands back the first picture of the gallery, picked in the media picker. */
    private fun pickFromGallery(edit: Activity, open: () -> Unit) {
        open()
        Host.idle()
        val pick = Mine.nextIntent()
        val picker = Mine.start<FragmentActivity>(pick)
        var grid: GridView? = null
        assertTrue(Host.waitUntil { grid = picker.supportFragmentManager.fragments.firstNotNullOfOrNull { f -> (f.view as? ViewGroup)?.getChildAt(0) as? GridView }; (grid?.adapter?.count ?: 0) > 1 })
        grid!!.performItemClick(null, 1, 1)
        // No tvSure is tapped here, so returnResult's check requires the picker to finish after
        // the item tap alone.
        Mine.returnResult(edit, pick, picker)
    }

    // Job 168: the album's add cell takes a photo from the gallery (cropped and uploaded), its 删除 takes it off; the video cell
    // takes a video.
    @Test
    fun albumPhotosAndAVideoAreAddedAndDeleted() {
        val (me, edit) = editor("13760000019", "nickName" to "相册申")
        // Adds a 300 by 200 PNG, written into the app's cache directory, to the gallery list.
        GalleryProvider.images.add(File(RuntimeEnvironment.getApplication().cacheDir, "album.png").also { f ->
            FileOutputStream(f).use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        })
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
        val album = edit.findViewById<RecyclerView>(R.id.rvImages)
        pickFromGallery(edit) { album.getChildAt(0).performClick() }
        // Picking starts a crop screen. It is built and its result handed straight back, so it
        // must already have finished during setup.
        val crop = Mine.nextIntent()
        Mine.returnResult(edit, crop, Mine.start(crop))
        // Counts imgUrlList on the server record, giving 0 while the field is missing.
        val photos = { me.getAsJsonArray("imgUrlList")?.size() ?: 0 }
        // One uploaded photo on the server and two album items on screen show that the picture
        // reached both.
        assertTrue(Host.waitUntil(8000) { photos() == 1 && album.adapter!!.itemCount == 2 })
        Host.idle(300)
        // The photo's 删除 is searched for inside the album list only.
        checkNotNull(Mine.find(album, "删除")).performClick()
        assertTrue(Mine.toasted("删除相册成功！"))
        assertEquals(0, photos())
        // ll_video goes through the same picker, and the account must end up with a non-empty
        // videoUrl.
        pickFromGallery(edit) { Mine.click(edit, R.id.ll_video) }
        assertTrue(Host.waitUntil(8000) { me["videoUrl"]?.asString?.isNotEmpty() == true })
    }

    @Test
    fun aVoiceIntroIsRecordedAndSaved() {
        val (me, edit) = editor("13760000017", "nickName" to "声音午")
        // RECORD_AUDIO is granted before the voice screen is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        subEditor(edit, R.id.tv_voice) { voice ->
            val touch = voice.findViewById<View>(R.id.tv_touch_view)
            // Sends a touch with the given action to tv_touch_view. A press here is ACTION_DOWN,
            // then an idle, then ACTION_UP.
            fun press(action: Int) = touch.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
            press(android.view.MotionEvent.ACTION_DOWN)
            Host.idle()
            // A release right after the press is refused as too short.
            press(android.view.MotionEvent.ACTION_UP)
            assertTrue(Mine.toasted("录音太短"))
            press(android.view.MotionEvent.ACTION_DOWN)
            // Holding for 4.2 seconds is long enough for the recording to be kept and for rl_info
            // to show.
            Host.idle(4200)
            press(android.view.MotionEvent.ACTION_UP)
            assertTrue(Host.waitUntil { voice.findViewById<View>(R.id.rl_info).isShown })
            // what the microphone recorded (the host's MediaRecorder writes no file)
            val file = com.gartemex.siyu.ui.mine.EditUserVoiceActivity::class.java.getDeclaredField("voiceFile")
                    .apply { isAccessible = true }.get(voice) as java.io.File
            // Fills voiceFile, reached through reflection, with 4096 bytes so the save has
            // something to upload.
            file.writeBytes(ByteArray(4096) { it.toByte() })
            Mine.click(voice, R.id.tv_right)
        }
        assertTrue(me["voiceUrl"].asString.isNotEmpty())
        // voiceLength only has to be present and not negative.
        assertTrue(me["voiceLength"].asInt >= 0)
    }

    @Test
    fun theProfileVideoPlaysInThePlayer() {
        // The videoUrl is stored relative. The player must receive it prefixed with the server's
        // baseUrl, as baseUrl plus files/intro.mp4.
        Mine.seed("13760000018", "nickName" to "视频未", "videoUrl" to "files/intro.mp4")
        val profile = Mine.open<UserInfoActivity>(Mine.mineTab("13760000018"), R.id.rlTop)
        var video: androidx.fragment.app.Fragment? = null
        assertTrue(Host.waitUntil {
            // Polls until a UserInfoVideoFragment exists and has a view, because ivPlay lives in
            // that view.
            video = profile.supportFragmentManager.fragments.firstOrNull { it is com.gartemex.siyu.ui.main.fragment.UserInfoVideoFragment && it.view != null }
            video != null
        })
        Host.idle(300)
        video!!.requireView().findViewById<View>(R.id.ivPlay).performClick()
        val player = Mine.start<Activity>(Mine.nextIntent())
        assertEquals("com.gartemex.siyu.ui.main.VideoPlayerActivity", player.javaClass.name)
        assertEquals(Host.server.baseUrl() + "files/intro.mp4", (player.intent.getSerializableExtra("data") as com.gartemex.siyu.ui.main.bean.UserMediaBean).url)
        Mine.click(player, R.id.ivBack)
        assertTrue(player.isFinishing)
    }

    @Test
    fun theNicknameIsCheckedAndChanged() {
        val (me, edit) = editor("13760000005", "nickName" to "旧昵称戊")
        subEditor(edit, R.id.rl_nick) { nick ->
            Mine.type(nick, R.id.et_content, "")
            // Three saves in turn: an empty nickname, then 小鹿陪玩, which the god already uses, and
            // finally a free name that the server stores.
            Mine.click(nick, R.id.tv_right)
            assertTrue(Mine.toasted("昵称不能为空"))
            Mine.type(nick, R.id.et_content, "小鹿陪玩")
            Mine.click(nick, R.id.tv_right)
            assertTrue(Mine.toasted("昵称已存在"))
            Mine.type(nick, R.id.et_content, "新昵称戊")
            Mine.click(nick, R.id.tv_right)
        }
        assertEquals("新昵称戊", me["nickName"].asString)
        assertTrue(Host.waitUntil { Host.texts(edit).contains("新昵称戊") })
    }

    @Test
    fun theBirthdayMustBeEighteenYearsAgo() {
        val (me, edit) = editor("13760000006", "nickName" to "生日己")
        subEditor(edit, R.id.rl_age) { age ->
            Mine.click(age, R.id.tv_age)
            // tv_age opens a SelectTimeDialog, whose MDatePicker is set directly instead of being
            // scrolled.
            val dialog = (age as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<com.gartemex.siyu.dialog.SelectTimeDialog>().single()
            val picker = dialog.requireView().findViewById<cn.kt.baselib.widget.MDatePicker>(R.id.mDatePicker)
            // A date ten years back must be refused with the under-18 toast.
            picker.setDate(java.time.LocalDate.now().minusYears(10).toString())
            Mine.click(age, "确定")
            assertTrue(Mine.toasted("年龄需年满18周岁"))
            Mine.click(age, R.id.tv_age)
            // The second tap opens another dialog, and last() takes the newest one in case the
            // first is still among the fragments.
            age.supportFragmentManager.fragments.filterIsInstance<com.gartemex.siyu.dialog.SelectTimeDialog>().last()
                    .requireView().findViewById<cn.kt.baselib.widget.MDatePicker>(R.id.mDatePicker).setDate("1998-08-08")
            Mine.click(age, "确定")
            Mine.click(age, R.id.tv_right)
        }
        // The birthday is stored as epoch milliseconds of local midnight on the chosen day, and
        // its constellation is saved along with it.
        assertEquals(java.time.LocalDate.of(1998, 8, 8).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), me["birthday"].asLong)
        assertEquals("狮子座", me["constellation"].asString)
    }

    @Test
    fun signatureAndOccupationAreSaved() {
        val (me, edit) = editor("13760000007", "nickName" to "签名庚")
        subEditor(edit, R.id.rl_signature) { sign ->
            Mine.type(sign, R.id.et_content, "一起开黑吧")
            // The first save waits 600 ms after typing, while the second, below, saves at once.
            Host.idle(600)
            Mine.click(sign, R.id.tv_right)
        }
        assertEquals("一起开黑吧", me["autograph"].asString)
        // the editor reopens with the saved signature, and a save right after typing sends the typed text
        subEditor(edit, R.id.rl_signature) { sign ->
            assertEquals("一起开黑吧", sign.findViewById<EditText>(R.id.et_content).text.toString())
            Mine.type(sign, R.id.et_content, "周末开黑")
            Mine.click(sign, R.id.tv_right)
        }
        assertEquals("周末开黑", me["autograph"].asString)
        subEditor(edit, R.id.rl_occupation) { job ->
            Mine.click(job, "学生")
            Mine.click(job, R.id.tv_right)
        }
        assertEquals("学生", me["occupation"].asString)
    }

    @Test
    fun interestsAreChosenFromTheSkillCatalogue() {
        val (me, edit) = editor("13760000008", "nickName" to "兴趣辛")
        // The first entry of the server's skills list; the saved interest is its showId, not its
        // name.
        val skill = Host.server.state().list("skills")[0].asJsonObject
        subEditor(edit, R.id.rl_interest) { interest ->
            assertTrue(Host.waitUntil { Host.texts(interest).contains(skill["name"].asString) })
            Mine.click(interest, skill["name"].asString)
            Mine.click(interest, R.id.tv_right)
        }
        assertEquals(skill["showId"].asString, me["interest"].asString)
    }

    @Test
    fun aSchoolIsSearchedAndChosen() {
        // the program's start: the splash screen's loading service (run as the system would) saves the server's schools
        // on the phone, then the splash screen goes on to the login
        val launcher = Host.launch(com.gartemex.siyu.ui.main.LauncherActivity::class.java)
        // The application's shadow, used to read the services the app starts.
        val phone = shadowOf(RuntimeEnvironment.getApplication())
        var load: Intent? = null
        assertTrue(Host.waitUntil(8000) {
            // Takes started services off the queue until LoadSourceService appears.
            generateSequence { phone.nextStartedService }.firstOrNull { it.component?.className == com.gartemex.siyu.service.LoadSourceService::class.java.name }
                ?.also { load = it } != null
        })
        // Robolectric only records started services, so the service is built from the captured
        // intent and given one start command.
        Robolectric.buildService(com.gartemex.siyu.service.LoadSourceService::class.java, load).create().startCommand(0, 1)
        val db = com.gartemex.siyu.db.AppDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
        // Polls the app's database until the school table holds 本地大学.
        assertTrue(Host.waitUntil(8000) { db.query("select count(*) from school where name = ?", arrayOf("本地大学")).use { it.moveToFirst(); it.getInt(0) } > 0 })
        assertTrue(Host.waitUntil(10000) { launcher.isFinishing })
        // Once the launcher finishes, the next started screen must be LoginActivity.
        assertEquals(com.gartemex.siyu.ui.main.LoginActivity::class.java.name, Host.nextStartedName())
        val (me, edit) = editor("13760000009", "nickName" to "学校壬")
        subEditor(edit, R.id.rl_school) { school ->
            Mine.type(school, R.id.etSearch, "本地")
            // The search for 本地 must list 本地大学 from the saved schools, and tapping it ends the
            // editor.
            assertTrue(Host.waitUntil { Host.texts(school).contains("本地大学") })
            Mine.click(school, "本地大学")
        }
        assertEquals("本地大学", me["school"].asString)
    }

    @Test
    fun settingsOpenPrivacyNoticeAndAutoplay() {
        val me = Mine.seed("13760000010", "nickName" to "设置癸")
        val setting = Mine.settings("13760000010")
        Mine.click(setting, "清除缓存")
        assertTrue(Mine.toasted("清除完成"))
        val privacy = Mine.open<Activity>(setting, "隐私设置")
        assertTrue(Host.waitUntil { Host.texts(privacy).contains("贵族3级、爵位3级可开启隐身") })
        // the page's own save of the value it read (checking its button saves it) ends before the tap
        Host.idle(300)
        Host.settle()
        Mine.click(privacy, R.id.rbNoNearby)
        // The server logs userSet requests. The account's entry must reach invisibleType
        // NOT_NEARBY, and the online-invisible setting must then be disabled.
        assertTrue(Host.waitUntil { userSet(me)?.get("invisibleType")?.asString == "NOT_NEARBY" })
        assertFalse(privacy.findViewById<View>(R.id.tvOnlineInvisibleSetting).isEnabled)

        val notice = Mine.open<Activity>(setting, "消息提醒")
        // The sound reminder starts out selected. One tap turns it off, and the logged voiceTips
        // becomes OFF.
        assertTrue(Host.waitUntil { notice.findViewById<View>(R.id.tvSound).isSelected })
        Mine.click(notice, R.id.tvSound)
        assertTrue(Host.waitUntil { !notice.findViewById<View>(R.id.tvSound).isSelected })
        assertEquals("OFF", userSet(me)!!["voiceTips"].asString)

        val autoplay = Mine.open<Activity>(setting, "视频自动播放")
        Mine.click(autoplay, R.id.rbClose)
        // Each read uses the opposite default, so only a stored false, and then a stored true, can
        // pass.
        assertFalse(MMKV.defaultMMKV().decodeBool("autoPlay", true))
        Mine.click(autoplay, R.id.rbAuto)
        assertTrue(MMKV.defaultMMKV().decodeBool("autoPlay", false))
    }

    /**
     * The account's first userSet log entry, or null while none has been logged.
     */
    private fun userSet(u: JsonObject) = Host.server.state().logs["userSet"]?.firstOrNull { it["userId"].asString == u["userId"].asString }

    @Test
    fun helpCentreOpensAnArticleAndTheAgreements() {
        Mine.seed("13760000011", "nickName" to "帮助子")
        val help = Mine.open<Activity>(Mine.mineTab("13760000011"), "帮助中心")
        // The first help article's title must be listed, and opening it must show a
        // WebViewActivity carrying the same title.
        val article = Host.server.state().list("helpCenter")[0].asJsonObject
        assertTrue(Host.waitUntil { Host.texts(help).contains(article["title"].asString) })
        val page = Mine.open<Activity>(help, article["title"].asString)
        assertEquals("cn.kt.baselib.activity.WebViewActivity", page.javaClass.name)
        assertTrue(Host.waitUntil(8000) { Host.texts(page).contains(article["title"].asString) })
        Mine.click(help, R.id.tvUserProtocol)
        val agreement = Mine.nextIntent()
        // tvUserProtocol starts a web page whose url ends in user/sys/html?id=2, with the title
        // 用户协议.
        assertTrue(agreement.getStringExtra("url")!!.endsWith("user/sys/html?id=2"))
        assertEquals("用户协议", agreement.getStringExtra("title"))
    }

    @Test
    fun feedbackNeedsWordsAndIsStored() {
        val me = Mine.seed("13760000012", "nickName" to "反馈丑")
        val feedback = Mine.open<Activity>(Mine.mineTab("13760000012"), "产品反馈")
        Mine.click(feedback, "提交")
        // An empty submission is refused. A typed one is logged under user/userFeedback with the
        // user's id and text.
        assertTrue(Mine.toasted("请输入您的反馈意见"))
        Mine.type(feedback, R.id.etContent, "希望多一些开黑房间")
        Mine.click(feedback, "提交")
        assertTrue(Mine.toasted("反馈成功"))
        val stored = Host.server.state().logs["user/userFeedback"]!!.last()
        assertEquals(me["userId"].asString, stored["userId"].asString)
        assertEquals("希望多一些开黑房间", stored["content"].asString)
    }

    @Test
    fun aboutShowsTheVersion() {
        Mine.seed("13760000013", "nickName" to "关于寅")
        val about = Mine.open<Activity>(Mine.settings("13760000013"), "关于我们")
        // The version text gets up to 8 seconds to appear.
        assertTrue(Host.waitUntil(8000) { Host.texts(about).contains("V1.0.0") })
        Mine.click(about, "检查更新")
        assertTrue(Mine.toasted("当前已是最新版本"))
    }

    @Test
    fun theDarkRoomListsABanAndItsReason() {
        // The banned account has state PROHIBIT, and the darkRoom entry below refers to it by
        // phone.
        val banned = Mine.seed("13760000014", "nickName" to "被封卯", "state" to "PROHIBIT")
        Mine.seed("13760000015", "nickName" to "看客辰")
        val bans = JsonArray().apply {
            add(JsonObject().apply {
                addProperty("fid", 9014); addProperty("phone", "13760000014"); addProperty("reason", "辱骂他人")
                addProperty("day", 7); addProperty("createTime", System.currentTimeMillis())
            })
        }
        // darkRoom is added to the server data for this test only, and the finally block removes
        // it.
        Host.server.data().add("darkRoom", bans)
        try {
            val room = Mine.open<FragmentActivity>(Mine.mineTab("13760000015"), "小黑屋")
            assertTrue(Host.waitUntil { Host.texts(room).contains("被封卯") })
            // The list must show the banned account's nickname and, possibly later, its userCode.
            assertTrue(Host.waitUntil(8000) { Host.texts(room).contains(banned["userCode"].asString) })
            Mine.click(room, "被封卯")
            // Tapping the entry must show a text that contains the ban's reason.
            assertTrue(Host.waitUntil { Host.texts(room).any { it.contains("辱骂他人") } })
        } finally {
            Host.server.data().remove("darkRoom")
        }
    }
}
