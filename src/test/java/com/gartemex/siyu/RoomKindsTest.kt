package com.gartemex.siyu

import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.gartemex.siyu.RoomTest.Companion.click
import com.gartemex.siyu.RoomTest.Companion.enter
import com.gartemex.siyu.RoomTest.Companion.login
import com.gartemex.siyu.RoomTest.Companion.room
import com.gartemex.siyu.RoomTest.Companion.seedRoom
import com.gartemex.siyu.RoomTest.Companion.seedUser
import com.gartemex.siyu.server.RoomRoutes
import com.gartemex.siyu.ui.im.audio.ChooseSongRoomActivity
import com.gartemex.siyu.ui.im.audio.DispatchRoomActivity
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** Jobs 56-70: room kinds and room extras (guardianship, leaving / minimising, the 8-seat rooms). */
@RunWith(RobolectricTestRunner::class)
// a phone's screen: the room's seats above, its messages below
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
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

        /**
         * A friend-making room of [type] with a woman and a man on the mic (phones [phone]+1, +2, the host +3); in the
         * heart choice the woman's phone picks the man, the man picks her on screen; then the host shows the pairs.
         * Returns the man's room screen, the woman and the man.
         */
        fun pairUp(id: String, name: String, type: String, phone: String): Triple<android.app.Activity, JsonObject, JsonObject> {
            val p = phone.toLong()
            seedRoom(id, name, type, seedUser("${p + 3}", "红娘主持"))
            val her = seedUser("${p + 1}", "心动女嘉宾").apply { synchronized(state) { addProperty("gender", "FEMALE") } }
            val him = seedUser("${p + 2}", "心动男嘉宾")
            val rooms = listOf(her, him).map { u ->
                enter(login(u), name, u).also { a ->
                    assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "参加" })
                    a.findViewById<View>(R.id.tvJoin).performClick()
                    click(a, "申请上麦")
                    check(Host.waitUntil(8000) { RoomTest.seated(id, u) && room(a).selfQueue != null }) { Host.describe(a) }
                    // once all answers are in, the seated guest can leave the mic and has the mic icon
                    Host.settle()
                    assertTrue(Host.describe(a), a.findViewById<TextView>(R.id.tvJoin).text == "下麦" && a.findViewById<View>(R.id.tvMicState).isShown)
                }
            }
            val a = rooms[1]
            RoomRoutes.moveStage(state, id, "CONDUCT", 300)
            val seat = { RoomTest.find(a.findViewById(R.id.rcyQueueRecyclerView), "心动女嘉宾") }
            check(Host.waitUntil(8000) { seat() != null && a.findViewById<TextView>(R.id.rbChoosing).text.startsWith("心动选择:") }) { Host.describe(a) }
            generateSequence(seat()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            click(a, "确定")
            val choices = { synchronized(state) { state.rooms[id]!!.getAsJsonObject("play").getAsJsonObject("choices") } }
            assertTrue(Host.waitUntil(8000) { choices()[him["userId"].asString]?.asString == her["userId"].asString })
            // her phone sends her choice
            val token = synchronized(state) { state.tokens.entries.first { it.value == her["userId"].asString }.key }
            val put = java.net.URL(Host.server.baseUrl() + "chat/fmChat/choice/confirm?roomId=$id&choiceId=${him["userId"].asString}").openConnection() as java.net.HttpURLConnection
            put.requestMethod = "PUT"
            put.setRequestProperty("token", token)
            assertEquals(200, put.responseCode)
            assertTrue(Host.waitUntil(8000) { choices()[her["userId"].asString]?.asString == him["userId"].asString })
            RoomRoutes.moveStage(state, id, "SHOW_PAIR", 0)
            closeLater += rooms[0]
            return Triple(a, her, him)
        }

        private val closeLater = ArrayList<android.app.Activity>()

        /** Dismisses the dialogs that show and closes the rooms the test opened. */
        fun closeAll(a: android.app.Activity) {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
            (closeLater + a).forEach { room(it).closeRoom() }
            closeLater.clear()
            assertTrue(Host.waitUntil(8000) { a.isFinishing })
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

    // Job 64: the golden guard's period popup offers 7, 15 and 30 days; 15 days is paid at its own price.
    @Test
    fun theGoldenGuardPeriodPopupPicksFifteenDays() {
        val host = seedUser("13810000112", "守护主播乙")
        seedRoom("2864", "守护电台乙", "CHAT", host)
        val u = seedRich("13810000111", "半月守护", 200000)
        val a = enter(login(u), "守护电台乙", u)
        assertTrue(Host.waitUntil(8000) { a.findViewById<TextView>(R.id.tvJoin).text == "上麦" })
        val page = goldGuardPage(a)
        page.findViewById<View>(R.id.n_constrain).performClick()
        val pop = (room(a).childFragmentManager.fragments.first { it is AudioRoomBeGuardDialog2 }.childFragmentManager.fragments.first { it is MyHjShFragment } as MyHjShFragment).popWindow!!
        assertTrue(Host.waitUntil(8000) { pop.isShowing && Host.textsIn(pop.contentView).containsAll(listOf("7天", "15天", "30天")) })
        generateSequence(RoomTest.find(pop.contentView, "15天")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertTrue(Host.waitUntil(8000) { page.findViewById<TextView>(R.id.day).text == "15天" })
        page.findViewById<View>(R.id.bt).performClick()
        assertTrue(Host.waitUntil(8000) { jewel(u) == 200000.0 - 111640 })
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

    // Job 58: a gift to the host and a seated member reaches the room: on the others' screens the host's and the seat's
    // heart values rise by its value, as does the 心动值 header of the host's records.
    @Test
    fun aGiftRaisesTheHeartValuesOfItsReceiversOnTheRoomsScreens() {
        GiftTest.syncGifts()
        val host = seedUser("13810000081", "娱乐主持")
        seedRoom("2881", "心动娱乐厅", "ENTERTAINMENT", host)
        val m = seedUser("13810000082", "麦上嘉宾")
        enter(login(host), "心动娱乐厅", host)
        val rm = enter(login(m), "心动娱乐厅", m)
        rm.findViewById<View>(R.id.tvJoin).performClick()
        click(rm, "申请上麦")
        check(Host.waitUntil(8000) { RoomTest.seated("2881", m) })
        val g = seedRich("13810000083", "送礼老板", 100)
        val mg = login(g)
        val rg = enter(mg, "心动娱乐厅", g)
        val seat = { r: android.app.Activity -> RoomTest.find(r.findViewById(R.id.rcyQueueRecyclerView), "麦上嘉宾")?.parent?.parent as? View }
        check(Host.waitUntil(8000) { seat(rg) != null && rg.findViewById<TextView>(R.id.tvHostNick).text == "娱乐主持" })
        click(rg, "礼物")
        click(rg, "棒棒糖")
        click(rg, "全选")
        click(rg, "赠送")
        for (r in listOf(rg, rm)) assertTrue(Host.describe(r), Host.waitUntil(8000) {
            r.findViewById<TextView>(R.id.tvHostGiftPrice).text == "10" && seat(r)?.findViewById<TextView>(R.id.tvGiftPrice)?.text == "10"
        })
        assertEquals(80.0, jewel(g), 0.01)
        rm.findViewById<View>(R.id.tvHostGiftPrice).performClick()
        assertTrue(Host.waitUntil(8000) { room(rm).childFragmentManager.findFragmentByTag("giftPrice")?.view?.let { Host.textsIn(it).contains("心动值(10)") } == true })
        // coming in again, the giver reads them from the room's statistics
        room(rg).closeRoom()
        val again = enter(mg, "心动娱乐厅", g)
        assertTrue(Host.describe(again), Host.waitUntil(8000) {
            again.findViewById<View>(R.id.fvHostGiftPriceGroup).isShown && again.findViewById<TextView>(R.id.tvHostGiftPrice).text == "10" && seat(again)?.findViewById<TextView>(R.id.tvGiftPrice)?.text == "10"
        })
        closeAll(again)
    }

    // Job 67: in the song room a listener taps a free seat of the seat grid and takes it.
    @Test
    fun aFreeSeatOfTheSongRoomsGridSeatsWhoTapsIt() {
        val host = seedUser("13810000091", "点歌主持")
        seedRoom("2891", "点歌大厅", "SONG", host)
        val u = seedUser("13810000092", "点歌人")
        takeAFreeSeatOfTheGrid("2891", "点歌大厅", u, "点歌人")
    }

    /** [user] ([nick]) enters room [name] ([roomId]), taps a free seat of its seat grid, applies and is seated there. */
    private fun takeAFreeSeatOfTheGrid(roomId: String, name: String, user: JsonObject, nick: String) {
        val a = enter(login(user), name, user)
        val grid = a.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcyQueueRecyclerView)
        assertTrue(Host.waitUntil(8000) { grid.height > 0 && RoomTest.find(grid, "等待上麦") != null })
        generateSequence(RoomTest.find(grid, "等待上麦")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        click(a, "申请上麦")
        assertTrue(Host.describe(a), Host.waitUntil(8000) { RoomTest.seated(roomId, user) && RoomTest.find(grid, nick) != null })
        closeAll(a)
    }

    // Job 66: in the dispatch room a god taps a free seat of the seat grid and plays there.
    @Test
    fun aGodTapsAFreeSeatOfTheDispatchRoomAndPlays() {
        val host = seedUser("13810000101", "派单主持乙")
        seedRoom("2892", "派单大厅", "ARRANGE", host)
        val god = seedUser("13810000102", "接单大神").apply { synchronized(state) { addProperty("gameApplyState", "YES") } }
        takeAFreeSeatOfTheGrid("2892", "派单大厅", god, "接单大神")
    }

    // Job 66: the dispatch room shows the boss's demand in a popup; "点单" puts the user on the boss seat.
    @Test
    fun theDispatchRoomShowsTheBossDemandAndOrderingSeatsTheBoss() {
        val host = seedUser("13866000001", "派单主持")
        seedRoom("2866", "派单小厅", "ARRANGE", host)
        synchronized(state) {
            state.rooms["2866"]!!.add("arrange", JsonObject().apply {
                addProperty("state", "CONDUCT"); addProperty("skillName", "声优聊天"); addProperty("gender", "FEMALE")
                addProperty("minMoney", "10"); addProperty("maxMoney", "50"); addProperty("mark", "来个会聊天的")
            })
        }
        val u = seedUser("13866000002", "点单老板")
        val a = enter(login(u), "派单小厅", u)
        val demand = a.findViewById<android.widget.ImageView>(R.id.ivBossDemand)
        assertTrue(Host.waitUntil(8000) { Shadows.shadowOf(demand.drawable)?.createdFromResId == R.mipmap.ic_chatroom_boss_demand_down })
        demand.performClick()
        val pop = (room(a) as DispatchRoomActivity).bossDemandPopupWindow!!.popupWindow.contentView
        assertTrue(Host.textsIn(pop).toString(), Host.textsIn(pop).containsAll(listOf("声优聊天", "女", "10-50币", "来个会聊天的")))
        click(a, "点单")
        click(a, "申请上麦")
        assertTrue(Host.describe(a), Host.waitUntil(8000) { RoomTest.seated("2866", u) && a.findViewById<TextView>(R.id.tvMasterNick).text == "点单老板" })
        (room(a) as DispatchRoomActivity).bossDemandPopupWindow?.dissmiss()
        closeAll(a)
    }

    // Job 62: in the heart choice a guest picks a guest on the mic; when the host shows the pairs, the two who chose each other are listed.
    @Test
    fun guestsWhoChoseEachOtherAreShownAsAPair() {
        val (a, her, him) = pairUp("2862", "心动交友厅", "FRIEND", "13866000011")
        val list = a.findViewById<View>(R.id.rvMatch)
        assertTrue(Host.describe(a), Host.waitUntil(8000) { Host.textsIn(list).containsAll(listOf(her["nickName"].asString, him["nickName"].asString)) })
        closeAll(a)
    }

    // Job 63: after the pairs are shown, one of a pair in the marry room sets their engagement date.
    @Test
    fun aPairInTheMarryRoomSetsTheirEngagementDate() {
        val (a, her, _) = pairUp("2863", "良缘相亲厅", "MARRY", "13866000021")
        // her phone asks her too; on his: "是"
        val ask = { (a as FragmentActivity).supportFragmentManager.findFragmentByTag("confirm") as? DialogFragment }
        assertTrue(Host.waitUntil(10000) { ask()?.dialog?.isShowing == true })
        RoomTest.find(ask()!!.requireView(), "是")!!.performClick()
        val time = { room(a).childFragmentManager.findFragmentByTag("time")?.view }
        assertTrue(Host.waitUntil(8000) { time() != null })
        val day = java.time.LocalDate.now().plusDays(30)
        time()!!.findViewById<cn.kt.baselib.widget.MDatePicker>(R.id.mDatePicker).setDate(day.toString())
        RoomTest.find(time()!!, "确定")!!.performClick()
        assertTrue(Host.waitUntil(8000) { ShadowToast.getTextOfLatestToast() == "订婚时间提交成功" })
        val e = synchronized(state) { state.log("marry").last() }
        assertEquals(her["userId"].asString, e["femaleId"].asString)
        assertEquals(day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli(), e["estimateTime"].asLong)
        closeAll(a)
    }
}
