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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 41-55: inside a voice room (enter, seats, mic, member cards, room chat, online list, room sheet, collect). */
@RunWith(RobolectricTestRunner::class)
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
        fun login(u: JsonObject): Activity {
            NIMClient.setSession(NimSession())
            com.tencent.mmkv.MMKV.defaultMMKV().encode("accId", "")
            com.tencent.mmkv.MMKV.defaultMMKV().encode("imToken", "")
            com.gartemex.siyu.util.Const.isAudioOpen = false
            return Host.login(u["phone"].asString, "pw" + u["phone"].asString.takeLast(4))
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
            Host.waitUntil { roots(a).any { find(it, text) != null } }
            val v = checkNotNull(roots(a).firstNotNullOfOrNull { find(it, text) }) { "no \"$text\" in ${Host.describe(a)}" }
            (generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: v).performClick()
            Host.idle(100)
        }

        fun sees(a: Activity, text: String, ms: Long = 6000) = Host.waitUntil(ms) { Host.texts(a).any { it.contains(text) } }

        fun room(a: Activity): BaseAudioActivity =
            (a as FragmentActivity).supportFragmentManager.findFragmentByTag("content") as BaseAudioActivity

        /** Opens the room named [name] from the room hall (or by the room search) and waits until its chat room is entered. */
        fun enter(main: Activity, name: String, u: JsonObject, search: Boolean = true): Activity {
            val tab = checkNotNull(find(main.findViewById(R.id.bottomMenu), "聊天室"))
            (generateSequence(tab) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: tab).performClick()
            Host.idle(300)
            if (search) {
                click(main, "搜索房间")
                val s = Host.nextActivity()!!
                val et = s.findViewById<EditText>(R.id.etSearch)
                et.setText(name)
                et.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
                Host.waitUntil { find(s.findViewById(R.id.rvResults), name) != null }
                click(s, name)
            } else click(main, name)
            var a: Activity? = null
            check(Host.waitUntil { Host.nextActivity()?.also { a = it } != null }) { "no room opened" }
            val imRoom = "room" + state.rooms.values.first { it["name"].asString == name }["showId"].asString
            check(Host.waitUntil { NimServer.roomMembers(imRoom).contains(u["imCode"].asString) }) { Host.describe(a!!) }
            Host.idle(300)
            return a!!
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
        assertTrue(Host.waitUntil { AVChatManager.roomMembers("room2001").contains(u["imCode"].asString) })
        val rtc = room(a).swRtcManager!!
        val first = rtc.token
        assertFalse(first.isNullOrEmpty())
        // the voice engine tells that the token is about to expire: the room fetches a new one
        rtc.listener!!.onTokenPrivilegeWillExpire()
        assertTrue(Host.waitUntil { rtc.token != first && !rtc.token.isNullOrEmpty() })
    }

    // Job 42: the host entering his room sits on the host seat, which the room detail and the chat-room queue show.
    @Test
    fun theHostEnteringHisRoomSitsOnTheHostSeat() {
        val host = seedUser("13780000011", "主持阿宁")
        seedRoom("2811", "阿宁的娱乐厅", "ENTERTAINMENT", host)
        val a = enter(login(host), "阿宁的娱乐厅", host)
        assertTrue(Host.describe(a), Host.waitUntil { a.findViewById<TextView>(R.id.tvHostNick).text == "主持阿宁" })
        assertEquals("下麦", a.findViewById<TextView>(R.id.tvJoin).text.toString())
    }

    // Jobs 44, 45: applying for the mic puts the user on a free seat; "下麦" frees it again.
    @Test
    fun applyingForTheMicSeatsTheUserAndLeavingFreesTheSeat() {
        val host = seedUser("13780000021", "厅主小北")
        seedRoom("2812", "小北的娱乐厅", "ENTERTAINMENT", host)
        val u = seedUser("13780000022", "麦手阿南")
        val a = enter(login(u), "小北的娱乐厅", u)
        assertTrue(Host.waitUntil { a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
        a.findViewById<View>(R.id.tvJoin).performClick()
        click(a, "申请上麦")
        assertTrue(Host.waitUntil { seated("2812", u) })
        assertTrue(Host.describe(a), Host.waitUntil { a.findViewById<TextView>(R.id.tvJoin).text == "下麦" })
        a.findViewById<View>(R.id.tvJoin).performClick()
        assertTrue(Host.waitUntil { !seated("2812", u) && a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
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

    // Job 46: a seated user turns his microphone on and off again.
    @Test
    fun aSeatedUserTurnsHisMicOnAndOff() {
        val host = seedUser("13780000031", "厅主小西")
        seedRoom("2813", "小西的娱乐厅", "ENTERTAINMENT", host)
        val u = seedUser("13780000032", "麦手阿东")
        val a = enter(login(u), "小西的娱乐厅", u)
        a.findViewById<View>(R.id.tvJoin).performClick()
        click(a, "申请上麦")
        assertTrue(Host.waitUntil { a.findViewById<TextView>(R.id.tvJoin).text == "下麦" })
        val mic = a.findViewById<View>(R.id.tvMicState)
        mic.performClick()
        assertTrue(mic.isSelected && !AVChatManager.getInstance().isLocalAudioMuted)
        mic.performClick()
        assertTrue(!mic.isSelected && AVChatManager.getInstance().isLocalAudioMuted)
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
        assertTrue(Host.waitUntil { star.isEnabled && !star.isSelected && room(a).mViewModel.mCollectState.value != null })
        star.performClick()
        assertTrue(Host.waitUntil { star.isSelected && collected(u, "2001") })
    }
}
