package com.gartemex.siyu

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.gartemex.siyu.ui.im.audio.BaseAudioActivity
import com.gartemex.siyu.ui.im.audio.FMRoomActivity
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.standin.NimServer
import com.netease.nimlib.standin.NimSession

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 41-55: inside a voice room (enter, seats, mic, member cards, room chat, online list, room sheet, collect). */
@RunWith(RobolectricTestRunner::class)
// a phone's screen: the room's seats above, its messages below
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class RoomTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }

        private val state get() = Host.server.state()

        /** An account in the operator's data (password "pw" + the phone's last 4 digits). */
        fun seedUser(phone: String, nick: String): JsonObject {
            val seed = JsonObject().apply {
                addProperty("phone", phone); addProperty("password", "pw" + phone.takeLast(4)); addProperty("nickName", nick)
            }
            synchronized(state) {
                Host.server.data().getAsJsonArray("users").add(seed)
                Host.server.setData(Host.server.data())
            }
            return state.userBy("phone", phone)
        }

        /** Logs [u] in on a phone of its own: an IM client of its own (the current one from now on), no IM login cached. */
        fun login(u: JsonObject, password: String = "pw" + u["phone"].asString.takeLast(4)): Activity {
            Host.settle() // the phone before finishes its own IM login on its own IM client
            NIMClient.setSession(NimSession())
            com.tencent.mmkv.MMKV.defaultMMKV().encode("accId", "")
            com.tencent.mmkv.MMKV.defaultMMKV().encode("imToken", "")
            com.gartemex.siyu.util.Const.isAudioOpen = false
            return Host.login(u["phone"].asString, password)
        }

        /** A room of [type] hosted by [host], as the operator opens it. */
        fun seedRoom(id: String, name: String, type: String, host: JsonObject) = synchronized(state) {
            state.rooms[id] = JsonObject().apply {
                addProperty("showId", id); addProperty("name", name); addProperty("type", type); addProperty("state", "ON")
                addProperty("hostUserId", host["userId"].asString); addProperty("hostName", host["nickName"].asString)
                addProperty("peopleNumber", "0"); addProperty("imCode", "room$id"); addProperty("createTime", System.currentTimeMillis())
            }
        }

        private fun roots(a: Activity): List<View> =
            ShadowDialog.getShownDialogs().filter { (it as Dialog).isShowing }.mapNotNull { it.window?.decorView }.reversed() + a.window.decorView

        fun find(root: View, text: String): View? {
            if (root.visibility != View.VISIBLE) return null
            if (root is TextView && root !is EditText && root.text?.toString() == text) return root
            if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
            return null
        }

        /** Clicks what shows [text] (on a dialog over [a] first), or its nearest clickable parent. */
        fun click(a: Activity, text: String) {
            Host.waitUntil(8000) { roots(a).any { find(it, text) != null } }
            val v = checkNotNull(roots(a).firstNotNullOfOrNull { find(it, text) }) { "no \"$text\" in ${Host.describe(a)}" }
            (generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: v).performClick()
            Host.idle(100)
        }

        fun all(v: View): Sequence<View> =
            sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())

        fun sees(a: Activity, text: String, ms: Long = 6000) = Host.waitUntil(ms) { Host.texts(a).any { it.contains(text) } }

        fun room(a: Activity): BaseAudioActivity =
            (a as FragmentActivity).supportFragmentManager.findFragmentByTag("content") as BaseAudioActivity

        /** Finds the room named [name] by the room search of the room hall and taps it; returns the search screen. */
        fun search(main: Activity, name: String): Activity {
            val tab = checkNotNull(find(main.findViewById(R.id.bottomMenu), "聊天室"))
            (generateSequence(tab) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: tab).performClick()
            Host.idle(300)
            click(main, "搜索房间")
            val s = Host.nextActivity()!!
            val et = s.findViewById<EditText>(R.id.etSearch)
            et.setText(name)
            et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // the result, not the same words among the search history this phone keeps
            check(Host.waitUntil(8000) { find(s.findViewById(R.id.rvResults), name) != null }) { Host.describe(s) }
            tapHit(s, name)
            return s
        }

        fun tapHit(s: Activity, name: String) {
            val hit = find(s.findViewById(R.id.rvResults), name)!!
            (generateSequence(hit) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: hit).performClick()
        }

        /** Opens the room named [name] from the room hall (or by the room search) and waits until its chat room is entered. */
        fun enter(main: Activity, name: String, u: JsonObject, search: Boolean = true): Activity {
            if (search) search(main, name) else {
                val tab = checkNotNull(find(main.findViewById(R.id.bottomMenu), "聊天室"))
                (generateSequence(tab) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: tab).performClick()
                Host.idle(300)
                click(main, name)
            }
            var a: Activity? = null
            check(Host.waitUntil(8000) { Host.nextActivity()?.also { a = it } != null }) { "no room opened" }
            val imRoom = "room" + state.rooms.values.first { it["name"].asString == name }["showId"].asString
            check(Host.waitUntil(8000) { NimServer.roomMembers(imRoom).contains(u["imCode"].asString) }) { Host.describe(a!!) }
            Host.idle(300)
            return a!!
        }

        /** [a] enters the room [name], then [b] logs in on a phone of its own and enters too; [b]'s IM client is the current one. */
        fun bothIn(a: JsonObject, b: JsonObject, name: String): Pair<Activity, Activity> {
            val ra = enter(login(a), name, a)
            return ra to enter(login(b), name, b)
        }

        fun collected(u: JsonObject, roomId: String) = synchronized(state) {
            (state.logs["collect"] ?: emptyList<JsonObject>()).any { it["userId"].asString == u["userId"].asString && it["type"].asString == "FM" && it["targetId"].asString == roomId }
        }

        fun seated(roomId: String, u: JsonObject): Boolean =
            state.rooms[roomId]!!.getAsJsonObject("seats")?.entrySet()?.any { it.value.asString == u["userId"].asString } == true
    }

    // Jobs 41, 43: a room found in the room search opens the screen of its kind, enters the chat room and joins the voice channel with a token.
    @Test
    fun aRoomFromTheRoomListOpensItsKindAndJoinsChatAndVoice() {
        val u = seedUser("13780000001", "夜听者")
        val a = enter(login(u), "深夜电台", u)
        assertTrue(room(a) is FMRoomActivity)
        assertTrue(sees(a, "深夜电台"))
        assertTrue(Host.waitUntil(8000) { AVChatManager.roomMembers("room2001").contains(u["imCode"].asString) })
        val rtc = room(a).swRtcManager!!
        val first = rtc.token
        assertFalse(first.isNullOrEmpty())
        // the voice engine tells that the token is about to expire: the room fetches a new one
        rtc.listener!!.onTokenPrivilegeWillExpire()
        assertTrue(Host.waitUntil(8000) { rtc.token != first && !rtc.token.isNullOrEmpty() })
    }

    // Job 42: the host entering his room sits on the host seat, which the room detail and the chat-room queue show.
    @Test
    fun theHostEnteringHisRoomSitsOnTheHostSeat() {
        val host = seedUser("13780000011", "主持阿宁")
        seedRoom("2811", "阿宁的娱乐厅", "ENTERTAINMENT", host)
        val a = enter(login(host), "阿宁的娱乐厅", host)
        assertTrue(Host.describe(a), Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvHostNick).text == "主持阿宁" })
        assertEquals("下麦", a.findViewById<TextView>(R.id.tvJoin).text.toString())
    }

    // Jobs 44, 45: applying for the mic puts the user on a free seat; "下麦" frees it again.
    @Test
    fun applyingForTheMicSeatsTheUserAndLeavingFreesTheSeat() {
        val host = seedUser("13780000021", "厅主小北")
        seedRoom("2812", "小北的娱乐厅", "ENTERTAINMENT", host)
        val u = seedUser("13780000022", "麦手阿南")
        val a = enter(login(u), "小北的娱乐厅", u)
        assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
        a.findViewById<View>(R.id.tvJoin).performClick()
        click(a, "申请上麦")
        assertTrue(Host.waitUntil(8000) { seated("2812", u) })
        assertTrue(Host.describe(a), Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "下麦" })
        a.findViewById<View>(R.id.tvJoin).performClick()
        assertTrue(Host.waitUntil(8000) { !seated("2812", u) && a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
    }

    // Job 48 (rule): an empty line is not sent.
    @Test
    fun anEmptyChatLineIsRefused() {
        val u = seedUser("13780000121", "沉默者")
        val a = enter(login(u), "深夜电台", u)
        click(a, "说点什么…")
        val input = Host.nextActivity()!!
        input.findViewById<EditText>(R.id.etContent).setText("   ")
        click(input, "发送")
        assertEquals("请输入消息内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertFalse(input.isFinishing)
    }

    // Jobs 53, 47: the online list shows the members; a member's card follows him.
    @Test
    fun theOnlineListOpensAMembersCardWhichFollowsHim() {
        val a = seedUser("13780000151", "被关注者")
        val b = seedUser("13780000152", "关注者")
        val (_, rb) = bothIn(a, b, "深夜电台")
        click(rb, "在线")
        assertTrue(sees(rb, "被关注者"))
        click(rb, "被关注者")
        var card: View? = null
        assertTrue(Host.waitUntil(8000) {
            card = room(rb).childFragmentManager.findFragmentByTag("userPage")?.view
            card?.findViewById<TextView>(R.id.tvNick)?.text == "被关注者"
        })
        card!!.findViewById<View>(R.id.tvAttention).performClick()
        assertTrue(Host.waitUntil(8000) { card!!.findViewById<TextView>(R.id.tvAttention).text == "已关注" })
        assertTrue(state.following[b["userId"].asString]!!.contains(a["userId"].asString))
    }

    /** [b] opens [a]'s card from the online list of the room they are both in, then the private chat with [a]. */
    private fun privateChat(rb: Activity, a: JsonObject): Activity {
        click(rb, "在线")
        click(rb, a["nickName"].asString)
        var card: View? = null
        check(Host.waitUntil(8000) {
            card = room(rb).childFragmentManager.findFragmentByTag("userPage")?.view
            card?.findViewById<TextView>(R.id.tvNick)?.text == a["nickName"].asString
        })
        card!!.findViewById<View>(R.id.tvMessage).performClick()
        return Host.nextActivity()!!
    }

    // Jobs 48, 50: a member coming in is named in the others' room chat; a chat line one member sends reaches another member's room screen.
    @Test
    fun aChatLineReachesTheOtherMembers() {
        val a = seedUser("13780000131", "听众甲")
        val b = seedUser("13780000132", "听众乙")
        val (ra, rb) = bothIn(a, b, "深夜电台")
        // the one already in is told who came in
        assertTrue(Host.describe(ra), sees(ra, "听众乙进入了房间"))
        click(rb, "说点什么…")
        val input = Host.nextActivity()!!
        input.findViewById<EditText>(R.id.etContent).setText("大家晚上好")
        click(input, "发送")
        assertTrue(Host.describe(ra), sees(ra, "大家晚上好", 8000))
    }

    // Job 49: a sticker one member picks shows as a sticker line in another member's room.
    @Test
    fun aStickerReachesTheOtherMembers() {
        val a = seedUser("13780000141", "看图者")
        val b = seedUser("13780000142", "发图者")
        val (ra, rb) = bothIn(a, b, "深夜电台")
        click(rb, "表情")
        var grid: android.widget.GridView? = null
        assertTrue(Host.waitUntil(8000) {
            grid = room(rb).childFragmentManager.findFragmentByTag("sticker")?.view?.let { v -> all(v).filterIsInstance<android.widget.GridView>().firstOrNull() }
            grid != null && grid!!.adapter.count == 3
        })
        grid!!.performItemClick(null, 2, 2)
        assertTrue(Host.waitUntil(8000) {
            room(ra).mMessages.any { it.type == 5 && it.nick == "发图者" && it.sticker?.chartlet == "niu_003" }
        })
    }

    // Job 51: a member's card opens a private chat inside the room; the line reaches him.
    @Test
    fun aPrivateChatInsideTheRoomReachesTheMember() {
        val a = seedUser("13780000161", "私聊甲")
        val b = seedUser("13780000162", "私聊乙")
        val (_, rb) = bothIn(a, b, "深夜电台")
        val chat = privateChat(rb, a)
        assertTrue(chat is com.gartemex.siyu.ui.im.dialog.AudioRoomChatActivity)
        all(chat.window.decorView).filterIsInstance<EditText>().first().setText("房里见")
        click(chat, "发送")
        assertTrue(Host.waitUntil(8000) { NimServer.history(a["imCode"].asString, b["imCode"].asString).any { it.content == "房里见" } })
    }

    // Job 52: the private chat's settings block the member, on the server and in the IM black list.
    @Test
    fun thePrivateChatSettingsBlockTheMember() {
        val a = seedUser("13780000171", "被拉黑者")
        val b = seedUser("13780000172", "拉黑者")
        val (_, rb) = bothIn(a, b, "深夜电台")
        val chat = privateChat(rb, a)
        chat.findViewById<View>(R.id.ivSetting).performClick()
        // the sheet knows whom it blocks once it shows his name
        assertTrue(Host.waitUntil(8000) {
            (chat as FragmentActivity).supportFragmentManager.findFragmentByTag("setting")?.view?.findViewById<TextView>(R.id.tvName)?.text == "被拉黑者"
        })
        click(chat, "拉黑")
        click(chat, "确定")
        assertTrue(Host.waitUntil(8000) { state.blocked[b["userId"].asString]?.contains(a["userId"].asString) == true })
        assertTrue(sees(chat, "取消拉黑"))
    }

    // Job 46: a seated user turns his microphone on and off again.
    @Test
    fun aSeatedUserTurnsHisMicOnAndOff() {
        val host = seedUser("13780000031", "厅主小西")
        seedRoom("2813", "小西的娱乐厅", "ENTERTAINMENT", host)
        val u = seedUser("13780000032", "麦手阿东")
        val a = enter(login(u), "小西的娱乐厅", u)
        a.findViewById<View>(R.id.tvJoin).performClick()
        click(a, "申请上麦")
        assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "下麦" })
        val mic = a.findViewById<View>(R.id.tvMicState)
        // seated, his sound is on and the icon says so; each tap turns both
        assertTrue(mic.isSelected && !AVChatManager.getInstance().isLocalAudioMuted)
        mic.performClick()
        assertTrue(!mic.isSelected && AVChatManager.getInstance().isLocalAudioMuted)
        mic.performClick()
        assertTrue(mic.isSelected && !AVChatManager.getInstance().isLocalAudioMuted)
    }

    // Job 54: the room sheet (tap on the room name) collects the room; the report goes to the report screen.
    @Test
    fun theRoomSheetCollectsTheRoomAndReportsIt() {
        val u = seedUser("13780000071", "收藏家")
        val a = enter(login(u), "深夜电台", u)
        a.findViewById<View>(R.id.tvRoomName).performClick()
        click(a, "收藏房间")
        assertTrue(sees(a, "取消收藏"))
        assertTrue(collected(u, "2001"))
        click(a, "举报")
        assertEquals("com.gartemex.siyu.ui.main.ReportActivity", Host.nextStartedName())
    }

    // Job 55: the collect button of the top bar collects the room and shows it collected.
    @Test
    fun theTopBarCollectsTheRoom() {
        val u = seedUser("13780000081", "顶栏收藏者")
        val a = enter(login(u), "深夜电台", u)
        val star = room(a).view.findViewById<View>(R.id.iv_collect)
        assertTrue(Host.waitUntil(8000) { star.isEnabled && !star.isSelected && room(a).mViewModel.mCollectState.value != null })
        star.performClick()
        assertTrue(Host.waitUntil(8000) { star.isSelected && collected(u, "2001") })
    }

    // Job 69: the entry effect a member wears slides in over the room of those already in it when he comes in.
    @Test
    fun aWornEntryEffectPlaysForTheMembersWhenItsWearerComesIn() {
        val a = seedUser("13780000181", "听众丙")
        val b = seedUser("13780000182", "流星客")
        synchronized(state) { state.userBy("phone", "13780000182").addProperty("decorateEffectUrl", Host.server.baseUrl() + "files/effect1.svga") }
        val (ra, _) = bothIn(a, b, "深夜电台")
        // the effect slides in and out within a second: what stays is the picture it played
        val played = room(ra).view!!.findViewById<View>(R.id.showEnterView).findViewById<com.facebook.drawee.view.DraweeView<*>>(R.id.ivAnimation)
        assertTrue(Host.describe(ra), Host.waitUntil(8000) { played.controller?.toString()?.contains(Host.server.baseUrl() + "files/effect1.svga") == true })
    }

    // Job 38: a room with a password asks for it; a wrong one is refused with the server's words, the right one opens the
    // room, which enters with it.
    @Test
    fun aRoomWithAPasswordOpensWithTheRightPasswordOnly() {
        val host = seedUser("13780000201", "锁门主播")
        seedRoom("2820", "上锁电台", "CHAT", host)
        synchronized(state) { state.rooms["2820"]!!.addProperty("password", "2468") }
        val u = seedUser("13780000202", "敲门人")
        val s = search(login(u), "上锁电台")
        fun answer(pwd: String) {
            var dialog: View? = null
            check(Host.waitUntil(8000) { (s as FragmentActivity).supportFragmentManager.findFragmentByTag("roomPwd")?.view?.also { dialog = it }?.isShown == true }) { Host.describe(s) }
            dialog!!.findViewById<EditText>(R.id.etContent).setText(pwd)
            click(s, "确定")
        }
        answer("1357")
        assertTrue(Host.waitUntil(8000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "房间密码错误" })
        assertEquals(null, Host.nextStartedName())
        tapHit(s, "上锁电台")
        answer("2468")
        var a: Activity? = null
        assertTrue(Host.waitUntil(8000) { Host.nextActivity()?.also { a = it } != null })
        assertTrue(Host.describe(a!!), Host.waitUntil(8000) { NimServer.roomMembers("room2820").contains(u["imCode"].asString) })
        room(a!!).closeRoom()
    }

    // Job 47: "打赏" on the card of a member (an account of the operator's data, with its avatar) opens the gift panel
    // for him alone; the gift sent is his.
    @Test
    fun theRewardOnAMembersCardGivesHimAGift() {
        GiftTest.syncGifts()
        val a = state.userBy("phone", "13900000002")
        val b = RoomKindsTest.seedRich("13780000212", "打赏者", 100)
        enter(login(a, "god002"), "深夜电台", a)
        val his = NIMClient.getSession()
        val rb = enter(login(b), "深夜电台", b)
        click(rb, "在线")
        click(rb, "阿杰")
        check(Host.waitUntil(8000) { room(rb).childFragmentManager.findFragmentByTag("userPage")?.view?.findViewById<TextView>(R.id.tvNick)?.text == "阿杰" })
        click(rb, "打赏")
        val mics = GiftTest.view<androidx.recyclerview.widget.RecyclerView>(rb, R.id.rvAudioUserList)
        assertTrue(Host.waitUntil(8000) { mics.adapter?.itemCount == 1 && Host.textsIn(mics).contains("阿杰") })
        click(rb, "棒棒糖")
        check(Host.waitUntil { GiftTest.view<TextView>(rb, R.id.tvDiamondCount).text.toString().startsWith("100") })
        click(rb, "赠送")
        assertTrue(Host.waitUntil(8000) { synchronized(state) { state.log("gift").any { it["userId"].asString == b["userId"].asString && it["targetId"].asString == a["userId"].asString } } })
        // his phone leaves the IM, so the account's next login (another test's) kicks no phone of this one
        NimServer.logout(his)
    }

    // Job 57: the room's rank sheet lists who gave the most in this room today.
    @Test
    fun theRankSheetListsTheRoomsBiggestGivers() {
        val giver = seedUser("13780000191", "榜一大哥")
        val u = seedUser("13780000192", "看榜人")
        synchronized(state) {
            state.log("gift").add(JsonObject().apply {
                addProperty("userId", giver["userId"].asString); addProperty("targetId", u["userId"].asString); addProperty("roomId", "2001")
                addProperty("priceQuota", 520.0); addProperty("number", 1); addProperty("createTime", System.currentTimeMillis())
            })
        }
        val a = enter(login(u), "深夜电台", u)
        room(a).view!!.findViewById<View>(R.id.tvRoomRank).performClick()
        assertTrue(Host.describe(a), sees(a, "榜一大哥", 8000))
    }
}
