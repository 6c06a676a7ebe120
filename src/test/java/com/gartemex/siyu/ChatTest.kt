package com.gartemex.siyu

import android.app.Activity
import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gartemex.siyu.server.SocialRoutes
import com.gartemex.siyu.ui.im.session.activity.ChatActivity
import com.gartemex.siyu.util.logoutUser
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.standin.NimServer
import com.netease.nimlib.standin.NimSession

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 101-118: the message tab, 1:1 chat between two accounts, and the screens around it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ChatTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }

        private val state get() = Host.server.state()

        /** An account of our own, as the operator's data file would hold it (values are JSON). */
        fun seedUser(phone: String, nick: String, vararg fields: Pair<String, String>): JsonObject {
            state.userBy("phone", phone)?.let { return it }
            val seed = JsonObject().apply {
                addProperty("phone", phone)
                addProperty("nickName", nick)
                addProperty("password", "pwd" + phone.takeLast(3))
                fields.forEach { add(it.first, JsonParser.parseString(it.second)) }
            }
            Host.server.data().getAsJsonArray("users").add(seed)
            Host.server.setData(Host.server.data())
            return state.userBy("phone", phone)
        }

        fun id(u: JsonObject): String = u["userId"].asString

        fun im(u: JsonObject): String = u["imCode"].asString

        fun follow(a: JsonObject, b: JsonObject) {
            state.following.getOrPut(id(a)) { LinkedHashSet() }.add(id(b))
        }

        /** Logs [u] in on an IM client of its own (the current one from now on); returns its main screen and client. */
        fun client(u: JsonObject): Pair<Activity, NimSession> {
            val s = NimSession()
            NIMClient.setSession(s)
            // another phone: nothing of an account logged in before is stored on it
            RuntimeEnvironment.getApplication().logoutUser()
            val main = Host.login(u["phone"].asString, "pwd" + u["phone"].asString.takeLast(3))
            check(Host.waitUntil(10000) { s.account == im(u) }) { "IM not logged in as ${im(u)}: $s" }
            return main to s
        }

        private fun roots(a: Activity): List<View> =
            ShadowDialog.getShownDialogs().filter { (it as Dialog).isShowing }.mapNotNull { it.window?.decorView }.reversed() +
                    a.window.decorView

        fun find(root: View, text: String): View? {
            if (root.visibility != View.VISIBLE) return null
            if (root is TextView && root !is EditText && root.text?.toString() == text) return root
            if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
            return null
        }

        fun <T : View> first(root: View, cls: Class<T>): T? {
            if (cls.isInstance(root)) return cls.cast(root)
            if (root is ViewGroup) for (i in 0 until root.childCount) first(root.getChildAt(i), cls)?.let { return it }
            return null
        }

        fun sees(a: Activity, text: String, ms: Long = 8000) = Host.waitUntil(ms) { Host.texts(a).any { it.contains(text) } }

        /** Clicks the view showing [text] (on a dialog over [a] first), or its nearest clickable parent. */
        fun click(a: Activity, text: String) {
            check(sees(a, text)) { "no '$text' on ${Host.describe(a)}" }
            val hit = roots(a).firstNotNullOf { find(it, text) }
            // the nearest view that answers a tap: one with a click listener, else a clickable one (tabs)
            val up = generateSequence(hit) { it.parent as? View }
            (up.firstOrNull { it.hasOnClickListeners() } ?: up.first { it.isClickable }).performClick()
            Host.idle(300)
        }

        /** Clicks the view [id] of the list row showing [text]. */
        fun clickRow(a: Activity, text: String, id: Int) {
            check(sees(a, text)) { "no '$text' on ${Host.describe(a)}" }
            var v: View = roots(a).firstNotNullOf { find(it, text) }
            while (v.parent !is RecyclerView) v = v.parent as View
            v.findViewById<View>(id).performClick()
            Host.idle(300)
        }

        /** Clicks the list row showing [text] (waiting for it to be listed). */
        fun clickItem(a: Activity, text: String) {
            var row: View? = null
            check(Host.waitUntil {
                row = roots(a).firstNotNullOfOrNull { root ->
                    var v: View? = find(root, text)
                    while (v != null && v.parent !is RecyclerView) v = v.parent as? View
                    v
                }
                row != null
            }) { "no row '$text' on ${Host.describe(a)}" }
            row!!.performClick()
            Host.idle(300)
        }

        /** Lays [list] out at a phone's size until it shows [text] (Robolectric leaves lists inside pagers and refresh layouts unmeasured). */
        fun layOutUntil(list: RecyclerView, text: String) = Host.waitUntil(8000) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            find(list, text) != null
        }

        fun next(): Activity {
            var a: Activity? = null
            check(Host.waitUntil { Host.nextActivity()?.also { a = it } != null }) { "no next screen" }
            return a!!
        }

        fun send(chat: Activity, text: String) {
            first(chat.window.decorView, EditText::class.java)!!.setText(text)
            click(chat, "发送")
        }

        /** Message tab -> 好友 -> the followed user [nick] -> profile -> 私聊: the chat with them. */
        fun openChat(main: Activity, nick: String): ChatActivity {
            val profile = profileOf(main, nick)
            var chat: Activity? = null
            check(Host.waitUntil {
                profile.findViewById<View>(R.id.tv_chat).performClick()
                Host.nextActivity()?.also { chat = it } != null
            }) { "no chat from ${Host.describe(profile)}" }
            Host.idle(500)
            return chat as ChatActivity
        }

        fun profileOf(main: Activity, nick: String): Activity {
            click(main, "消息")
            click(main, "好友")
            val friends = next()
            click(friends, nick)
            return next()
        }
    }

    // Jobs 101, 102, 107: a text goes from one account to the other, shows on the other's message tab, opens the chat
    // there, and the answer reaches the chat the first still has open, told "typing" first; the chat is titled with
    // the other's nickname.
    @Test
    fun twoAccountsChatFromTheMessageTab() {
        val a = seedUser("13750000101", "聊友甲")
        val b = seedUser("13750000102", "聊友乙")
        follow(a, b)
        val (mainA, _) = client(a)
        val chatA = openChat(mainA, "聊友乙")
        send(chatA, "你好乙")

        val (mainB, _) = client(b)
        click(mainB, "消息")
        assertTrue(Host.describe(mainB), sees(mainB, "你好乙"))
        assertTrue(Host.texts(mainB).contains("聊友甲"))
        clickRow(mainB, "聊友甲", R.id.rlContent)
        val chatB = next()
        assertTrue(sees(chatB, "你好乙"))
        assertTrue(Host.texts(chatB).contains("聊友甲"))
        send(chatB, "你好甲")
        assertTrue(Host.describe(chatA), sees(chatA, "你好甲"))
        assertTrue(ShadowToast.showedToast("对方正在输入..."))
    }

    // Job 101: a conversation deleted on the message tab is gone from the list and from the recent contacts.
    @Test
    fun aDeletedConversationLeavesTheMessageTab() {
        val a = seedUser("13750000111", "来信人")
        val b = seedUser("13750000112", "收信人")
        val (mainB, _) = client(b)
        NimServer.sendTextMessage(im(a), im(b), "早上好")
        click(mainB, "消息")
        assertTrue(sees(mainB, "早上好"))
        clickRow(mainB, "早上好", R.id.tv_delete)
        assertTrue(Host.waitUntil { !Host.texts(mainB).contains("早上好") && NimServer.recentContacts(im(b)).isEmpty() })
    }

    // Job 118: the chat's voice panel (the app's AudioRecordView): a press shorter than a second is refused, a recording
    // released over 试听 is auditioned and then sent, one released elsewhere goes at once; the other side gets them.
    @Test
    fun aVoiceMessageIsRecordedAuditionedAndSent() {
        val a = seedUser("13750000121", "说话人")
        val b = seedUser("13750000122", "听话人")
        follow(a, b)
        val (mainA, _) = client(a)
        val chat = openChat(mainA, "听话人")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        click(chat, "语音")
        val talk = chat.findViewById<View>(R.id.ivAudioRecord)
        val listen = chat.findViewById<View>(R.id.tv_listen)
        val label = chat.findViewById<View>(R.id.tvAudioRecord)
        // the panel's endless spin would move the host's clock a frame at a time while it idles: frames wait for the clock
        ShadowChoreographer.setPaused(true)
        // held for [ms], released at (x, y) of the talk button
        fun hold(ms: Long, x: Float = 1f, y: Float = 1f) {
            val t = SystemClock.uptimeMillis()
            talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            Host.idle(ms)
            talk.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0))
            Host.idle(300)
        }
        fun audios() = NimServer.history(im(b), im(a)).count { it.msgType == MsgTypeEnum.audio }
        hold(200)
        assertEquals("录音太短", ShadowToast.getTextOfLatestToast())
        hold(1200, listen.left - label.left + listen.width / 2f, listen.top - label.top + listen.height / 2f)
        assertTrue(Host.describe(chat), sees(chat, "点击播放 1\""))
        assertEquals(0, audios())
        click(chat, "发送")
        assertTrue(Host.waitUntil { audios() == 1 })
        hold(1200)
        assertTrue(Host.waitUntil { audios() == 2 })
        assertTrue(sees(chat, "1\""))
    }

    // Jobs 109 and 108: a profile is shared to a friend from the recent chats; the friend sees the card in the
    // chat, and tapping it opens that profile.
    @Test
    fun aSharedProfileCardShowsInTheChatAndOpensTheProfile() {
        val a = seedUser("13750000131", "分享人")
        val b = seedUser("13750000132", "好友丙")
        val c = seedUser("13750000133", "名片主")
        follow(a, b)
        follow(a, c)
        val (mainA, _) = client(a)
        send(openChat(mainA, "好友丙"), "看看这个")
        val profile = profileOf(mainA, "名片主")
        assertTrue(sees(profile, "名片主"))
        profile.findViewById<View>(R.id.tv_more).performClick()
        click(profile, "好友")
        val choose = next()
        clickItem(choose, "好友丙")
        click(choose, "发送")
        assertTrue(Host.waitUntil { NimServer.history(im(b), im(a)).any { it.msgType == MsgTypeEnum.custom } })

        val (mainB, _) = client(b)
        click(mainB, "消息")
        clickRow(mainB, "分享人", R.id.rlContent)
        val chatB = next()
        click(chatB, "名片主")
        assertTrue(Host.waitUntil { Host.nextStartedName() == com.gartemex.siyu.ui.main.UserInfoActivity::class.java.name })
    }

    // Jobs 109 and 108: a post is shared from its page to someone I follow (好友 -> 从关注中选择); they get the post's
    // card in the chat with me, and tapping it opens the post.
    @Test
    fun aPostSharedToAFollowedUserOpensFromTheChat() {
        val a = seedUser("13750000241", "转帖人")
        val b = seedUser("13750000242", "收帖人")
        val c = seedUser("13750000243", "发帖者")
        follow(a, b)
        follow(a, c)
        state.posts["chat-post-243"] = JsonObject().apply {
            addProperty("id", "chat-post-243"); addProperty("userId", id(c)); addProperty("content", "一起上分吗")
            addProperty("type", "ORDINARY"); addProperty("createTime", System.currentTimeMillis())
        }
        val (mainA, _) = client(a)
        val profile = profileOf(mainA, "发帖者")
        click(profile, "动态")
        val page = (profile as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .first { it is com.gartemex.siyu.ui.main.fragment.UserDynamicFragment }
        val list = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(layOutUntil(list, "一起上分吗"))
        generateSequence(find(list, "一起上分吗")) { it.parent as? View }.first { it.parent === list }.performClick()
        val post = next()
        assertTrue(sees(post, "一起上分吗"))
        post.findViewById<View>(R.id.tv_more).performClick()
        click(post, "好友")
        val choose = next()
        click(choose, "从关注中选择")
        val follows = next()
        clickItem(follows, "收帖人")
        click(follows, "确定")
        assertTrue(Host.waitUntil { NimServer.history(im(b), im(a)).any { it.msgType == MsgTypeEnum.custom } })

        val (mainB, _) = client(b)
        click(mainB, "消息")
        clickRow(mainB, "转帖人", R.id.rlContent)
        val chatB = next()
        click(chatB, "一起上分吗")
        assertTrue(Host.waitUntil(8000) { Host.nextStartedName() == com.gartemex.siyu.ui.main.DynamicTextDetailActivity::class.java.name })
    }

    // Job 103: a chat with a god shows the god's skill and price, and 立即下单 opens the order form.
    @Test
    fun theGodBarOfAChatOpensTheOrderForm() {
        val a = seedUser("13750000141", "点单人")
        follow(a, state.userBy("phone", "13900000001"))
        val (mainA, _) = client(a)
        val chat = openChat(mainA, "小鹿陪玩")
        assertTrue(Host.describe(chat), sees(chat, "立即下单"))
        assertTrue(Host.texts(chat).contains("王者荣耀"))
        click(chat, "立即下单")
        assertEquals(com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity::class.java.name, Host.nextStartedName())
    }

    // Job 104: an order running between the two shows the pending-order entry in the chat; its sheet lists the order,
    // which opens the order's detail.
    @Test
    fun aPendingOrderOfTheChatOpensItsDetail() {
        val a = seedUser("13750000151", "等单人")
        val god = state.userBy("phone", "13900000001")
        follow(a, god)
        val order = JsonObject().apply {
            addProperty("showId", "chat-order-151"); addProperty("orderId", "chat-order-151"); addProperty("userId", id(a))
            addProperty("playerUserId", id(god)); addProperty("skillId", "1"); addProperty("buyNumber", 1); addProperty("money", 10)
            addProperty("orderMoney", 10); addProperty("chargingType", "A_ROUND"); addProperty("state", "WAITING_LIST")
            addProperty("createTime", System.currentTimeMillis())
        }
        state.orders["chat-order-151"] = order
        val (mainA, _) = client(a)
        val chat = openChat(mainA, "小鹿陪玩")
        assertTrue(Host.waitUntil { chat.findViewById<View>(R.id.pending_order).visibility == View.VISIBLE })
        chat.findViewById<View>(R.id.pending_order).performClick()
        assertTrue(Host.waitUntil { Host.dialogFragments(chat).contains("ChatOrderHomeDialog") })
        val sheet = chat.supportFragmentManager.findFragmentByTag("ChatOrderHomeDialog")!!
        assertTrue(layOutUntil(sheet.requireView().findViewById(R.id.rcv_recycler_view), "待接单"))
        clickItem(chat, "待接单")
        assertEquals(com.gartemex.siyu.ui.mine.UserOrderDetailActivity::class.java.name, Host.nextStartedName())
    }

    // Jobs 105 and 136: a god turns on 屏蔽 in the order settings; a message from an unverified user is refused, and he is told why.
    @Test
    fun aGodsShieldRefusesAnUnverifiedSender() {
        val a = seedUser("13750000161", "未认证者")
        val god = seedUser("13750000162", "谨慎大神", "superPlayer" to "true", "gameApplyState" to "\"YES\"", "skillArray" to "[\"2\"]")
        val (mainG, _) = client(god)
        click(mainG, "我的")
        check(Host.waitUntil { mainG.findViewById<View>(R.id.flGodLayout_imag)?.isShown == true })
        mainG.findViewById<View>(R.id.flGodLayout_imag).performClick()
        val center = next()
        click(center, "接单设置")
        click(next(), "屏蔽")
        assertTrue(Host.waitUntil { synchronized(state) { god["orderSet"]?.asJsonObject?.get("shieldState")?.asString } == "ON" })

        follow(a, god)
        val (mainA, _) = client(a)
        val chat = openChat(mainA, "谨慎大神")
        // the other side's shield comes with the chat's first answer from the server
        assertTrue(Host.waitUntil(8000) { chat.shieldState == "ON" })
        send(chat, "交个朋友")
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "对方开启了不接受未认证用户聊天消息" })
        assertTrue(NimServer.history(im(god), im(a)).isEmpty())
    }

    // Job 106: chat settings show the other side and block them: the server keeps the block and IM refuses their messages.
    @Test
    fun chatSettingsBlockTheOtherSide() {
        val a = seedUser("13750000171", "拉黑人")
        val b = seedUser("13750000172", "被拉黑")
        follow(a, b)
        val (mainA, _) = client(a)
        val chat = openChat(mainA, "被拉黑")
        chat.findViewById<View>(R.id.tv_right).performClick()
        val settings = next()
        assertTrue(sees(settings, "被拉黑"))
        click(settings, "拉黑")
        click(settings, "确定")
        assertTrue(sees(settings, "取消拉黑"))
        assertTrue(state.blocked[id(a)]!!.contains(id(b)))
        assertEquals(ResponseCode.RES_IN_BLACK_LIST.toInt(), NimServer.sendTextMessage(im(b), im(a), "在吗"))
    }

    // Jobs 110 and 111: the follow list shows whom I follow, and its button unfollows them.
    @Test
    fun theFollowListUnfollows() {
        val a = seedUser("13750000181", "关注者")
        val b = seedUser("13750000182", "被关注")
        follow(a, b)
        val (mainA, _) = client(a)
        click(mainA, "消息")
        click(mainA, "好友")
        val friends = next()
        assertTrue(sees(friends, "被关注"))
        clickRow(friends, "被关注", R.id.tvBtnFollow)
        assertTrue(Host.waitUntil { !state.following[id(a)]!!.contains(id(b)) })
        assertTrue(Host.waitUntil { Host.texts(friends).contains("关注") })
    }

    // Job 112: adding a friend searches users by nickname and follows the one found.
    @Test
    fun addFriendFindsAUserAndFollows() {
        val a = seedUser("13750000191", "找朋友")
        val b = seedUser("13750000192", "新朋友九二")
        val (mainA, _) = client(a)
        click(mainA, "消息")
        click(mainA, "好友")
        click(next(), "添加好友")
        val add = next()
        add.findViewById<EditText>(R.id.etContent).setText("新朋友九二")
        click(add, "搜索")
        clickRow(add, "新朋友九二", R.id.tv_follow)
        assertTrue(Host.waitUntil { state.following[id(a)]?.contains(id(b)) == true })
    }

    // Job 113: Mine -> 设置 -> 黑名单 lists the users I blocked.
    @Test
    fun theBlackListShowsBlockedUsers() {
        val a = seedUser("13750000201", "黑名单主")
        val b = seedUser("13750000202", "黑名单客")
        state.blocked.getOrPut(id(a)) { LinkedHashSet() }.add(id(b))
        val (mainA, _) = client(a)
        click(mainA, "我的")
        click(mainA, "设置")
        val setting = next()
        click(setting, "黑名单")
        assertTrue(sees(next(), "黑名单客"))
    }

    // Job 114: a like on my post shows under 互动消息; opening it marks it read and opens the post.
    @Test
    fun anInteractionIsReadAndOpensThePost() {
        val a = seedUser("13750000211", "发帖人")
        val b = seedUser("13750000212", "点赞人")
        val post = JsonObject().apply {
            addProperty("id", "chat-post-211"); addProperty("userId", id(a)); addProperty("content", "今天上分了")
            addProperty("type", "ORDINARY"); addProperty("createTime", System.currentTimeMillis())
        }
        state.posts["chat-post-211"] = post
        SocialRoutes.interact(state, post, b, "GIVE", "赞了你的动态")
        val (mainA, _) = client(a)
        click(mainA, "消息")
        clickRow(mainA, "互动消息", R.id.rlContent)
        val interact = next()
        assertTrue(sees(interact, "赞了你的动态"))
        assertTrue(Host.texts(interact).contains("点赞人"))
        click(interact, "今天上分了")
        assertTrue(Host.waitUntil { state.logs["appMsg"]!!.any { it["userId"].asString == id(a) && it["lookState"].asString == "ALREADY_READING" } })
        assertTrue(Host.waitUntil(8000) { Host.nextStartedName()?.contains("Dynamic") == true })
    }

    // Job 116: official notices list the operator's notices and reading one is kept.
    @Test
    fun officialNoticesAreListedAndRead() {
        val a = seedUser("13750000221", "读公告")
        val (mainA, _) = client(a)
        click(mainA, "消息")
        clickRow(mainA, "官方公告", R.id.rlContent)
        val notices = next()
        click(notices, "欢迎使用")
        assertTrue(Host.waitUntil { state.logs["noticeRead"]?.any { it["userId"].asString == id(a) } == true })
    }

    // Job 117: Mine -> 联系客服 opens the customer-service chat (a stand-in that says it can't be reached).
    @Test
    fun customerServiceOpensFromMine() {
        val a = seedUser("13750000231", "问客服")
        val (mainA, _) = client(a)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(mainA, "我的")
        click(mainA, "联系客服")
        assertTrue(sees(next(), "在线客服暂不可用"))
    }
}
