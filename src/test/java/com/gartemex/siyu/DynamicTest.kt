/*
 * Runs the app's post features end to end under Robolectric against the server that Host exposes.
 * Each test seeds users into that server's data, logs in through the UI and drives real views by
 * id or visible text. It then checks both what the screens show and what the server state stored.
 * Helpers build on each other: publishText chains publishScreen and send, openText chains feed and
 * row, and readerOpens publishes as the god before opening the post as the reader. Picker and
 * child-screen results are handed back with receiveResult, and lists are laid out by hand so that
 * their rows exist.
 */
package com.gartemex.siyu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.gartemex.siyu.ui.main.DynamicTextDetailActivity
import com.gartemex.siyu.ui.main.PublishDynamicActivity
import com.gartemex.siyu.ui.main.fragment.HomeDynamicFragment
import com.google.gson.JsonObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File

/** Jobs 85-100: dynamics (posts): publish, read, like, comment, lists, share/report, delete, greet, profile. */
@RunWith(RobolectricTestRunner::class)
class DynamicTest {
    /**
     * Shared by every test in the class, so the server hook and the seeding helpers behave the
     * same in each test.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The hook only reads Host.server, so whatever that first access sets up runs before
            // the first test rather than inside one.
            Host.server
        }

        /** A user of the server's seed data (added once), e.g. a god with skills ("skillArray"). */
        fun seedUser(phone: String, nick: String, vararg fields: Pair<String, Any>): JsonObject {
            // A phone that is already known returns its stored user unchanged, so later calls with
            // other fields never alter it; this makes repeated god() and reader() calls across
            // tests harmless.
            Host.server.state().userBy("phone", phone)?.let { return it }
            val seed = JsonObject().apply {
                addProperty("phone", phone)
                // Every seeded user gets this password, which is why login defaults to the same
                // value.
                addProperty("password", "pwd000")
                addProperty("nickName", nick)
                // Each extra pair goes through Gson's toJsonTree, so "skillArray" to listOf("1")
                // becomes the JSON array ["1"] and "wallet" to 100 becomes a number.
                for ((k, v) in fields) add(k, com.google.gson.Gson().toJsonTree(v))
            }
            // The raw data's users array is extended and passed back through setData; the user is
            // then read back from state(), so the caller gets the server's record with its userId,
            // and the !! fails the test if it was not registered.
            Host.server.data().getAsJsonArray("users").add(seed)
            Host.server.setData(Host.server.data())
            return Host.server.state().userBy("phone", phone)!!
        }

