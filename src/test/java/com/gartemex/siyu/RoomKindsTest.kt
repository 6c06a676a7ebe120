package com.gartemex.siyu

import android.view.View
import android.widget.TextView

import com.gartemex.siyu.RoomTest.Companion.click
import com.gartemex.siyu.RoomTest.Companion.enter
import com.gartemex.siyu.RoomTest.Companion.login
import com.gartemex.siyu.RoomTest.Companion.room
import com.gartemex.siyu.RoomTest.Companion.seedRoom
import com.gartemex.siyu.RoomTest.Companion.seedUser
import com.gartemex.siyu.ui.im.audio.ChooseSongRoomActivity
import com.gartemex.siyu.ui.im.audio.EmotionRoomActivity
import com.gartemex.siyu.ui.im.dialog.AudioRoomBeGuardDialog2
import com.gartemex.siyu.ui.main.fragment.MyHjShFragment
import com.google.gson.JsonObject
import com.lzf.easyfloat.EasyFloat
import com.netease.nimlib.standin.NimServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** Jobs 56-70: room kinds and room extras (guardianship, leaving / minimising, the 8-seat rooms). */
@RunWith(RobolectricTestRunner::class)
class RoomKindsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }

        private val state get() = Host.server.state()

        /** An account with [diamonds] in its wallet, as the operator seeds it. */
        fun seedRich(phone: String, nick: String, diamonds: Int): JsonObject {
            seedUser(phone, nick)
            val u = state.userBy("phone", phone)
            synchronized(state) { state.wallet(u["userId"].asString).addProperty("jewel", diamonds) }
            return u
        }

        fun jewel(u: JsonObject) = synchronized(state) { state.wallet(u["userId"].asString)["jewel"].asDouble }

        /** The golden-guard page of the guardianship sheet that "上麦" opens in an FM room. */
        fun goldGuardPage(a: android.app.Activity): View {
            a.findViewById<View>(R.id.tvJoin).performClick()
            var page: View? = null
            check(Host.waitUntil(8000) {
                val dialog = room(a).childFragmentManager.fragments.firstOrNull { it is AudioRoomBeGuardDialog2 }
                page = dialog?.childFragmentManager?.fragments?.firstOrNull { it is MyHjShFragment }?.view
                page != null
            }) { Host.describe(a) }
            return page!!
        }
    }

    // Job 64: a golden guardianship of the FM room's host is paid in diamonds; then the user takes the golden guard seat.
    @Test
    fun aGoldenGuardshipIsPaidInDiamondsAndSeatsTheGuard() {
        val host = seedUser("13810000012", "电台主播")
        seedRoom("2861", "守护电台", "CHAT", host)
        val u = seedRich("13810000011", "金守护", 60000)
        val a = enter(login(u), "守护电台", u)
        assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
        val bt = goldGuardPage(a).findViewById<TextView>(R.id.bt)
        assertEquals("立即开通", bt.text.toString())
        bt.performClick()
        assertTrue(Host.waitUntil(8000) { bt.text == "上黄金守护麦" })
        assertEquals(60000.0 - 52099, jewel(u), 0.01)
        Host.idle(1000)
        bt.performClick()
        assertTrue(Host.describe(a) + Host.server.state().rooms["2861"], Host.waitUntil(8000) { RoomTest.seated("2861", u) && a.findViewById<TextView>(R.id.tvJoin).text == "下麦" })
    }

    // Job 64 (rule): without enough diamonds the guardianship is refused and nothing is spent.
    @Test
    fun aGuardshipWithoutEnoughDiamondsIsRefused() {
        val u = seedRich("13810000021", "穷守护", 100)
        val a = enter(login(u), "深夜电台", u)
        assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
        val bt = goldGuardPage(a).findViewById<TextView>(R.id.bt)
        bt.performClick()
        assertTrue(Host.waitUntil(8000) { ShadowToast.getTextOfLatestToast() == "充值失败" })
        assertEquals(100.0, jewel(u), 0.01)
        assertEquals("立即开通", bt.text.toString())
    }

    // Job 61: back in the room asks; "退出房间" leaves the chat room and closes the room screen.
    @Test
    fun leavingTheRoomClosesItAndLeavesTheChatRoom() {
        val u = seedUser("13810000031", "离场者")
        val a = enter(login(u), "深夜电台", u)
        a.onBackPressed()
        click(a, "退出房间")
        assertTrue(Host.waitUntil(8000) { a.isFinishing && !NimServer.roomMembers("room2001").contains(u["imCode"].asString) })
    }

    // Job 61: "收起房间" keeps the room running in a floating window.
    @Test
    fun minimisingKeepsTheRoomInAFloatingWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        try {
            val u = seedUser("13810000041", "收起者")
            val a = enter(login(u), "深夜电台", u)
            a.onBackPressed()
            click(a, "收起房间")
            assertTrue(Host.waitUntil(8000) { EasyFloat.appFloatIsShow("chatRoom") })
            assertTrue(NimServer.roomMembers("room2001").contains(u["imCode"].asString))
            room(a).closeRoom()
        } finally {
            ShadowSettings.setCanDrawOverlays(false)
        }
    }

    // Job 67: the song and the emotion rooms open their 8-seat screens with their host on the host seat.
    @Test
    fun theSongAndEmotionRoomsOpenTheirEightSeatScreens() {
        val host = seedUser("13810000051", "歌厅主持")
        seedRoom("2851", "点歌小屋", "SONG", host)
        seedRoom("2852", "情感小屋", "EMOTION", host)
        val main = login(host)
        val song = enter(main, "点歌小屋", host)
        assertTrue(room(song) is ChooseSongRoomActivity)
        assertTrue(Host.waitUntil(8000) { song.findViewById<TextView>(R.id.tvHostNick).text == "歌厅主持" })
        room(song).closeRoom()
        val emotion = enter(main, "情感小屋", host)
        assertTrue(room(emotion) is EmotionRoomActivity)
        assertTrue(Host.waitUntil(8000) { emotion.findViewById<TextView>(R.id.tvHostNick).text == "歌厅主持" })
    }

    // Job 56: the room sheet shares the room with someone of the recent chats; he receives the room card.
    @Test
    fun theRoomSheetSharesTheRoomWithAFriend() {
        val a = seedUser("13810000061", "好友甲")
        login(a)
        val b = seedUser("13810000062", "分享者乙")
        val rb = enter(login(b), "深夜电台", b)
        NimServer.sendTextMessage(a["imCode"].asString, b["imCode"].asString, "来玩吗")
        rb.findViewById<View>(R.id.tvRoomName).performClick()
        click(rb, "分享")
        click(rb, "好友")
        val choose = Host.nextActivity()!!
        click(choose, "好友甲")
        click(choose, "确定")
        assertTrue(Host.waitUntil(8000) {
            NimServer.history(a["imCode"].asString, b["imCode"].asString).any { it.msgType == com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.custom }
        })
    }

    // Job 58: a gift to the FM room's host shows in his heart-value records, with who gave it.
    @Test
    fun theHostsHeartValueRecordsShowTheGiftsHeReceived() {
        GiftTest.syncGifts()
        val host = seedUser("13810000071", "心动主播")
        seedRoom("2871", "心动电台", "CHAT", host)
        enter(login(host), "心动电台", host)
        val u = seedRich("13810000072", "送心人", 100)
        val a = enter(login(u), "心动电台", u)
        assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvHostNick).text == "心动主播" })
        click(a, "礼物")
        click(a, "棒棒糖")
        GiftTest.chooseMic(a)
        click(a, "赠送")
        assertTrue(Host.waitUntil(8000) { jewel(u) == 90.0 })
        a.findViewById<View>(R.id.fvHostGiftPriceGroup).performClick()
        assertTrue(Host.waitUntil(8000) {
            room(a).childFragmentManager.findFragmentByTag("giftPrice")?.view?.let { Host.textsIn(it).contains("送心人") } == true
        })
    }
}
