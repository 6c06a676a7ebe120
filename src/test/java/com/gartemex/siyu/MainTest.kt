/*
 * Runs the main screen end to end under Robolectric. Each test seeds an account into the local
 * server's data and logs in through Host. It then acts on the screen or on the server state, and
 * waits for the app to react. The companion builds accounts whose password and nickname derive
 * from the phone number, taps views by their text and reads the message tab's badge. A fresh IM
 * session is installed before each test, and Host.settle runs before the earlier session is put
 * back.
 */
package com.gartemex.siyu

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.gartemex.siyu.net.RRetrofit
import com.gartemex.siyu.server.LocalServer
import com.gartemex.siyu.server.MainRoutes
import com.gartemex.siyu.ui.main.LauncherActivity
import com.gartemex.siyu.ui.main.LoginActivity
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.ui.main.UserInfoActivity
import com.gartemex.siyu.ui.main.fragment.ChatMessageFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.standin.NimServer
import com.netease.nimlib.standin.NimSession
import com.tencent.mmkv.MMKV

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 13–17: the main screen, the order pop-up for gods, forced logout and kick-out, log out, server switch. */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading Host.server here makes its first access happen before any test of this
            // class.
            Host.server
        }

        private val app get() = RuntimeEnvironment.getApplication()

        /** An account as the operator's data file would hold it (password "pw" + the phone's last 4 digits). */
        fun seedUser(phone: String, server: LocalServer = Host.server, vararg fields: Pair<String, Any>): JsonObject {
            // Adds the account to the users array of the server's data, hands that data to setData
            // and returns the server state's record for the phone. Phone 13720000001 gets password
            // pw0001 and nickname 用户0001. Extra fields keep JsonArrays as arrays and turn any
            // other value into its string. Because server comes before the vararg, a caller
            // passing fields must name the server positionally.
            val seed = JsonObject().apply {
                addProperty("phone", phone)
                addProperty("password", "pw" + phone.takeLast(4))
                addProperty("nickName", "用户" + phone.takeLast(4))
                fields.forEach { (k, v) -> if (v is JsonArray) add(k, v) else addProperty(k, v.toString()) }
            }
            server.data().getAsJsonArray("users").add(seed)
            server.setData(server.data())
            return server.state().userBy("phone", phone)
        }

        /**
         * Rebuilds the password that seedUser gave the account, so this works only for accounts
         * made by seedUser.
         */
        fun login(user: JsonObject): Activity = Host.login(user["phone"].asString, "pw" + user["phone"].asString.takeLast(4))

        /** The app's next own screen, waited for and started. */
        fun next(ms: Long = 5000): Activity {
            var a: Activity? = null
            // Polls Host.nextActivity for up to ms milliseconds and fails with "no screen started"
            // if nothing comes.
            check(Host.waitUntil(ms) { Host.nextActivity()?.also { a = it } != null }) { "no screen started" }
            return a!!
        }

        /** Clicks what shows [text] (on the newest dialog first, then the screen), as a finger would. */
        fun click(activity: Activity, text: String) {
            // Showing dialogs, in reverse of the order Robolectric lists them, come before the
            // screen's own window, so a dialog's button wins over the same text underneath.
            val roots = ShadowDialog.getShownDialogs().filter { (it as Dialog).isShowing }.reversed().mapNotNull { it.window?.decorView } +
                    activity.window.decorView
            for (root in roots) {
                // A root without the text is skipped. Once a root has the text, the search ends
                // there, and a view with no clickable ancestor fails instead of trying the later
                // roots.
                var v: View? = find(root, text) ?: continue
                while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
                check(v != null) { "nothing clickable shows $text" }
                v.performClick()
                // The short idle lets the tap's work run before the caller goes on.
                Host.idle(100)
                return
            }
            error("no \"$text\" on ${Host.describe(activity)}")
        }

        private fun find(view: View, text: String): View? = Host.find(view, text)

        /** The number on the message tab, or null while it shows none. */
        fun badge(main: Activity): String? = viewTexts(main.findViewById(R.id.bottomMenu)).firstOrNull { it.all(Char::isDigit) || it == "99+" }

        private fun viewTexts(view: View): List<String> = Host.textsIn(view)
    }

    /**
     * Keeps whatever setSession returned when this test's client was installed, so restore can put
     * it back.
     */
    private var session: NimSession? = null

    /** Each test its own IM client, so no screen of another test hears this one's IM events. */
    @Before
    fun ownImClient() {
        session = NIMClient.setSession(NimSession())
    }

    /** The app's last answers (its IM login among them) end in this test, not in the next one's app. */
    @After
    fun restore() {
        // Lets pending work finish while this test's session is still installed, and only then
        // swaps the session back and clears the location override.
        Host.settle()
        NIMClient.setSession(session)
        System.clearProperty("siyu.location")
    }

    /**
     * True once the current IM session is logged in with this user's imCode, within
     * Host.waitUntil's wait.
     */
    private fun imLoggedIn(user: JsonObject) = Host.waitUntil {
        NIMClient.getStatus() == StatusCode.LOGINED && NIMClient.getSession().account == user["imCode"].asString
    }

    @Test
    fun theMainScreenShowsItsTabsLogsIntoImAndStoresWhereTheUserIs() {
        // The app is given a comma-separated location here. The test later finds its latitude
        // 30.59, its province and its city in the server's record, and restore clears the
        // property.
        System.setProperty("siyu.location", "30.59,114.30,湖北省,武汉市,027,光谷")
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val user = seedUser("13720000001")
        val main = login(user)
        assertTrue(main is MainActivity)
        assertTrue(Host.texts(main).containsAll(listOf("首页", "陪玩", "聊天室", "消息", "我的")))
        assertTrue(imLoggedIn(user))
        assertTrue(Host.waitUntil { com.gartemex.siyu.util.getLoginUserInfo(app)?.nickName == "用户0001" })
        // These polls re-read the record that seedUser returned, so they pass only once the server
        // writes the reported location into that same record.
        assertTrue(Host.waitUntil { user["loginAddress"]?.asString == "武汉市" })
        assertEquals(30.59, user["latitude"].asDouble, 1e-9)
        assertEquals("湖北省", user["loginProvince"].asString)

        click(main, "消息")
        // The message tab is looked up in the fragment manager under tag 3, and it must be a
        // visible ChatMessageFragment.
        val tab = (main as MainActivity).supportFragmentManager.findFragmentByTag("3")
        assertTrue(tab is ChatMessageFragment && tab.isVisible)
    }

    @Test
    fun theMessageTabCountsUnreadNoticesAndImMessages() {
        val user = seedUser("13720000002")
        val friend = seedUser("13720000003")
        val main = login(user)
        assertTrue(imLoggedIn(user))
        // the operator's notices are all unread for a new account
        val notices = Host.server.state().list("notices").map { it.asJsonObject }
            .count { it["type"].asString in setOf("SYSTEM", "NOTICE") && !it.has("userId") }
        // The count above takes only SYSTEM and NOTICE entries that name no userId, and it must
        // not be 0.
        assertTrue(notices > 0)
        // With, say, 3 such notices the badge must read 3, and then 4 after the friend's IM text
        // below.
        assertTrue(Host.waitUntil { badge(main) == "$notices" })
        NimServer.sendTextMessage(friend["imCode"].asString, user["imCode"].asString, "在吗")
        assertTrue(Host.waitUntil { badge(main) == "${notices + 1}" })
    }

    @Test
    fun aSharedProfileLinkOpensThatProfileOverTheMainScreen() {
        val user = seedUser("13720000004")
        val god = Host.server.state().userBy("phone", "13900000002")
        login(user)
        // Empties the queue of screens the login started, so the checks that follow see only what
        // the link starts.
        while (Host.nextStartedName() != null) Unit
        // A deep link of type userInfo, whose valueId is the god's userId, handed to the launcher
        // screen.
        val link = Intent().setData(Uri.parse("siyu://open?type=userInfo&valueId=" + god["userId"].asString))
        val launcher = Host.launch(LauncherActivity::class.java, link)
        // The launcher gets up to 9 seconds to finish and hand on to the main screen.
        assertTrue(Host.waitUntil(9000) { launcher.isFinishing })
        assertTrue(next() is MainActivity)
        var intent: Intent? = null
        // After MainActivity, the next started intent must open the profile screen with the god's
        // userId in the extra id.
        assertTrue(Host.waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null })
        assertEquals(UserInfoActivity::class.java.name, intent!!.component!!.className)
        assertEquals(god["userId"].asString, intent!!.getStringExtra("id"))
    }

    @Test
    fun aGodGrabsAnOrderFromTheGlobalPopUp() {
        // Host.server is passed explicitly so that skillArray reaches the vararg; the god's
        // skillArray holds 1, the skill of the order below.
        val god = seedUser("13720000005", Host.server, "skillArray" to JsonArray().apply { add("1") })
        val buyer = seedUser("13720000006")
        val st = Host.server.state()
        val id = st.nextId()
        // a paid order that names no god yet, for skill 1
        synchronized(st) {
            // The order map is changed under the state's lock, as this class does wherever it
            // edits shared server state.
            st.orders[id] = JsonObject().apply {
                listOf("showId" to id, "orderId" to id, "userId" to buyer["userId"].asString, "playerUserId" to "", "skillId" to "1",
                    "chargingType" to "A_ROUND", "state" to "WAITING_LIST").forEach { (k, v) -> addProperty(k, v) }
                addProperty("buyNumber", 1)
                addProperty("orderMoney", 10)
            }
        }
        val main = login(god)
        assertTrue(imLoggedIn(god))
        // offerToGods is called on the server side and its result must be at least 1. The
        // logged-in god's screen then shows the pop-up with the amount, the charging type and the
        // count.
        assertTrue(MainRoutes.offerToGods(st, id) >= 1)
        assertTrue(Host.waitUntil { Host.texts(main).contains("全服新订单：王者荣耀") })
        assertTrue(Host.texts(main).contains("预计可赚取10，单局，1单"))
        click(main, "抢单")
        // Grabbing moves the order from WAITING_LIST to TO_BE_SERVED and names the god as
        // playerUserId, and then the pop-up closes.
        assertTrue(Host.waitUntil { st.orders[id]!!["state"].asString == "TO_BE_SERVED" })
        assertEquals(god["userId"].asString, st.orders[id]!!["playerUserId"].asString)
        assertTrue(Host.waitUntil { !Host.texts(main).contains("全服新订单：王者荣耀") })
    }

    @Test
    fun aSecondLoginOfTheSameAccountSendsTheFirstBackToLogin() {
        val user = seedUser("13720000007")
        login(user)
        assertTrue(imLoggedIn(user))
        // Captures the first device's IM session; after the setSession below, the second login
        // runs on a fresh session.
        val first = NIMClient.getSession()
        // the same account logs in on another device (another IM client)
        NIMClient.setSession(NimSession())
        val second = login(user)
        assertTrue(second is MainActivity)
        assertTrue(Host.waitUntil { first.status == StatusCode.KICKOUT })
        val login = next()
        assertTrue(login is LoginActivity)
        // The login screen opened by the kick-out carries type 1 in its intent and shows the
        // other-device notice.
        assertEquals(1, login.intent.getIntExtra("type", 0))
        assertTrue(Host.texts(login).contains("检测到当前账号在其他设备登录，如不是本人操作，请尽快修改密码!"))
    }

    @Test
    fun aFrozenAccountIsSentBackToLoginAndRefusedThere() {
        val user = seedUser("13720000008")
        val main = login(user)
        assertTrue(imLoggedIn(user))
        // Freezing the account on the server side alone must send the running app back to login
        // and close the main screen.
        MainRoutes.freeze(Host.server.state(), user["userId"].asString)
        val login = next()
        assertTrue(login is LoginActivity)
        assertTrue(main.isFinishing)
        assertTrue(Host.texts(login).contains("你的账号已被冻结！如有疑问请联系客服"))

        // Dismisses the frozen notice, then tries a password login with the seeded password
        // pw0008, which the server must refuse.
        click(login, "确定")
        login.findViewById<View>(R.id.tvLoginType).performClick()
        login.findViewById<EditText>(R.id.etPhone).setText(user["phone"].asString)
        login.findViewById<EditText>(R.id.etPwd).setText("pw0008")
        login.findViewById<View>(R.id.tvProtocol).performClick()
        login.findViewById<View>(R.id.tvLogin).performClick()
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "账号已被冻结" })
        // Drains every started screen name and fails if MainActivity is among them.
        assertFalse(generateSequence { Host.nextStartedName() }.any { it == MainActivity::class.java.name })
    }

    @Test
    fun loggingOutInTheSettingsReturnsToLogin() {
        val user = seedUser("13720000009")
        val main = login(user)
        assertTrue(imLoggedIn(user))
        click(main, "我的")
        click(main, "设置")
        val setting = next()
        click(setting, "退出登录")
        assertTrue(Host.texts(setting).contains("确定退出当前登录账号么？"))
        click(setting, "确定")
        assertTrue(next() is LoginActivity)
        assertTrue(main.isFinishing && setting.isFinishing)
        // Logging out empties the stored userId and takes the account's IM client offline.
        assertEquals("", MMKV.defaultMMKV().decodeString("userId", ""))
        assertFalse(NimServer.isOnline(user["imCode"].asString))
    }

    @Test
    fun switchingToTheTestServerLogsOutAndTheNextLoginGoesThere() {
        // The test server starts from the operator's data with its users list emptied, so only
        // accounts seeded into it below exist there.
        val data = LocalServer.loadData().apply { add("users", JsonArray()) }
        val testServer = LocalServer.start(0, data)
        // The app reads the test server's address from this property, with the trailing slash
        // removed. The finally block clears the property and stops the server, even when an
        // assertion fails.
        System.setProperty(RRetrofit.TEST_PROPERTY, testServer.baseUrl().trimEnd('/'))
        try {
            val user = seedUser("13720000010")
            // this account is on the test server only, with an IM account of its own
            val testUser = seedUser("13720000011", testServer, "imCode" to "test13720000011")
            val main = login(user)
            click(main, "我的")
            click(main, "设置")
            val setting = next()
            click(setting, "切换服务器")
            click(setting, "测试服务器")
            val login = next()
            assertTrue(login is LoginActivity)
            assertEquals("", MMKV.defaultMMKV().decodeString("userId", ""))

            assertTrue(login(testUser) is MainActivity)
            // A token for testUser's userId held by the test server shows that the login went
            // there and not to Host.server.
            assertTrue(testServer.state().tokens.containsValue(testUser["userId"].asString))
        } finally {
            System.clearProperty(RRetrofit.TEST_PROPERTY)
            testServer.stop()
        }
    }

    @Test
    fun aLoginTheServerNoLongerKnowsSendsTheUserBackToLogin() {
        val user = seedUser("13720000012")
        val main = login(user)
        assertTrue(imLoggedIn(user))
        // the server's session of this login has ended
        synchronized(Host.server.state()) { Host.server.state().tokens.values.removeIf { it == user["userId"].asString } }
        // The removal above, made under the state's lock, drops every token mapped to this userId.
        // The next request, here from opening 我的, is then answered as expired.
        click(main, "我的")
        val login = next()
        assertTrue(login is LoginActivity)
        assertTrue(main.isFinishing)
        assertTrue(Host.texts(login).contains("当前账号登录已过期，请重新登录!"))
        assertEquals("", MMKV.defaultMMKV().decodeString("userId", ""))
    }
}