        /**
         * Takes every stored post whose userId matches; callers pick the last one with the wanted
         * content in the map's iteration order.
         */
        fun posts(userId: String) = Host.server.state().posts.values.filter { it["userId"].asString == userId }
    }

    // ---- small helpers of a person's hands ----

    private fun find(root: View, text: String, exact: Boolean = false): View? {
        // A hidden view is skipped together with all of its children, so hidden text never
        // matches.
        if (root.visibility != View.VISIBLE) return null
        // With exact the whole text must equal text, otherwise a substring is enough; a null text
        // yields null, and the == true check rejects it.
        if (root is TextView && root.text?.toString()?.let { if (exact) it == text else it.contains(text) } == true) return root
        // Depth first in child order, so the first match found wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text, exact)?.let { return it }
        return null
    }

    /**
     * The activity window comes first, followed by every dialog still showing; callers reverse the
     * list so that the newest dialog is searched first.
     */
    private fun roots(a: Activity): List<View> =
        listOf(a.window.decorView) + org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** Clicks the view showing [text] (or its nearest clickable parent) on [a] or a dialog over it. */
    private fun click(a: Activity, text: String) {
        // Only an exact text match counts here, which keeps a label from matching inside a longer
        // string.
        var v: View? = roots(a).reversed().firstNotNullOfOrNull { find(it, text, true) }
        assertNotNull("no \"$text\" on ${Host.describe(a)}", v)
        // Climbs to the nearest clickable ancestor; if none is clickable, v ends up null and the
        // !! throws.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        Host.idle(200)
    }

    private fun <T : View> view(a: Activity, id: Int): T {
        var v: T? = null
        // The lambda stores the found view into v as a side effect; if nothing turns up within
        // 2000 ms, v stays null and the AssertionError names the screen.
        Host.waitUntil(2000) { roots(a).reversed().firstNotNullOfOrNull { it.findViewById<T>(id) }?.also { v = it } != null }
        return v ?: throw AssertionError("no view $id on ${Host.describe(a)}")
    }

    /** Taps [v] and lets the app answer. */
    private fun tap(v: View) {
        v.performClick()
        Host.idle(300)
    }

    /**
     * Runs before every test, so any screen that asks for location already holds both permissions.
     */
    @org.junit.Before
    fun grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * The 800 ms idle gives the main screen time to load after login.
     */
    private fun login(phone: String, pwd: String = "pwd000"): Activity = Host.login(phone, pwd).also { Host.idle(800) }

    /** 首页 -> the publish entry. */
    private fun publishScreen(main: Activity): PublishDynamicActivity {
        view<View>(main, R.id.dynamic).performClick()
        // The cast throws if the next activity is not the publish screen.
        return Host.nextActivity() as PublishDynamicActivity
    }

    /** Feeds [a] the result a picker would give for the activity it asked for (a file the test made). */
    private fun pick(a: Activity, vararg paths: String) {
        // This takes the picker intent off the application's queue of started activities, then
        // answers it with the paths under "select_result", as a picker would.
        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertNotNull(asked)
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(*paths)))
        Host.idle(200)
    }

    /**
     * Files live in the cache dir under the given name, so reusing a name overwrites the earlier
     * file.
     */
    private fun file(name: String, bytes: ByteArray): String =
        File(RuntimeEnvironment.getApplication().cacheDir, name).also { it.writeBytes(bytes) }.absolutePath

    private fun png(name: String): String {
        // A 4×4 bitmap compressed to PNG gives a real image file instead of arbitrary bytes.
        val bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
        val out = java.io.ByteArrayOutputStream()
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out)
        return file(name, out.toByteArray())
    }

    private fun send(pub: PublishDynamicActivity, text: String) {
        view<EditText>(pub, R.id.et_content).setText(text)
        // Submits without waiting; callers wait for the publish screen to finish.
        view<View>(pub, R.id.tv_right).performClick()
    }

    /** Publishes [text] as a text post from the program's start; returns the stored post. */
    private fun publishText(main: Activity, userId: String, text: String): JsonObject {
        val pub = publishScreen(main)
        send(pub, text)
        // The screen finishing is taken as the sign that the post was sent; the lookup after it
        // throws NoSuchElementException if no post with exactly this content was stored.
        assertTrue(Host.waitUntil { pub.isFinishing })
        return posts(userId).last { it["content"]?.asString == text }
    }

    /** Publishes a post of [text] with one picked file: an image (tile 图片) or a video (视频). */
    private fun publishMedia(main: Activity, userId: String, text: String, video: Boolean): JsonObject {
        val pub = publishScreen(main)
        // Tapping the grid's first tile brings up the image and video choices, which view() then
        // waits for.
        tap(pub.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0))
        tap(view(pub, if (video) R.id.tv_video else R.id.tv_image))
        // nanoTime keeps file names apart between calls; the video is just 1024 bytes of the
        // pattern it.toByte(), which wraps to -128 at 128.
        pick(pub, if (video) file("v${System.nanoTime()}.mp4", ByteArray(1024) { it.toByte() }) else png("i${System.nanoTime()}.png"))
        send(pub, text)
        // The wait is longer than publishText's because a file has to be uploaded as well.
        assertTrue(Host.waitUntil(8000) { pub.isFinishing })
        return posts(userId).last { it["content"]?.asString == text }
    }

    /** The home page's feed (推荐 = gods' posts, the page it opens on). */
    private fun feed(main: Activity): RecyclerView {
        // Of the visible home fragment's pages, isMenuVisible picks the one the pager currently
        // shows.
        val home = (main as FragmentActivity).supportFragmentManager.fragments.first { it.isVisible }
        val page = home.childFragmentManager.fragments.filterIsInstance<HomeDynamicFragment>().first { it.isMenuVisible }
        // Forcing a refresh makes posts published earlier in the test appear in the list.
        page.onRefresh()  // as a pull to refresh
        Host.idle(800)
        return page.requireView().findViewById(R.id.mRecyclerView)
    }

    /** The row of [list] that shows [text] (the list laid out tall enough to hold its rows). */
    private fun row(list: RecyclerView, text: String): View {
        // An exact 1080×4000 layout makes the RecyclerView create rows for every item that fits;
        // an item below 4000 px would have no row, and the search would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Uses a substring match and returns the first row that contains the text.
        for (i in 0 until list.childCount) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i)
        throw AssertionError("no row \"$text\" in ${Host.describe(list.context as Activity)}")
    }

    /** Opens the text post [text] from the feed of [main]. */
    private fun openText(main: Activity, text: String): DynamicTextDetailActivity {
        row(feed(main), text).performClick()
        val d = Host.nextActivity() as DynamicTextDetailActivity
        // Waits until the post's text appears on the detail screen before handing it back.
        assertTrue(Host.describe(d), Host.waitUntil { find(d.window.decorView, text) != null })
        return d
    }

    /**
     * Fixed phones, so seedUser reuses the same two accounts in every test.
     */
    private val god = "13740000001"
    private val reader = "13740000002"

    /**
     * The god's only skill id is "1", which job88 expects back as the post's skillId.
     */
    private fun god(): JsonObject = seedUser(god, "动态大神", "skillArray" to listOf("1"), "gameApplyState" to "YES")
    private fun reader(): JsonObject = seedUser(reader, "读者", "wallet" to 100)
    private fun id(u: JsonObject) = u["userId"].asString

    /** The god publishes [text]; the reader logs in and opens it from the home feed. */
    private fun readerOpens(text: String): DynamicTextDetailActivity {
        // Both users exist before anyone logs in; the god publishes first, and the reader then
        // finds the post in the home feed.
        val g = god()
        reader()
        publishText(login(god), id(g), text)
        return openText(login(reader), text)
    }

    @Test
    fun job85_publishesATextAndAnImagePost() {
        val g = god()
        val main = login(god)
        val first = publishScreen(main)
        send(first, "今天天气不错")
        assertTrue(Host.waitUntil { first.isFinishing })
        // A post with text only is stored with type ORDINARY.
        assertEquals("ORDINARY", posts(id(g)).last { it["content"]?.asString == "今天天气不错" }["type"].asString)
        // The finished screen's result code and intent are handed to main by hand; the next
        // assertion waits for the success text on main.
        shadowOf(main).receiveResult(Intent(main, PublishDynamicActivity::class.java), shadowOf(first).resultCode, shadowOf(first).resultIntent)
        assertTrue(Host.describe(main), Host.waitUntil { Host.texts(main).contains("发布成功") })

        val pub = publishScreen(main)
        tap(pub.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0))
        tap(view(pub, R.id.tv_image))
        val image = png("dyn1.png")
        // Two images are picked, and then the first tile's close button removes dyn0, so exactly
        // one file remains and its bytes must equal dyn1.png.
        pick(pub, png("dyn0.png"), image)
        tap(pub.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).findViewById(R.id.ivClose))  // the first one is dropped
        send(pub, "晒图")
        assertTrue(Host.waitUntil { pub.isFinishing })
        val stored = posts(id(g)).last { it["content"]?.asString == "晒图" }
        assertEquals(1, stored.getAsJsonArray("files").size())
        val url = stored.getAsJsonArray("files")[0].asJsonObject["resourcesUrl"].asString
        // Downloads the stored URL and compares it byte for byte with the file that was kept.
        assertTrue(File(image).readBytes().contentEquals(java.net.URL(url).readBytes()))
    }

    @Test
    fun job85_anEmptyOrBannedPostIsRefused() {
        val g = god()
        val pub = publishScreen(login(god))
        // Submitting with an empty field must only raise the toast.
        view<View>(pub, R.id.tv_right).performClick()
        assertEquals("请输入有效的发布内容!", ShadowToast.getTextOfLatestToast())
        send(pub, "这里有违禁词")
        // Waits for the empty-content toast to be replaced; the assertions then require the
        // sensitive-word toast, an open screen and no stored post.
        Host.waitUntil { ShadowToast.getTextOfLatestToast() != "请输入有效的发布内容!" }
        assertEquals("存在敏感词汇，请删除后重试！", ShadowToast.getTextOfLatestToast())
        assertFalse(pub.isFinishing)
        assertTrue(posts(id(g)).none { it["content"]?.asString == "这里有违禁词" })
    }

    @Test
    fun job86_aVideoIsPreviewedThenPublished() {
        val g = god()
        val pub = publishScreen(login(god))
        tap(pub.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0))
        tap(view(pub, R.id.tv_video))
        val video = file("clip.mp4", ByteArray(2048) { it.toByte() })
        pick(pub, video)
        pub.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).performClick()
        val preview = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.gartemex.siyu.ui.main.PreviewVideoActivity", preview.component!!.className)
        assertEquals("file://$video", preview.getStringExtra("url"))
        send(pub, "我的视频")
        assertTrue(Host.waitUntil(8000) { pub.isFinishing })
        val stored = posts(id(g)).last { it["content"]?.asString == "我的视频" }
        assertEquals("VIDEO", stored["type"].asString)
        // The served file must keep all 2048 bytes.
        assertEquals(2048, java.net.URL(stored["resourcesUrl"].asString).readBytes().size)
    }

    @Test
    fun job87_aPlaceIsChosenForAPost() {
        val g = god()
        // Fixes the location and two places (fields split by '|', places by ';'); the finally
        // block clears both so later tests are unaffected.
        System.setProperty("siyu.location", "30.28,120.16,浙江省,杭州市,0571,西湖文化广场")
        System.setProperty("siyu.pois", "西湖文化广场|杭州市下城区|30.28,120.16;武林广场|杭州市拱墅区|30.27,120.17")
        try {
            val pub = publishScreen(login(god))
            view<View>(pub, R.id.rl_address).performClick()
            val choose = Host.nextActivity()!!
            assertTrue(Host.describe(choose), Host.waitUntil { find(choose.window.decorView, "武林广场") != null })
            click(choose, "武林广场")
            // Choosing a place finishes the chooser, and its result is then passed to the publish
            // screen by hand.
            assertTrue(choose.isFinishing)
            val sa = shadowOf(choose)
            shadowOf(pub).receiveResult(Intent(pub, choose.javaClass), sa.resultCode, sa.resultIntent)
            assertEquals("武林广场", view<TextView>(pub, R.id.tv_address).text.toString())
            send(pub, "在武林广场")
            assertTrue(Host.waitUntil { pub.isFinishing })
            val stored = posts(id(g)).last { it["content"]?.asString == "在武林广场" }
            assertEquals("武林广场", stored["address"].asString)
            // 30.27 is the first coordinate given for the second place, so the stored post must
            // carry the chosen place and not the current location.
            assertEquals(30.27, stored["storeLat"].asDouble, 1e-6)
        } finally {
            System.clearProperty("siyu.location")
            System.clearProperty("siyu.pois")
        }
    }

    @Test
    fun job88_oneOfMySkillsIsAttached() {
        val g = god()
        val pub = publishScreen(login(god))
        tap(view(pub, R.id.tv_skill))
        val skills = Host.nextActivity()!!
        assertTrue(Host.describe(skills), Host.waitUntil { find(skills.window.decorView, "王者荣耀") != null })
        // The skill list also offers an option to attach no skill.
        assertNotNull(find(skills.window.decorView, "不添加"))
        click(skills, "王者荣耀")
        val sa = shadowOf(skills)
        shadowOf(pub).receiveResult(Intent(pub, skills.javaClass), sa.resultCode, sa.resultIntent)
        assertEquals("王者荣耀", view<TextView>(pub, R.id.tv_skill).text.toString())
        send(pub, "带你上王者")
        assertTrue(Host.waitUntil { pub.isFinishing })
        // The stored skillId must be the god's seeded skill "1".
        assertEquals("1", posts(id(g)).last { it["content"]?.asString == "带你上王者" }["skillId"].asString)
    }

    @Test
    fun job89_92_aTextPostIsReadAndLiked() {
        val d = readerOpens("读我的动态")
        assertNotNull(find(d.window.decorView, "动态大神"))
        view<View>(d, R.id.tvLike).performClick()
        assertTrue(Host.waitUntil { view<TextView>(d, R.id.tv_praise_detail).text.toString() == "读者" })
        val post = posts(id(god())).last { it["content"]?.asString == "读我的动态" }
        // Likes are stored as the key userId:postId.
        assertTrue(Host.server.state().likes.contains(id(reader()) + ":" + post["id"].asString))
    }

    @Test
    fun job92_96_aPostIsLikedCommentedAndSharedFromTheFeed() {
        val g = god()
        reader()
        val post = publishText(login(god), id(g), "在列表里点赞")
        val main = login(reader)
        val list = feed(main)
        // Each row(...) call lays the list out again, so the count read afterwards reflects the
        // refreshed row.
        tap(row(list, "在列表里点赞").findViewById(R.id.viewTouchLike))
        assertTrue(Host.waitUntil { Host.server.state().likes.contains(id(reader()) + ":" + post["id"].asString) })
        assertEquals("1", row(list, "在列表里点赞").findViewById<TextView>(R.id.tvGiveShow).text.toString())
        tap(row(list, "在列表里点赞").findViewById(R.id.ivShare))
        // The share choices open in a dialog, which is why all roots are searched.
        assertNotNull(roots(main).firstNotNullOfOrNull { find(it, "朋友圈") })
        tap(row(list, "在列表里点赞").findViewById(R.id.viewTouchComment))
        val d = Host.nextActivity() as DynamicTextDetailActivity
        // The comment touch area opens the detail with clickType 1, unlike a plain click on the
        // row.
        assertEquals(1, d.intent.getIntExtra("clickType", 0))
    }

    @Test
    fun job93_94_aCommentAReplyAndTheWholeThread() {
        val d = readerOpens("评论我吧")
        view<View>(d, R.id.tvComment).performClick()
        view<EditText>(d, R.id.etContent).setText("写得好")
        click(d, "发送")
        assertTrue(Host.waitUntil { d.mComments.any { it.content == "写得好" } })
        val comment = Host.server.state().comments.values.last { it["content"].asString == "写得好" }
        // A comment on a post is stored with the author's userId as targetId.
        assertEquals(id(god()), comment["targetId"].asString)

        d.findViewById<RecyclerView>(R.id.mRecyclerView).let { row(it, "写得好") }.performClick()
        // Clicking a comment switches the input to a reply addressed to the commenter by nickname.
        assertEquals("回复读者", view<EditText>(d, R.id.etContent).hint.toString())
        view<EditText>(d, R.id.etContent).setText("谢谢")
        click(d, "发送")
        // The failure message carries the toast, the stored comments and the screen's description
        // for diagnosis.
        assertTrue("${ShadowToast.getTextOfLatestToast()} ${Host.server.state().comments} ${Host.describe(d)}", Host.waitUntil { d.mComments.any { c -> c.childComments?.any { it.content == "谢谢" } == true } })
        // The reply's parentId must be the first comment's id.
        assertEquals(comment["id"].asString, Host.server.state().comments.values.last { it["content"].asString == "谢谢" }["parentId"].asString)

        // job 94: the reply thread of a comment, all of it
        val thread = row(d.findViewById(R.id.mRecyclerView), "写得好").findViewById<RecyclerView>(R.id.rv_child_comment)
        // Tapping a reply in the nested list opens a screen with the whole thread.
        tap(row(thread, "谢谢"))
        val all = Host.nextActivity()!!
        assertTrue(Host.describe(all), Host.waitUntil { find(all.window.decorView, "写得好") != null && find(all.window.decorView, "谢谢") != null })
    }

    @Test
    fun job90_anImagePostIsRead() {
        val g = god()
        reader()
        val post = publishMedia(login(god), id(g), "看图", video = false)
        val main = login(reader)
        tap(row(feed(main), "看图"))
        val d = Host.nextActivity()!!
        // Compared by simple name only.
        assertEquals("DynamicImageDetailActivity", d.javaClass.simpleName)
        val url = post.getAsJsonArray("files")[0].asJsonObject["resourcesUrl"].asString
        // The detail must list both the caption and an entry naming the stored file's URL.
        assertTrue(Host.describe(d), Host.waitUntil { Host.texts(d).contains("看图") && Host.texts(d).contains("[image $url]") })
    }

    @Test
    fun job91_100_videoPostsInTheVerticalFeedAndTheirSummarySheet() {
        val g = god()
        reader()
        val gm = login(god)
        publishMedia(gm, id(g), "第一个视频", video = true)
        publishMedia(gm, id(g), "第二个视频", video = true)
        val main = login(reader)
        // The reader opens the second video; loading more must then bring in the first.
        tap(row(feed(main), "第二个视频"))
        val v = Host.nextActivity()!!
        assertEquals("DynamicVideoDetailActivity", v.javaClass.simpleName)
        assertTrue(Host.describe(v), Host.waitUntil { find(v.window.decorView, "第二个视频") != null })
        // pulling up loads the next videos (blog/blogInfo/nextVideo)
        v.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.mSmartRefreshLayout).autoLoadMore()
        val pager = v.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.mViewPager)
        // At least two pages means the earlier video was loaded after the opened one.
        assertTrue(Host.waitUntil { (pager.adapter?.itemCount ?: 0) >= 2 })
        pager.currentItem = 1
        assertTrue(Host.describe(v), Host.waitUntil { find(v.window.decorView, "第一个视频") != null })

        // like it, then the summary sheet (job 100) counts the like
        val page = (v as FragmentActivity).supportFragmentManager.fragments.first { it.isResumed && it.view != null }.requireView()
        tap(page.findViewById(R.id.tv_praise_count))
        assertTrue(Host.waitUntil { (page.findViewById<TextView>(R.id.tv_praise_count)).text.toString() == "1" })
        tap(page.findViewById(R.id.tv_comment_count))
        // The summary sheet must show zero comments, one like and zero tips.
        assertTrue(Host.describe(v), Host.waitUntil { Host.texts(v).containsAll(listOf("评论0", "点赞1", "打赏0")) })
    }

    @Test
    fun job95_whoLikedAndWhoTipped() {
        val d = readerOpens("求点赞求打赏")
        tap(view(d, R.id.tvLike))
        assertTrue(Host.waitUntil { view<TextView>(d, R.id.tv_praise_detail).text.toString() == "读者" })
        // a tip: the gift panel shows the catalogue the app loaded at start (its gift service)
        org.robolectric.Robolectric.buildService(com.gartemex.siyu.service.LoadGiftSourceService::class.java).create().startCommand(0, 1)
        tap(view(d, R.id.tvReward))
        assertTrue(Host.describe(d), Host.waitUntil { Host.texts(d).contains("小心心") })
        click(d, "小心心")
        tap(view(d, R.id.tvSend))
        assertTrue(Host.describe(d), Host.waitUntil { ShadowToast.getTextOfLatestToast() == "打赏成功" })
        tap(view(d, R.id.tv_more_praise))
        val likes = Host.nextActivity()!!
        assertTrue(Host.describe(likes), Host.waitUntil { find(likes.window.decorView, "读者") != null })
        tap(view(d, R.id.tv_more_reward))
        val tips = Host.nextActivity()!!
        // The tips screen must show its header text and the reader who tipped.
        assertTrue(Host.describe(tips), Host.waitUntil { Host.texts(tips).contains("打赏(5)") && Host.texts(tips).contains("读者") })
    }

    @Test
    fun job96_aPostIsSharedOrItsAuthorReported() {
        val d = readerOpens("举报我试试")
        tap(view(d, R.id.tv_more))
        // A reader who is not the author sees no delete option, while report stays reachable.
        assertEquals(View.GONE, view<View>(d, R.id.tvDelete).visibility)
        tap(view(d, R.id.tvReport))
        val report = Host.nextActivity()!!
        assertEquals("ReportActivity", report.javaClass.simpleName)
        click(report, "色情")
        tap(view(report, R.id.tvSubmit))
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "举报成功" })
        // Takes the latest report logged under that endpoint; the !! fails if none was logged.
        val stored = Host.server.state().logs["user/userReport"]!!.last()
        assertEquals(id(god()), stored["targetId"].asString)
        assertEquals("USER", stored["type"].asString)
    }

    @Test
    fun job97_iDeleteMyPost() {
        val g = god()
        val main = login(god)
        val post = publishText(main, id(g), "马上删掉")
        val d = openText(main, "马上删掉")
        tap(view(d, R.id.tv_more))
        // The author sees delete but no report option.
        assertEquals(View.GONE, view<View>(d, R.id.tvReport).visibility)
        tap(view(d, R.id.tvDelete))
        // The confirmation is a dialog, which click() reaches through the dialog roots.
        click(d, "删除")
        assertTrue(Host.waitUntil { d.isFinishing })
        // The post must be gone from server state, not merely hidden.
        assertFalse(Host.server.state().posts.containsKey(post["id"].asString))
    }

    @Test
    fun job98_aReaderGreetsTheGodAndOrders() {
        val g = god()
        reader()
        publishText(login(god), id(g), "来找我玩")
        val main = login(reader)
        tap(row(feed(main), "来找我玩").findViewById(R.id.ivHi))
        // The greeting panel must show the god's nickname and skill.
        assertTrue(Host.describe(main), Host.waitUntil { Host.texts(main).containsAll(listOf("动态大神", "王者荣耀")) })
        tap(view(main, R.id.tvEdit))
        // Ordering from the panel must start the order confirmation screen.
        assertTrue(Host.waitUntil { Host.nextStartedName() == "com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity" })
    }

    @Test
    fun job98_aGodCannotOrderHisOwnSkillFromHisPost() {
        val g = god()
        val main = login(god)
        publishText(main, id(g), "我自己的动态")
        tap(row(feed(main), "我自己的动态").findViewById(R.id.ivHi))
        assertTrue(Host.waitUntil { Host.texts(main).contains("王者荣耀") })
        tap(view(main, R.id.tvEdit))
        assertEquals("不能向自己下单", ShadowToast.getTextOfLatestToast())
        // No activity may start when a god tries to order his own skill.
        assertEquals(null, Host.nextStartedName())
    }

    @Test
    fun job99_aUsersPostsOnTheirProfile() {
        val g = god()
        reader()
        publishText(login(god), id(g), "主页上的动态")
        val main = login(reader)
        // Tapping the author's avatar opens the profile, whose posts tab is then chosen by its
        // text.
        tap(row(feed(main), "主页上的动态").findViewById(R.id.ivFaceImage))
        val profile = Host.nextActivity()!!
        assertEquals("UserInfoActivity", profile.javaClass.simpleName)
        Host.idle(800)
        click(profile, "动态")
        val page = (profile as FragmentActivity).supportFragmentManager.fragments.first { it.javaClass.simpleName == "UserDynamicFragment" }
        // The tab's list must receive at least one item before its rows are searched.
        assertTrue(Host.waitUntil { (page.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.itemCount ?: 0) > 0 })
        // row throws if the post is missing, so this line is the check.
        row(page.requireView().findViewById(R.id.mRecyclerView), "主页上的动态")
    }
}
