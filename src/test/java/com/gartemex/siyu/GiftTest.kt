package com.gartemex.siyu

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.gartemex.siyu.db.AppDatabase
import com.gartemex.siyu.service.LoadGiftSourceService
import com.gartemex.siyu.service.LoadSourceService
import com.gartemex.siyu.ui.main.LauncherActivity
import com.gartemex.siyu.ui.main.fragment.GiftGridBgFragment
import com.gartemex.siyu.view.ProgressHView
import com.gartemex.siyu.view.ProgressVView
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 71-84: the gift catalogue, gifts in a room and in a chat, the gift wall, and the moonlight-box lottery. */
@RunWith(RobolectricTestRunner::class)
// a phone's screen: the room's seats above, its messages below
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GiftTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }

        private val state get() = Host.server.state()

        /** An account in the operator's data with [jewel] diamonds (password "pw" + the phone's last 4 digits). */
        fun seedUser(phone: String, nick: String, jewel: Int = 0): JsonObject {
            state.userBy("phone", phone)?.let { return it }
            val seed = JsonObject().apply {
                addProperty("phone", phone); addProperty("password", "pw" + phone.takeLast(4)); addProperty("nickName", nick)
                addProperty("wallet", jewel)
            }
            synchronized(state) {
                Host.server.data().getAsJsonArray("users").add(seed)
                Host.server.setData(Host.server.data())
            }
            return state.userBy("phone", phone)
        }

        fun id(u: JsonObject): String = u["userId"].asString

        fun wallet(u: JsonObject, field: String): Double = synchronized(state) { state.wallet(id(u))[field].asDouble }

        fun login(u: JsonObject): Activity = RoomTest.login(u)

        /** The gift catalogue the app keeps (its gift service, which the launcher starts, fills it). */
        fun syncGifts() {
            Robolectric.buildService(LoadGiftSourceService::class.java).create()
            check(Host.waitUntil(8000) { giftNames().contains("广寒宫") })
        }

        fun giftNames(): List<String> = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
            .query("select name from gift").use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

        fun seedRoom(id: String, name: String, host: JsonObject) = RoomTest.seedRoom(id, name, "ENTERTAINMENT", host)

        private fun roots(a: Activity): List<View> =
            ShadowDialog.getShownDialogs().filter { (it as Dialog).isShowing }.mapNotNull { it.window?.decorView }.reversed() + a.window.decorView

        fun find(root: View, text: String): View? = RoomTest.find(root, text)

        fun click(a: Activity, text: String) = RoomTest.click(a, text)

        /** The view [id] on the topmost dialog (or screen) that has it. */
        fun <T : View> view(a: Activity, id: Int): T {
            var v: T? = null
            check(Host.waitUntil(8000) { roots(a).firstNotNullOfOrNull { it.findViewById<T>(id)?.takeIf { x -> x.isShown } }.also { v = it } != null }) { Host.describe(a) }
            return v!!
        }

        fun tap(a: Activity, id: Int) {
            view<View>(a, id).performClick()
            Host.idle(300)
        }

        fun sees(a: Activity, text: String, ms: Long = 8000) = Host.waitUntil(ms) { Host.texts(a).any { it.contains(text) } }

        fun enter(main: Activity, name: String, u: JsonObject): Activity = RoomTest.enter(main, name, u)

        /** [u] logs in, enters a room of its own name, opens the gift panel's backpack and the moonlight box on it. */
        fun openBox(u: JsonObject, roomId: String): Activity {
            syncGifts()
            val host = seedUser("1382${roomId.padStart(7, '0')}", "宝盒厅主$roomId")
            seedRoom(roomId, "月光厅$roomId", host)
            val a = enter(login(u), "月光厅$roomId", u)
            click(a, "礼物")
            click(a, "背包")
            click(a, "月光宝盒")
            check(sees(a, "抽1次")) { Host.describe(a) }
            return a
        }

        /** Picks the first mic of the gift panel when none is picked. */
        fun chooseMic(a: Activity) {
            val mics = view<RecyclerView>(a, R.id.rvAudioUserList)
            check(Host.waitUntil { mics.childCount > 0 })
            if (!mics.getChildAt(0).findViewById<View>(R.id.ivHead).isSelected) mics.getChildAt(0).performClick()
            Host.idle(100)
        }

        private fun fragments(f: List<Fragment>): List<Fragment> = f + f.flatMap { fragments(it.childFragmentManager.fragments) }

        /** The popup behind the box's "more" button (prize pool, records, rules). */
        fun morePopup(a: Activity): View {
            tap(a, R.id.more)
            val page = fragments((a as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<GiftGridBgFragment>().first { it.popView != null }
            return page.popView!!.contentView
        }

        /** The draws a user made on the server. */
        fun draws(u: JsonObject): List<JsonObject> = synchronized(state) { state.log("raffle").filter { it["userId"].asString == id(u) } }

        fun bag(u: JsonObject, giftId: String): Int = synchronized(state) {
            state.log("bag").firstOrNull { it["userId"].asString == id(u) }?.getAsJsonObject("gifts")?.get(giftId)?.asInt ?: 0
        }
    }

    // Jobs 71, 72: the launcher's resource service loads the gift catalogue and the university list into the app's database.
    @Test
    fun theLauncherSyncsTheGiftCatalogueAndTheSchools() {
        Host.launch(LauncherActivity::class.java)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val started = generateSequence { app.nextStartedService }.toList()
        val load = started.first { it.component?.className == LoadSourceService::class.java.name }
        Robolectric.buildService(LoadSourceService::class.java, load).create().startCommand(0, 1)
        var gifts: android.content.Intent? = null
        assertTrue(Host.waitUntil(8000) { (gifts ?: app.nextStartedService?.takeIf { it.component?.className == LoadGiftSourceService::class.java.name }.also { gifts = it }) != null })
        Robolectric.buildService(LoadGiftSourceService::class.java, gifts).create()
        assertTrue(Host.waitUntil(8000) { giftNames().containsAll(listOf("玫瑰", "小心心", "广寒宫")) })
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.readableDatabase
        assertTrue(Host.waitUntil(8000) { db.query("select count(*) from school").use { it.moveToFirst(); it.getInt(0) } > 0 })
    }

    // Job 73: a gift sent to a seat from the room's gift panel is paid in diamonds and recorded for the room.
    @Test
    fun aGiftSentInARoomIsPaidInDiamonds() {
        syncGifts()
        val host = seedUser("13820000001", "送礼厅主")
        seedRoom("3801", "送礼厅", host)
        val u = seedUser("13820000002", "送礼人", 100)
        val a = enter(login(u), "送礼厅", u)
        click(a, "礼物")
        click(a, "棒棒糖")
        chooseMic(a)
        assertTrue(Host.waitUntil { view<TextView>(a, R.id.tvDiamondCount).text.toString().startsWith("100") })
        click(a, "赠送")
        assertTrue(Host.describe(a), Host.waitUntil(8000) { wallet(u, "jewel") == 90.0 })
        val sent = synchronized(state) { state.log("gift").last() }
        assertEquals(id(u), sent["userId"].asString)
        assertEquals("棒棒糖", sent["giftName"].asString)
        assertEquals("3801", sent["parentId"].asString)
        // Job 149: in the heart-value bills of whom it reached
        val to = synchronized(state) { state.user(sent["targetId"].asString) }
        OrderTest.shows(WalletTest.heartBills(OrderTest.mineEntry(to, "我的钱包")), "收到礼物棒棒糖x1")
        // Job 145: and in the giver's diamond bills (钻石 → 账单) with the gift it paid for
        OrderTest.shows(Mine.open(Mine.open(OrderTest.mineEntry(u, "我的钱包"), R.id.constraintRechargeDiamonds), "账单"), "送礼棒棒糖x1")
    }

    // Job 73 (rule): a gift dearer than the diamonds left is refused before anything is sent.
    @Test
    fun aGiftDearerThanTheBalanceIsRefused() {
        syncGifts()
        val host = seedUser("13820000011", "穷厅主")
        seedRoom("3802", "穷人厅", host)
        val u = seedUser("13820000012", "没钱人", 5)
        val a = enter(login(u), "穷人厅", u)
        click(a, "礼物")
        click(a, "跑车")
        chooseMic(a)
        assertTrue(Host.waitUntil { view<TextView>(a, R.id.tvDiamondCount).text.toString().startsWith("5") })
        click(a, "赠送")
        assertTrue(Host.waitUntil { ShadowToast.getTextOfLatestToast() == "钻石不足，请先充值" })
        assertEquals(5.0, wallet(u, "jewel"), 0.0)
    }

    // Job 74: a gift from the chat's gift panel is paid and reaches the other side (its gold, the chat).
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aGiftInAChatIsPaid() {
        syncGifts()
        val a = seedUser("13820000021", "送心人", 50)
        val b = seedUser("13820000022", "收心人")
        synchronized(state) { state.following.getOrPut(id(a)) { LinkedHashSet() }.add(id(b)) }
        val main = login(a)
        click(main, "消息")
        click(main, "好友")
        val friends = Host.nextActivity()!!
        click(friends, "收心人")
        val profile = Host.nextActivity()!!
        var chat: Activity? = null
        assertTrue(Host.waitUntil(8000) { profile.findViewById<View>(R.id.tv_chat).performClick(); Host.nextActivity()?.also { chat = it } != null })
        click(chat!!, "礼物")
        click(chat!!, "小心心")
        assertTrue(Host.waitUntil { view<TextView>(chat!!, R.id.tvDiamondCount).text.toString().startsWith("50") })
        tap(chat!!, R.id.tvSend)
        assertTrue(Host.waitUntil(8000) { wallet(a, "jewel") == 45.0 })
        // diamonds bought from the panel's 充值 show in the panel on coming back
        synchronized(state) { state.wallet(id(a)).addProperty("currency", 10.0) }
        tap(chat!!, R.id.tvExchange)
        val recharge = Host.nextActivity()!!
        Mine.click(recharge, R.id.rbBalancePay)
        Mine.type(recharge, R.id.etInputCount, "10")
        Mine.click(recharge, "立即充值")
        assertTrue(Host.waitUntil(8000) { wallet(a, "jewel") == 55.0 })
        shadowOf(chat!!).receiveResult(recharge.intent, Activity.RESULT_CANCELED, null)
        assertTrue(Host.waitUntil { view<TextView>(chat!!, R.id.tvDiamondCount).text.toString().startsWith("55") })
        click(chat!!, "礼物")
        assertTrue(Host.describe(chat!!), sees(chat!!, "您送给对方一个小心心"))
        assertEquals(5.0, wallet(b, "gold"), 0.0)
    }

    // Job 76: the gift wall on a user's profile lists the gifts the user received.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theGiftWallListsTheGiftsReceived() {
        syncGifts()
        val a = seedUser("13820000071", "看墙人")
        val b = seedUser("13820000072", "墙主人")
        synchronized(state) {
            state.following.getOrPut(id(a)) { LinkedHashSet() }.add(id(b))
            state.log("gift").add(JsonObject().apply {
                addProperty("showId", state.nextId()); addProperty("giftId", "203"); addProperty("giftName", "跑车"); addProperty("showImg", Host.server.baseUrl() + "files/gift-car.png")
                addProperty("number", 2); addProperty("priceQuota", 520); addProperty("userId", id(a)); addProperty("targetId", id(b))
                addProperty("parentId", "3801"); addProperty("type", "CHAT"); addProperty("createTime", System.currentTimeMillis())
            })
        }
        val main = login(a)
        click(main, "消息")
        click(main, "好友")
        val friends = Host.nextActivity()!!
        click(friends, "墙主人")
        val profile = Host.nextActivity()!!
        // a tab selects itself in performClick (it has no click listener)
        assertTrue(sees(profile, "礼物墙"))
        (find(profile.window.decorView, "礼物墙")!!.parent as View).performClick()
        val wall = (profile as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<com.gartemex.siyu.ui.main.fragment.UserGiftFragment>().single()
        assertTrue(Host.waitUntil(10000) { wall.adapter.data.isNotEmpty() })
        assertTrue(Host.describe(profile), sees(profile, "x2") && Host.texts(profile).contains("跑车"))
    }

    // Jobs 77, 82, 84: the moonlight box shows the latest prizes, the heart value the websocket reports, the lucky list and the heart-value view.
    @Test
    fun theBoxShowsWinnersAndTheHeartValueFromTheSocket() {
        val other = seedUser("13820000031", "欧皇阿月")
        val target = Host.server.data().getAsJsonObject("lottery")["heartTarget"].asDouble
        synchronized(state) {
            val last = state.log("raffle").lastOrNull()?.get("heart")?.asDouble ?: 0.0
            state.log("raffle").add(JsonObject().apply {
                addProperty("orderId", state.nextId()); addProperty("userId", id(other)); addProperty("doubleNumber", 10); addProperty("cost", 1000)
                addProperty("heart", (last + target * 0.37) % target); addProperty("createTime", System.currentTimeMillis().toString())
                add("giftInfo", JsonArray().apply { add(JsonObject().apply { addProperty("giftId", "302"); addProperty("giftName", "玉兔"); addProperty("giftNum", 10) }) })
            })
        }
        val heart = synchronized(state) { (state.log("raffle").last()["heart"].asDouble / target * 100).toInt() }
        val a = openBox(seedUser("13820000032", "看盒人"), "3803")
        assertTrue(Host.describe(a), sees(a, "恭喜 欧皇阿月 抽中了 玉兔"))
        val progress = view<ProgressVView>(a, R.id.Progress)
        val home = fragments((a as FragmentActivity).supportFragmentManager.fragments).filterIsInstance<com.gartemex.siyu.dialog.LotteryHomeDialog>().first()
        assertTrue("progress ${progress.currentCount} (${home.heartRate}) != $heart", Host.waitUntil(8000) { progress.currentCount == heart })
        click(a, "欧皇榜")
        assertTrue(Host.describe(a), sees(a, "欧皇阿月") && sees(a, "玉兔x10"))
        click(a, "月光值")
        val h = view<ProgressHView>(a, R.id.progress)
        assertTrue(Host.waitUntil { h.currentCount == heart })
    }

    // Jobs 78, 81: one draw (confirmed at the price) debits 100 diamonds, shows the prize, fills the backpack and my draw records;
    // a draw the balance no longer covers is refused by the server.
    @Test
    fun aDrawIsPaidShowsThePrizeAndIsRecorded() {
        val u = seedUser("13820000041", "抽奖人", 150)
        val a = openBox(u, "3804")
        click(a, "抽1次")
        assertTrue(sees(a, "购买并抽奖"))
        tap(a, R.id.kj)
        assertTrue(Host.describe(a), Host.waitUntil(8000) { draws(u).size == 1 })
        val prize = draws(u)[0].getAsJsonArray("giftInfo")[0].asJsonObject
        assertTrue(Host.describe(a), sees(a, prize["giftName"].asString + "*1"))
        assertEquals(50.0, wallet(u, "jewel"), 0.0)
        assertEquals(1.0, wallet(u, "boxFragment"), 0.0)
        assertEquals(1, bag(u, prize["giftId"].asString))
        click(a, "收下")
        Host.idle(1000)
        click(a, "抽1次")
        tap(a, R.id.kj)
        assertTrue(Host.waitUntil(8000) { ShadowToast.getTextOfLatestToast() == "钻石余额不足，请先充值" })
        assertEquals(1, draws(u).size)
        morePopup(a).findViewById<View>(R.id.record).performClick()
        assertTrue(Host.describe(a), sees(a, prize["giftName"].asString + "x1"))
    }

    // Jobs 79, 80: the box's "more" popup opens the prize pool (the catalogue's prize gifts) and the rules.
    @Test
    fun theBoxPopupShowsThePrizePoolAndTheRules() {
        val a = openBox(seedUser("13820000051", "看奖池人"), "3805")
        morePopup(a).findViewById<View>(R.id.prizepool).performClick()
        assertTrue(Host.describe(a), sees(a, "月光星") && sees(a, "玉兔") && sees(a, "3000钻石"))
        morePopup(a).findViewById<View>(R.id.rule).performClick()
        assertTrue(sees(a, "规则说明"))
    }

    // Jobs 83, 73, 81: moonlight fragments buy a prize gift into the backpack, it is sent from the backpack, and the exchange
    // is listed in my records.
    @Test
    fun fragmentsAreExchangedForAPrizeGift() {
        val u = seedUser("13820000061", "换礼人")
        synchronized(state) { state.wallet(id(u)).addProperty("boxFragment", 5) }
        val a = openBox(u, "3806")
        click(a, "月光碎片")
        assertTrue(Host.describe(a), sees(a, "月光星"))
        val row = generateSequence(roots(a).firstNotNullOf { find(it, "月光星") }) { it.parent as? View }.first { it.parent is RecyclerView }
        assertTrue(Host.waitUntil { row.findViewById<View>(R.id.bt_left).isEnabled })
        row.findViewById<View>(R.id.bt_left).performClick()
        Host.idle(300)
        click(a, "立即兑换")
        assertTrue(Host.describe(a), sees(a, "兑换成功"))
        assertEquals(0.0, wallet(u, "boxFragment"), 0.0)
        assertEquals(1, bag(u, "301"))
        // the prize is in the gift panel's backpack now, and is sent from there (no diamonds needed)
        click(a, "月光星* 1")
        chooseMic(a)
        click(a, "赠送")
        assertTrue(Host.waitUntil(8000) { bag(u, "301") == 0 })
        assertEquals(0.0, wallet(u, "jewel"), 0.0)
        morePopup(a).findViewById<View>(R.id.record).performClick()
        click(a, "兑换记录")
        assertTrue(Host.describe(a), sees(a, "月光星兑换*1"))
    }
}
