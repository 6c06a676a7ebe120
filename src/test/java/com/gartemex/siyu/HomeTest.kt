/*
 * Drives the app's home page, accompany-play tab, searches, room hall, rankings and room entry
 * under Robolectric, against the one local backend shared by the JVM, the way a logged-in person
 * would. The companion object holds the helpers: seeding users and posts straight into the
 * backend's state under its lock, logging in with the password seedUser derives, clicking by
 * visible text, and reading the next intent or activity the app asks for. Each test seeds what it
 * needs, logs in through Host.login (which first lets earlier traffic settle), walks the screens,
 * then asserts on visible texts, intent classes and extras, or backend state. Data one test adds
 * stays for later tests, so many checks test containment rather than whole lists.
 */
package com.gartemex.siyu

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.gartemex.siyu.ui.main.fragment.HomeDynamicFragment
import com.gartemex.siyu.ui.main.fragment.HomePageFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 28-39: the home page, the feeds, the accompany-play tab, god lists, searches, the room hall, rankings, entering a room. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Helpers kept in the companion so they need no test instance and can be called as
     * HomeTest.click and so on.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the lazy Host.server starts the backend once for the JVM and sets the system
            // properties the app reads for its addresses, before any test here builds an activity.
            Host.server
        }

        /**
         * A getter, so every use asks the server for its state again; the synchronized blocks
         * below lock on the object it returns.
         */
        private val state get() = Host.server.state()

        /** The visible view showing exactly [text], or null. */
        fun find(view: View, text: String): View? = Host.find(view, text)

        /** Clicks what shows [text] below [root] (or the nearest clickable view holding it, as a list row). */
        fun click(root: View, text: String) {
            // The result is ignored so that, on timeout, the checkNotNull below fails with the
            // texts the view does show.
            Host.waitUntil { find(root, text) != null }
            // Climbs from the matched TextView through its parents to the first with a click
            // listener or marked clickable, such as a list row around its title; if none is, the
            // text view itself is clicked.
            val v = checkNotNull(find(root, text)) { "no \"$text\" in ${texts(root)}" }
            (generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() || it.isClickable } ?: v).performClick()
        }

        /**
         * Searches from the activity's decor view only, so views in dialogs, which sit in their
         * own windows, are not reached.
         */
        fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

        /**
         * Hidden views and blank texts are left out, so comparisons see only labels actually
         * shown.
         */
        fun texts(view: View): List<String> = Host.textsIn(view)

        /** Waits until [activity] shows all of [text]; fails with what it shows. */
        fun shows(activity: Activity, vararg text: String) =
            assertTrue(Host.describe(activity), Host.waitUntil { Host.texts(activity).containsAll(text.toList()) })

        /** Types [word] into the field [id] and presses the keyboard's search key. */
        fun search(activity: Activity, id: Int, word: String) {
            val et = activity.findViewById<EditText>(id)
            et.setText(word)
            // Setting the text alone does not search; onEditorAction with IME_ACTION_SEARCH runs
            // the field's editor listener as the keyboard's search key would.
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        /** An account in the operator's data (password "pw" + the phone's last 4 digits). */
        fun seedUser(phone: String, vararg fields: Pair<String, Any>): JsonObject {
            val seed = JsonObject().apply {
                addProperty("phone", phone)
                // login(phone) rebuilds this same password from the phone, so tests never pass it;
                // a phone shorter than four characters is used whole.
                addProperty("password", "pw" + phone.takeLast(4))
                addProperty("nickName", "用户" + phone.takeLast(4))
                // Added after the defaults, so a nickName pair replaces the default one. JsonArray
                // values stay arrays and numbers stay numbers (latitude 30.26 is stored as a
                // number); anything else, booleans too, is stored as its string, as "superPlayer"
                // to "true" is.
                fields.forEach { (k, v) -> if (v is JsonArray) add(k, v) else if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
            }
            // The new account is appended to the users array and the data handed back to setData
            // while holding the state lock.
            synchronized(state) {
                Host.server.data().getAsJsonArray("users").add(seed)
                Host.server.setData(Host.server.data())
            }
            // Returns the account as the backend holds it, not the seed built above; callers read
            // its userId, which the seed never set.
            return state.userBy("phone", phone)
        }

        fun login(phone: String): Activity = Host.login(phone, "pw" + phone.takeLast(4))

        /**
         * Skill ids as a JSON array of strings; seedUser keeps it an array.
         */
        fun skills(vararg ids: String) = JsonArray().apply { ids.forEach { add(it) } }

        fun id(phone: String): String = state.userBy("phone", phone)["userId"].asString

        /** A post as a user publishes it. */
        fun seedPost(userId: String, content: String) = synchronized(state) {
            // The id comes from the backend state's own counter and also keys the posts map.
            val id = state.nextId()
            state.posts[id] = JsonObject().apply {
                addProperty("id", id); addProperty("userId", userId); addProperty("content", content); addProperty("type", "ORDINARY")
                // No files and an empty resourcesUrl make it a text-only post of type ORDINARY.
                add("files", JsonArray()); addProperty("resourcesUrl", ""); addProperty("createTime", System.currentTimeMillis())
            }
        }

        /** The next activity of the app it asked for, without starting it. */
        fun nextIntent(): Intent? {
            var found: Intent? = null
            // Polls for up to ten seconds. Each read of nextStartedActivity removes that intent
            // from the queue, so intents without a component, for other apps, are dropped on the
            // way; returns null if none with a component arrives.
            Host.waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component != null }?.also { found = it } != null }
            return found
        }

        /** The image a picture view below [view] shows. */
        fun image(view: View): String? {
            // A Fresco DraweeView's controller text includes uri=…; the regex takes what follows
            // up to the next comma or closing brace.
            if (view is com.facebook.drawee.view.DraweeView<*>) return Regex("uri=([^,}]+)").find(view.controller.toString())?.groupValues?.get(1)
            // Depth first: the first picture found below a child is returned.
            if (view is ViewGroup) for (i in 0 until view.childCount) image(view.getChildAt(i))?.let { return it }
            return null
        }

        fun tab(main: Activity, title: String) {
            // Clicks inside the bottom menu only, so a page text equal to the tab title cannot be
            // hit instead.
            click(main.findViewById<View>(R.id.bottomMenu), title)
            // Gives the tab's fragment 300 ms to attach and start loading before the caller looks
            // at it.
            Host.idle(300)
        }

        /**
         * Searches only fragments attached directly to the activity and throws if none is of
         * [cls]; nested pages need the child fragment manager, as the feeds test does.
         */
        fun fragment(main: Activity, cls: Class<out Fragment>): Fragment =
            (main as FragmentActivity).supportFragmentManager.fragments.first { cls.isInstance(it) }
    }

    @Test
    fun homePageShowsBannersHotSkillsAndRecommendedRooms() {
        val main = Host.login("13900000001", "god001")
        shows(main, "推荐房间", "深夜电台", "开黑派单厅")
        val skills = listOf("王者荣耀", "和平精英", "英雄联盟", "更多")
        // Exact equality, so the order and count of hot-skill entries both matter.
        assertTrue(Host.describe(main), Host.waitUntil { texts(main.findViewById(R.id.recyclerSkill)) == skills })
        val banner = main.findViewById<com.youth.banner.Banner<*, *>>(R.id.mBanner)
        // Banner pages live in the RecyclerView that is its ViewPager2's first child.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        // Moves without animation; the wait below polls until a bound page shows the backend's
        // home2.png.
        banner.setCurrentItem(2, false)
        assertTrue(Host.waitUntil { (0 until pages.childCount).any { image(pages.getChildAt(it)) == Host.server.baseUrl() + "files/home2.png" } })
        val recharge = (0 until pages.childCount).map { pages.getChildAt(it) }.first { image(it) == Host.server.baseUrl() + "files/home2.png" }
        recharge.performClick()
        // The banner page with that image leads to the wallet screen.
        assertEquals("com.gartemex.siyu.ui.mine.MyWalletActivity", nextIntent()!!.component!!.className)
    }

    @Test
    fun nearbyGodsComeNearestFirstWithoutTheViewerAndOpenAProfile() {
        val near = seedUser("13730000001", "nickName" to "西湖边大神", "superPlayer" to "true", "skillArray" to skills("1"), "latitude" to 30.26, "longitude" to 120.14)
        seedUser("13730000008", "nickName" to "断桥大神", "superPlayer" to "true", "skillArray" to skills("1"), "latitude" to 30.25, "longitude" to 120.13)
        // The location the app gets while logging in comes from this property; the finally below
        // clears it so it cannot reach later tests, even if login throws.
        System.setProperty("siyu.location", "30.25,120.13,浙江省,杭州市,0571,断桥")
        // Granting both location permissions lets the app ask for the location at all.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = try { login("13730000008") } finally { System.clearProperty("siyu.location") }
        val list = main.findViewById<RecyclerView>(R.id.recyclerNearby)
        assertTrue(Host.describe(main), Host.waitUntil { texts(list).contains("西湖边大神") })
        val names = texts(list)
        // The nearest other god must come first, and the viewer, at the reported spot itself, must
        // not be listed.
        assertEquals(names.toString(), "西湖边大神", names[0])
        assertFalse(names.contains("断桥大神"))
        assertTrue(Host.texts(main).contains("附近的大神"))
        click(list, "西湖边大神")
        val profile = nextIntent()!!
        assertEquals("com.gartemex.siyu.ui.main.UserInfoActivity", profile.component!!.className)
        assertEquals(near["userId"].asString, profile.getStringExtra("id"))
    }

    @Test
    fun theHomeFeedsShowGodsPostsAndTheFollowTabOnlyFollowedPeople() {
        val content = "今晚八点开黑，来一起上分"
        seedPost(id("13900000002"), content)
        seedUser("13730000002")
        val main = login("13730000002")
        val home = fragment(main, HomePageFragment::class.java)
        // A lambda, so each call looks again and finds the page for a type even if it was attached
        // after the tab switch.
        val pages = { type: String -> home.childFragmentManager.fragments.first { it is HomeDynamicFragment && it.arguments?.getString("type") == type } }
        // The page's view stays null until created, hence the comparison with true.
        assertTrue(Host.waitUntil { pages("RECOMMEND_SUPER").view?.let { texts(it).contains(content) } == true })
        main.findViewById<View>(R.id.radioAttention).performClick()
        // A freshly seeded user follows no one, so the follow page shows its empty message.
        assertTrue(Host.waitUntil { pages("FOCUS").view?.let { texts(it).contains("还没有相关的数据") } == true })
        assertFalse(texts(pages("FOCUS").requireView()).contains(content))
        click(pages("RECOMMEND_SUPER").requireView(), content)
        assertEquals("com.gartemex.siyu.ui.main.DynamicTextDetailActivity", nextIntent()!!.component!!.className)
    }

    @Test
    fun theAccompanyTabShowsSkillsAndTheHotFeedAndASkillOpensItsGods() {
        val content = "陪玩页的热门动态：求带飞"
        seedPost(id("13900000002"), content)
        seedUser("13730000003")
        val main = login("13730000003")
        tab(main, "陪玩")
        shows(main, "关注", "热门", "推荐大神", "附近", "王者荣耀", "更多", content)
        click(main, "英雄联盟")
        // Unlike nextIntent, this builds the started activity and resumes it so its texts can be
        // read.
        val gods = Host.nextActivity()!!
        shows(gods, "英雄联盟", "阿杰")
        // The other god lacks this skill, so it must not appear.
        assertFalse(Host.texts(gods).contains("小鹿陪玩"))
    }

    @Test
    fun moreShowsEverySkillByKind() {
        val main = Host.login("13900000001", "god001")
        shows(main, "更多")
        click(main.findViewById<View>(R.id.recyclerSkill), "更多")
        val more = Host.nextActivity()!!
        shows(more, "手游", "王者荣耀", "和平精英", "端游", "英雄联盟")
        // Rows off screen are not bound and their texts are not in the view tree until scrolled
        // to.
        more.findViewById<RecyclerView>(R.id.recyclerSkill).scrollToPosition(3)
        shows(more, "娱乐", "声优聊天")
        click(more, "声优聊天")
        val gods = Host.nextActivity()!!
        shows(gods, "声优聊天", "小鹿陪玩")
    }

    @Test
    fun aGamesGodListFiltersByGenderAndOpensAGod() {
        seedUser("13730000004", "nickName" to "和平小仙女", "gender" to "FEMALE", "superPlayer" to "true", "skillArray" to skills("2"))
        val main = Host.login("13900000001", "god001")
        shows(main, "和平精英")
        click(main.findViewById<View>(R.id.recyclerSkill), "和平精英")
        val gods = Host.nextActivity()!!
        shows(gods, "阿杰")
        click(gods, "性别")
        click(gods, "只看女生")
        // Waits for the filter to drop the male god before checking what stays.
        assertTrue(Host.waitUntil { !Host.texts(gods).contains("阿杰") })
        assertTrue(Host.texts(gods).containsAll(listOf("只看女生", "和平小仙女")))
        click(gods, "和平小仙女")
        assertEquals("com.gartemex.siyu.ui.main.GodSkillIntroActivity", nextIntent()!!.component!!.className)
    }

    @Test
    fun globalSearchFindsUsersAndCategories() {
        val main = Host.login("13900000001", "god001")
        shows(main, "搜索")
        click(main, "搜索")
        val s = Host.nextActivity()!!
        search(s, R.id.etSearch, "和平")
        shows(s, "相关品类", "和平精英")
        search(s, R.id.etSearch, "阿杰")
        shows(s, "相关用户", "阿杰")
        // The second word matches users only, so the category heading must go away.
        assertTrue(Host.waitUntil { !Host.texts(s).contains("相关品类") })
        click(s.findViewById<View>(R.id.rvResults), "阿杰")
        // The result row opens the profile of that user, passed as the "id" extra.
        assertEquals(id("13900000002"), nextIntent()!!.getStringExtra("id"))
    }

    @Test
    fun aSearchThatFindsNothingShowsTheEmptyPictureAndKeepsTheWord() {
        val main = Host.login("13900000001", "god001")
        shows(main, "搜索")
        click(main, "搜索")
        val s = Host.nextActivity()!!
        // A blank word is refused with a toast and no search is made.
        search(s, R.id.etSearch, "   ")
        assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast())
        search(s, R.id.etSearch, "查无此人")
        assertTrue(Host.waitUntil { s.findViewById<View>(R.id.ivEmpty).visibility == View.VISIBLE })
        assertEquals(View.GONE, s.findViewById<View>(R.id.rvResults).visibility)
        // Clearing the field brings back the history list, which must now hold the word just
        // searched.
        s.findViewById<EditText>(R.id.etSearch).setText("")
        assertTrue(Host.waitUntil { texts(s.findViewById(R.id.rvHistory)).contains("查无此人") })
    }

    @Test
    fun theRoomHallShowsItsEntriesTabsAndHotRooms() {
        val main = Host.login("13900000002", "god002")
        tab(main, "聊天室")
        // the busiest room heads the hot list (rooms that other tests open may follow it)
        shows(main, "心动榜", "财富榜", "收藏", "热门", "派单大厅", "深夜电台")
    }

    @Test
    fun searchRoomsFindsByNameAndSaysWhenNothingMatches() {
        val main = Host.login("13900000002", "god002")
        tab(main, "聊天室")
        shows(main, "搜索房间")
        click(main, "搜索房间")
        val s = Host.nextActivity()!!
        assertTrue(Host.waitUntil { texts(s.findViewById(R.id.rvHot)).contains("深夜电台") })
        search(s, R.id.etSearch, "深夜")
        assertTrue(Host.waitUntil { texts(s.findViewById(R.id.rvResults)).contains("深夜电台") })
        assertFalse(texts(s.findViewById(R.id.rvResults)).contains("开黑派单厅"))
        search(s, R.id.etSearch, "没有这个房")
        shows(s, "没有找到相关房间")
    }

    @Test
    fun theDispatchHallListsOnlyOrderRoomsAndSearchesThem() {
        val main = Host.login("13900000002", "god002")
        tab(main, "聊天室")
        shows(main, "派单大厅")
        click(main, "派单大厅")
        val hall = Host.nextActivity()!!
        shows(hall, "开黑派单厅", "主持 : 阿杰")
        assertFalse(Host.texts(hall).contains("深夜电台"))
        // This screen's search field is etContent, not etSearch.
        search(hall, R.id.etContent, "深夜")
        assertTrue(Host.waitUntil { !texts(hall.findViewById(R.id.mRecyclerView)).contains("开黑派单厅") })
    }

    @Test
    fun rankingsShowWhoReceivedAndWhoGaveMost() {
        val giver = seedUser("13730000005", "nickName" to "豪气老板")
        val taker = seedUser("13730000006", "nickName" to "人气女神")
        synchronized(state) {
            // The gift log is created if no test has made one yet; this entry is worth priceQuota
            // 520000 times number 2.
            state.logs.computeIfAbsent("gift") { ArrayList() }.add(JsonObject().apply {
                addProperty("userId", giver["userId"].asString); addProperty("targetId", taker["userId"].asString)
                addProperty("priceQuota", 520000); addProperty("number", 2); addProperty("createTime", System.currentTimeMillis())
            })
        }
        val main = Host.login("13900000002", "god002")
        tab(main, "聊天室")
        shows(main, "心动榜")
        click(main, "心动榜")
        val rank = Host.nextActivity() as FragmentActivity
        // Page 0 is read as the receiving board and page 1 as the giving one; before a page's view
        // exists it yields an empty list, so waitUntil can poll without null checks.
        val page = { i: Int -> rank.supportFragmentManager.fragments.filterIsInstance<com.gartemex.siyu.ui.main.fragment.RankPageFragment>().getOrNull(i)?.view?.let { texts(it) } ?: emptyList() }
        assertTrue(Host.describe(rank), Host.waitUntil { page(0).contains("人气女神") })
        // The giver received nothing, so the receiving board leaves them out.
        assertFalse(page(0).contains("豪气老板"))
        click(rank, "财富榜")
        assertTrue(Host.describe(rank), Host.waitUntil { page(1).contains("豪气老板") })
    }

    @Test
    fun enteringARoomFromTheHallLetsTheUserInAndOpensIt() {
        seedUser("13730000007")
        val main = login("13730000007")
        tab(main, "聊天室")
        shows(main, "深夜电台")
        click(main, "深夜电台")
        val room = nextIntent()!!
        assertEquals("com.gartemex.siyu.ui.im.audio.AudioRoomActivity", room.component!!.className)
        // The room shown under that name in the hall has id 2001.
        assertEquals("2001", room.getStringExtra("id"))
        // Entering records the user among the room's members in the backend.
        assertTrue(state.rooms["2001"]!!["members"].asJsonArray.map { it.asString }.contains(id("13730000007")))
    }

    @Test
    fun aLockedRoomIsRefusedWithoutItsPassword() {
        synchronized(state) {
            // A room with a password, added straight to the backend so the search can find it.
            state.rooms["2901"] = JsonObject().apply {
                addProperty("showId", "2901"); addProperty("name", "上锁小屋"); addProperty("type", "CHAT"); addProperty("password", "1234")
                addProperty("hostUserId", id("13900000001")); addProperty("hostName", "小鹿陪玩"); addProperty("peopleNumber", "0"); addProperty("imCode", "room2901")
            }
        }
        val main = Host.login("13900000002", "god002")
        tab(main, "聊天室")
        shows(main, "搜索房间")
        click(main, "搜索房间")
        val s = Host.nextActivity()!!
        search(s, R.id.etSearch, "上锁小屋")
        assertTrue(Host.waitUntil { texts(s.findViewById(R.id.rvResults)).contains("上锁小屋") })
        click(s.findViewById<View>(R.id.rvResults), "上锁小屋")
        // it asks for the password (RoomTest enters with it)
        assertTrue(Host.waitUntil { (s as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("roomPwd")?.isVisible == true })
        // Null means no screen of the app was started, so the room did not open without its
        // password.
        assertNull(Host.nextStartedName())
    }
}
