/*
 * Drives the wallet, recharge, exchange, bills, store, VIP and decoration screens against the
 * shared test server. Each test seeds a fresh user under its own phone number, so tests never
 * share balances. Set-up goes through user, which seeds the account and writes wallet fields into
 * the server state. Checks read that state back through wallet or st.log while holding a lock on
 * st, since the app's requests change the same data. Screens are opened with Mine.open by text or
 * view id, and every failed wait reports Host.describe of the screen.
 */
package com.gartemex.siyu

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.gartemex.siyu.net.FinanceType
import com.gartemex.siyu.ui.mine.MyWalletActivity
import com.gartemex.siyu.ui.mine.RechargeJewelActivity
import com.google.gson.JsonObject

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The wallet, recharge, exchange and bills, reached from the 我的 tab. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    companion object {
        /** From the wallet [w]: 我的收入 → 心动值详情 → 收益明细, the heart-value bills. */
        fun heartBills(w: Activity): Activity {
            // The 我的收入 label must exist before its parent, the view that takes the tap, is
            // clicked.
            check(Host.waitUntil { Host.find(w.window.decorView, "我的收入") != null }) { Host.describe(w) }
            (Host.find(w.window.decorView, "我的收入")!!.parent as View).performClick()
            Host.idle()
            return Mine.open(Mine.open(w, "心动值详情"), "收益明细")
        }
    }

    /**
     * This is a getter, so each read calls Host.server.state() again; the tests lock on the result
     * while they read or change server data.
     */
    private val st get() = Host.server.state()

    /** A fresh account whose wallet the operator credited with [fields]. */
    private fun user(phone: String, vararg fields: Pair<String, Double>): JsonObject {
        val u = Mine.seed(phone)
        // Each pair sets one wallet field, for example currency to 30.0, under the lock like every
        // other access to server data here.
        synchronized(st) { val w = st.wallet(u["userId"].asString); fields.forEach { (k, v) -> w.addProperty(k, v) } }
        return u
    }

    /**
     * This returns a deep copy taken under the lock, so an assertion compares a snapshot instead
     * of an object the server keeps changing.
     */
    private fun wallet(u: JsonObject) = synchronized(st) { st.wallet(u["userId"].asString).deepCopy() }

    /** 我的 → 我的钱包, once the balances arrived. */
    private fun openWallet(phone: String): MyWalletActivity {
        val w: MyWalletActivity = Mine.open(Mine.mineTab(phone), "我的钱包")
        // tvOverCoin stays empty until the balances have been bound, so non-empty text marks the
        // wallet as loaded.
        check(Host.waitUntil { !w.findViewById<TextView>(R.id.tvOverCoin).text.isNullOrEmpty() }) { Host.describe(w) }
        return w
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun walletShowsTheBalances() {
        user("13790000001", "currency" to 30.0, "jewel" to 250.0, "integral" to 7.0)
        val w = openWallet("13790000001")
        // Each seeded balance (30, 250 and 7) must lead its view's text; startsWith also accepts
        // forms such as 30.0.
        assertTrue(text(w, R.id.tvOverCoin).startsWith("30"))
        assertTrue(text(w, R.id.tvDiamondCount).startsWith("250"))
        assertTrue(text(w, R.id.tvIntegral).startsWith("7"))
    }

    @Test
    fun alipayRechargeStaysUnpaid() {
        val u = user("13790000002")
        val r: Activity = Mine.open(openWallet("13790000002"), R.id.constraintRechargeCoin)
        // the rate and the presets come with the balance: the amount is priced once they are in
        check(Host.waitUntil(8000) { (r.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mRecyclerView).adapter?.itemCount ?: 0) > 0 }) { Host.describe(r) }
        // Typing 100 must produce a payment with payMoney 10.0, the rate the screen received
        // turning the amount into a tenth.
        Mine.type(r, R.id.etInputCount, "100")
        Mine.click(r, R.id.ivPay)
        assertTrue(Mine.toasted("支付取消", 8000))
        // payments holds every test's records, so the last one belonging to this user is the one
        // just made.
        val p = synchronized(st) { st.payments.values.last { it["userId"].asString == u["userId"].asString } }
        assertEquals("WAITING", p["state"].asString)
        assertEquals(10.0, p["payMoney"].asDouble, 0.01)
        // The unpaid payment stays WAITING and adds nothing: currency is still 0.
        assertEquals(0.0, wallet(u)["currency"].asDouble, 0.0)
    }

    @Test
    fun rechargeWithoutAnAmountIsRefused() {
        val u = user("13790000003")
        val r: Activity = Mine.open(openWallet("13790000003"), R.id.constraintRechargeCoin)
        // With no amount typed, ivPay only toasts; the next assertion checks that no payment
        // exists for the user.
        Mine.click(r, R.id.ivPay)
        assertEquals("请选择充值金额", Mine.toast())
        assertTrue(synchronized(st) { st.payments.values.none { it["userId"].asString == u["userId"].asString } })
    }

    @Test
    fun exchangeCoinsForDiamonds() {
        val u = user("13790000004", "currency" to 10.0)
        val r: Activity = Mine.open(openWallet("13790000004"), R.id.constraintRechargeCoin)
        val x: Activity = Mine.open(r, R.id.ivExchange)
        // tvCoin showing 10 means the exchange screen has the coin balance.
        check(Host.waitUntil { text(x, R.id.tvCoin).contains("10") }) { Host.describe(x) }
        Mine.type(x, R.id.evCoinInput, "2")
        Mine.click(x, "立即兑换")
        // Exchanging 2 of 10 coins gives 200 diamonds, 100 per coin, and leaves currency at 8.
        assertTrue(Host.waitUntil { wallet(u)["jewel"].asDouble == 200.0 })
        assertEquals(8.0, wallet(u)["currency"].asDouble, 0.0)
    }

    @Test
    fun financeDetailListsTheExchange() {
        user("13790000005", "currency" to 5.0)
        val w = openWallet("13790000005")
        // The exchange opens over a recharge screen over w; w stays underneath, so the bills are
        // opened from it afterwards.
        val x: Activity = Mine.open(Mine.open<Activity>(w, R.id.constraintRechargeCoin), R.id.ivExchange)
        check(Host.waitUntil { text(x, R.id.tvCoin).contains("5") }) { Host.describe(x) }
        Mine.type(x, R.id.evCoinInput, "1")
        Mine.click(x, "立即兑换")
        // The exchange request gets 300 ms before the bills screen loads.
        Host.idle(300)
        val f: Activity = Mine.open(w, R.id.constraintIncomeCoin)
        // The 1 coin exchanged shows as the outgoing line 支出1.0.
        assertTrue(Host.describe(f), Host.waitUntil { Host.texts(f).contains("支出1.0") })
    }

    @Test
    fun theBillsAreThoseOfTheChosenYearOrMonth() {
        val u = user("13790000040")
        val lastYear = java.time.LocalDate.now().year - 1
        // This is midnight of 10 January last year in the system zone, in epoch milliseconds, so
        // the bill falls in that month wherever the test runs.
        val january = java.time.LocalDate.of(lastYear, 1, 10).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        synchronized(st) {
            // Spending is stored as negative money and listed as 支出 plus its size: -3.0 now shows
            // as 支出3.0, while -7.0 in January shows only once that month is chosen.
            listOf(-3.0 to System.currentTimeMillis(), -7.0 to january).forEach { (money, time) ->
                st.bills.add(JsonObject().apply {
                    addProperty("showId", st.nextId()); addProperty("userId", u["userId"].asString); addProperty("type", "FICTITIOUS")
                    addProperty("money", money); addProperty("typeName", "兑换钻石"); addProperty("createTime", time)
                })
            }
        }
        val f: Activity = Mine.open(openWallet("13790000040"), R.id.constraintIncomeCoin)
        assertTrue(Host.describe(f), Host.waitUntil { Host.texts(f).contains("支出3.0") })
        // the date sheet: a finger drags the year wheel down a row, to last year's January
        Mine.click(f, R.id.tvFilterDate)
        val sheet = (f as FragmentActivity).supportFragmentManager.fragments.first { it is com.gartemex.siyu.dialog.SelectFilterDateDialog }
        assertTrue(Host.waitUntil { sheet.view != null })
        val wheel = sheet.requireView().findViewById<View>(R.id.wheelViewYear)
        // A wheel row is taken as 40 dp, converted to pixels by density; dragging down that far
        // moves the year wheel one row, from this year to last year.
        val row = 40 * wheel.resources.displayMetrics.density
        listOf(android.view.MotionEvent.ACTION_DOWN to 0f, android.view.MotionEvent.ACTION_MOVE to row, android.view.MotionEvent.ACTION_UP to row)
            .forEach { (action, at) -> wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10f, at, 0)) }
        sheet.requireView().findViewById<View>(R.id.tv_sure).performClick()
        // Both the chosen month label and January's 支出7.0 must show.
        assertTrue(Host.describe(f), Host.waitUntil { Host.texts(f).containsAll(listOf("$lastYear-01", "支出7.0")) })
    }

    /** 我的 → 商城, once the featured goods show. */
    private fun openStore(phone: String): Activity {
        val store: Activity = Mine.open(Mine.mineTab(phone), "商城")
        // 电竞耳机 is a featured good, so its text marks the store front as loaded.
        check(Host.waitUntil { Host.texts(store).contains("电竞耳机") }) { Host.describe(store) }
        return store
    }

    /**
     * This stores a default (state YES) address for the user, which the confirm screen fills in
     * and the order copies; area and address are joined as 浙江省杭州市文一路1号.
     */
    private fun address(u: JsonObject) = synchronized(st) {
        st.log("address").add(JsonObject().apply {
            addProperty("showId", st.nextId()); addProperty("userId", u["userId"].asString); addProperty("state", "YES")
            addProperty("takeName", "李四"); addProperty("phone", "13790000099"); addProperty("area", "浙江省杭州市"); addProperty("address", "文一路1号")
        })
    }

    @Test
    fun storeShowsTheFeaturedGoods() {
        Mine.seed("13790000006")
        val texts = Host.texts(openStore("13790000006"))
        assertTrue(texts.contains("帆布包"))
        // 直播声卡 exists (the search finds it) but is not featured, so the store front must not list
        // it.
        assertTrue(!texts.contains("直播声卡"))
    }

    /** Goods → 立即兑换 → confirm with the default address; returns the user, the store and the screen it opened next. */
    private fun exchangeGoods(phone: String, points: Double): Triple<JsonObject, Activity, String?> {
        val u = user(phone, "integral" to points)
        address(u)
        val store = openStore(phone)
        val detail: Activity = Mine.open(store, "电竞耳机")
        val confirm: Activity = Mine.open(detail, "立即兑换")
        // The confirm screen is ready once tvName shows 李四, the default address.
        check(Host.waitUntil { text(confirm, R.id.tvName) == "李四" }) { Host.describe(confirm) }
        Mine.click(confirm, "提交订单")
        Host.idle(500)
        // The third value is the name of the next started activity, or null when submitting opened
        // nothing.
        return Triple(u, store, Host.nextStartedName())
    }

    @Test
    fun exchangeGoodsForPoints() {
        val (u, _, next) = exchangeGoods("13790000007", 500.0)
        assertEquals("com.gartemex.siyu.ui.store.activity.StoreOrderDetailActivity", next)
        // The last goodsOrder entry of this user is the order just submitted; the log holds other
        // tests' orders too.
        val o = synchronized(st) { st.log("goodsOrder").last { it["userId"].asString == u["userId"].asString } }
        assertEquals("浙江省杭州市文一路1号", o["address"].asString)
        // 500 points less the goods' price leave 200, so 电竞耳机 costs 300 points.
        assertEquals(200.0, wallet(u)["integral"].asDouble, 0.0)
    }

    @Test
    fun exchangeWithTooFewPointsIsRefused() {
        val (u, _, next) = exchangeGoods("13790000008", 100.0)
        // 100 points are below the 300 the goods cost, so only the toast shows, no screen opens
        // and the points stay.
        assertEquals("积分不足", Mine.toast())
        assertEquals(null, next)
        assertEquals(100.0, wallet(u)["integral"].asDouble, 0.0)
    }

    @Test
    fun searchGoodsByName() {
        Mine.seed("13790000009")
        val search: Activity = Mine.open(openStore("13790000009"), "搜索商品")
        val et = search.findViewById<android.widget.EditText>(R.id.etSearch)
        et.setText("声卡")
        // This sends the search action to the field, as the keyboard's search key would; the list
        // must then hold 直播声卡 and not 电竞耳机.
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertTrue(Host.describe(search), Host.waitUntil { Host.texts(search).contains("直播声卡") })
        assertTrue(!Host.texts(search).contains("电竞耳机"))
    }

    @Test
    fun vipCentreShowsTheWayToTheNextLevel() {
        Mine.seed("13790000011", "vipExp" to 250)
        val vip: Activity = Mine.open(Mine.mineTab("13790000011"), "会员中心")
        // With vipExp 250, the centre must say that 250 more experience is needed for VIP2.
        assertTrue(Host.describe(vip), Host.waitUntil { Host.texts(vip).contains("距离升级至VIP2还差250经验值") })
    }

    @Test
    fun collectGoods() {
        val u = Mine.seed("13790000016")
        val detail: Activity = Mine.open(openStore("13790000016"), "电竞耳机")
        check(Host.waitUntil { text(detail, R.id.tvGoodsTitle) == "电竞耳机" }) { Host.describe(detail) }
        Mine.click(detail, "收藏")
        assertTrue(Mine.toasted("收藏成功"))
        assertTrue(Host.waitUntil { detail.findViewById<TextView>(R.id.tvCollect).isSelected })
        // The collect log must get an entry for this user with targetId 701, the id the tapped
        // 电竞耳机 has in the server data.
        assertTrue(synchronized(st) { st.log("collect").any { it["userId"].asString == u["userId"].asString && it["targetId"].asString == "701" } })
    }

    @Test
    fun rechargeDiamondsWithCoins() {
        val u = user("13790000014", "currency" to 15.0)
        val r: Activity = Mine.open(openWallet("13790000014"), R.id.constraintRechargeDiamonds)
        // The balance option's label carries the coin balance, 15, so its text marks the balance
        // as loaded.
        check(Host.waitUntil(8000) { text(r, R.id.rbBalancePay) == "思遇币(15)币" }) { Host.describe(r) }
        Mine.click(r, R.id.rbBalancePay)
        Mine.type(r, R.id.etInputCount, "100")
        Mine.click(r, "立即充值")
        // 100 diamonds cost 10 of the 15 coins, leaving 5.
        assertTrue(Host.waitUntil(8000) { wallet(u)["jewel"].asDouble == 100.0 })
        assertEquals(5.0, wallet(u)["currency"].asDouble, 0.0)
    }

    /** Taps the row of [list] that shows [text], as a finger would. */
    private fun tapRow(list: android.view.View, text: String) {
        val v = checkNotNull(Host.find(list, text)) { "no row \"$text\"" }
        (generateSequence(v) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }).performClick()
        Host.idle()
    }

    @Test
    fun anAvatarFrameIsBoughtWithDiamondsAndWorn() {
        val u = user("13790000020", "jewel" to 500.0)
        val d: Activity = Mine.open(Mine.mineTab("13790000020"), "个性装扮")
        // This is a lambda, so each use looks the grid up again instead of holding one view.
        val grid = { d.findViewById<android.view.View>(R.id.recyclerAvatar) }
        check(Host.waitUntil(8000) { grid()?.let { Host.find(it, "星光头像框") } != null }) { Host.describe(d) }
        tapRow(grid(), "星光头像框")
        Mine.click(d, "钻石购买")
        Mine.click(d, "立即购买")
        assertTrue(Mine.toasted("购买成功", 8000))
        // 500 diamonds less the frame's price leave 400, so 星光头像框 costs 100.
        assertEquals(400.0, wallet(u)["jewel"].asDouble, 0.0)
        tapRow(grid(), "星光头像框")
        Mine.click(d, "装扮")
        // This reads the user's record by phone on each call, under the lock; it gives null when
        // the field is absent.
        val worn = { synchronized(st) { st.userBy("phone", "13790000020")["decorateAvatarUrl"]?.asString } }
        assertTrue(Host.waitUntil(8000) { worn() == Host.server.baseUrl() + "files/frame1.png" })
        assertTrue(Host.waitUntil(8000) { Host.find(grid(), "已装扮") != null })
        tapRow(grid(), "星光头像框")
        Mine.click(d, "卸下")
        // Taking the frame off leaves decorateAvatarUrl as an empty string, not absent, since null
        // would not equal "".
        assertTrue(Host.waitUntil(8000) { worn() == "" })
        // The frame dialog is opened again, so the saved state has an open dialog to restore.
        tapRow(grid(), "星光头像框")
        // the open frame dialog comes back when the screen is made again (the phone turned)
        val saved = android.os.Bundle().also { androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(d, it) }
        // setup(saved) builds a second instance from the same class and intent and restores the
        // bundle into it, as a recreation would.
        val again = Robolectric.buildActivity(d.javaClass, d.intent).setup(saved)
        // This gathers fragments at every depth, since the dialog may sit in a child fragment
        // manager.
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        assertTrue(Host.waitUntil(8000) { all((again.get() as FragmentActivity).supportFragmentManager).any { it is com.gartemex.siyu.ui.mine.dialog.AvatarShowDialog && it.dialog?.isShowing == true } })
        // Only the rebuilt instance is taken through pause, stop and destroy; d is left as it was.
        again.pause().stop().destroy()
    }

    @Test
    fun aFrameAboveMyDiamondsOrMyLevelIsNotBought() {
        val u = user("13790000024", "jewel" to 50.0)
        val d: Activity = Mine.open(Mine.mineTab("13790000024"), "个性装扮")
        check(Host.waitUntil(8000) { d.findViewById<android.view.View>(R.id.recyclerAvatar)?.let { Host.find(it, "星光头像框") } != null }) { Host.describe(d) }
        tapRow(d.findViewById(R.id.recyclerAvatar), "星光头像框")
        Mine.click(d, "钻石购买")
        // The buy sheet shows the balance of 50 before buying is tried.
        check(Host.waitUntil(8000) { Host.texts(d).contains("50") }) { Host.describe(d) }
        Mine.click(d, "立即购买")
        assertTrue(Mine.toasted("余额不足", 8000))
        // 50 diamonds are below the frame's 100, so the buy is refused and the balance stays.
        assertEquals(50.0, wallet(u)["jewel"].asDouble, 0.0)
        // the VIP frames ask for VIP3
        generateSequence(Mine.find(d.window.decorView, "VIP头像框")) { it.parent as? android.view.View }
            .first { it is com.google.android.material.tabs.TabLayout.TabView }.performClick()
        check(Host.waitUntil(8000) { Mine.find(d.window.decorView, "王者头像框") != null }) { Host.describe(d) }
        tapRow(d.window.decorView, "王者头像框")
        // Tapping the VIP frame as this user, who has no VIP experience set, brings up the text
        // 等级不足.
        assertTrue(Host.describe(d), Host.waitUntil(8000) { Host.texts(d).contains("等级不足") })
    }

    @Test
    fun pointsAndTheirRecordsInTheStoreUserCentre() {
        val (_, store, _) = exchangeGoods("13790000021", 500.0)
        val center: Activity = Mine.open(store, R.id.tvUserCenter)
        val points: Activity = Mine.open(center, R.id.llIntegral)
        // After the 300-point exchange from 500, the points screen shows 200.0积分, and the records
        // list the exchange as -300.0.
        assertTrue(Host.describe(points), Host.waitUntil(8000) { Host.texts(points).contains("200.0积分") })
        val records: Activity = Mine.open(points, R.id.tvIntegralRecords)
        assertTrue(Host.describe(records), Host.waitUntil(8000) { Host.texts(records).containsAll(listOf("兑换商品", "-300.0")) })
    }

    @Test
    fun aShippedStoreOrderIsReceivedAndEvaluated() {
        val (u, store, _) = exchangeGoods("13790000022", 500.0)
        // This sets the order to GOODS_TO_BE_RECEIVED in the server data, as a shipment would, so
        // the centre offers 确认收货. o is the very object in the log, so its state can be watched
        // afterwards.
        val o = synchronized(st) { st.log("goodsOrder").last { it["userId"].asString == u["userId"].asString }.also { it.addProperty("state", "GOODS_TO_BE_RECEIVED") } }
        val center: Activity = Mine.open(store, R.id.tvUserCenter)
        check(Host.waitUntil(8000) { Host.texts(center).contains("确认收货") }) { Host.describe(center) }
        Mine.click(center, "确认收货")
        // 确认收货 opens a confirmation that 已收货 answers.
        Mine.click(center, "已收货")
        // o is read under the lock, so it shows the state the app's request wrote.
        assertTrue(Host.waitUntil(8000) { synchronized(st) { o["state"].asString } == "COMPLETED" })
        // a tab is selected by tapping its tab view
        generateSequence(Mine.find(center.window.decorView, "待评价")) { it.parent as? android.view.View }
            .first { it is com.google.android.material.tabs.TabLayout.TabView }.performClick()
        check(Host.waitUntil(8000) { Host.texts(center).contains("去评价") }) { Host.describe(center) }
        val evaluate: Activity = Mine.open(center, "去评价")
        Mine.type(evaluate, R.id.etContent, "音质很好")
        Mine.click(evaluate, "提交")
        // The review must be stored against the order's id with the typed content.
        assertTrue(Host.waitUntil(8000) { synchronized(st) { st.log("goodsEvaluate").any { it["orderId"].asString == o["id"].asString && it["content"].asString == "音质很好" } } })
        // Job 159: the goods page shows the latest review with its author
        synchronized(st) { u.addProperty("nickName", "耳机买家") }
        val page: Activity = Mine.open(store, "电竞耳机")
        assertTrue(Host.describe(page), Host.waitUntil { Host.texts(page).containsAll(listOf("音质很好", "耳机买家")) })
    }

    @Test
    fun anAddressIsAddedFromTheStoreUserCentre() {
        val u = Mine.seed("13790000023")
        val center: Activity = Mine.open(openStore("13790000023"), R.id.tvUserCenter)
        val list: Activity = Mine.open(center, R.id.llAddress)
        val add: Activity = Mine.open(list, "添加")
        Mine.type(add, R.id.etName, "王五")
        Mine.type(add, R.id.etPhone, "13790000097")
        Mine.type(add, R.id.etDetail, "西湖路2号")
        Mine.click(add, R.id.tvArea1)
        // The area picker must be the one SelectAreaDialog of the screen; single throws if there
        // is none or more than one.
        val area = (add as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<com.gartemex.siyu.ui.store.dialog.SelectAreaDialog>().single()
        val wheel = area.requireView().findViewById<com.contrarywind.view.WheelView>(R.id.wv_province)
        // Once the province wheel has items, tv_sure confirms the rows the wheels start on, which
        // the assertion below expects as 浙江省杭州市西湖区.
        check(Host.waitUntil(8000) { (wheel.adapter?.itemsCount ?: 0) > 0 })
        area.requireView().findViewById<android.view.View>(R.id.tv_sure).performClick()
        Host.idle(500)
        Mine.click(add, "保存")
        assertTrue(Mine.toasted("添加成功", 8000))
        val a = synchronized(st) { st.log("address").last { it["userId"].asString == u["userId"].asString } }
        // The address added must be saved with the typed fields and as the default, state YES.
        assertEquals(listOf("王五", "13790000097", "浙江省杭州市西湖区", "西湖路2号", "YES"), listOf("takeName", "phone", "area", "address", "state").map { a[it].asString })
    }

    // Job 149: the wallet's 我的收入 page opens the coin income and the heart value, whose 收益明细 list the bills of their kind.
    @Test
    fun theIncomeAndTheHeartValueOpenTheirBills() {
        user("13790000025", "currencyProfit" to 12.0, "gold" to 34.0)
        val w = openWallet("13790000025")
        // a tab of the pager's tab row, whose tab view takes the tap
        (Host.find(w.window.decorView, "我的收入")!!.parent as View).performClick()
        Host.idle()
        // Each entry pairs a detail screen with the total it shows and the FinanceType its bills
        // receive: currencyProfit 12.0 with 收益详情 and FICTITIOUS, gold 34.0 with 心动值详情 and GOLD.
        for ((entry, total, kind) in listOf(Triple("收益详情", "12.0", FinanceType.FICTITIOUS), Triple("心动值详情", "34.0", FinanceType.GOLD))) {
            // Both detail screens open from the same wallet w, which stays underneath between the
            // rounds.
            val detail: Activity = Mine.open(w, entry)
            assertEquals(total, text(detail, R.id.tvTotal))
            val bills: Activity = Mine.open(detail, "收益明细")
            assertEquals(kind, bills.intent.getSerializableExtra("type"))
            // The user has no bills of either kind, so each list shows the empty text 暂无明细.
            assertTrue(Host.describe(bills), Host.waitUntil { Host.texts(bills).contains("暂无明细") })
        }
    }

    // Jobs 152-154: an entrance effect of 个性装扮 is chosen from its list, bought, worn and taken off.
    @Test
    fun anEntranceEffectIsBoughtWornAndTakenOff() {
        val u = user("13790000026", "jewel" to 500.0)
        val d: Activity = Mine.open(Mine.mineTab("13790000026"), "个性装扮")
        Mine.click(d, "入场特效")
        // The list is looked up on every call instead of held.
        val list = { d.findViewById<View>(R.id.fvDressGroup) }
        check(Host.waitUntil(8000) { Host.find(list(), "流星进场") != null }) { Host.describe(d) }
        tapRow(list(), "流星进场")
        Mine.click(d, "钻石购买")
        Mine.click(d, "立即购买")
        assertTrue(Mine.toasted("购买成功", 8000))
        // 500 diamonds less the effect's price leave 300, so 流星进场 costs 200.
        assertEquals(300.0, wallet(u)["jewel"].asDouble, 0.0)
        check(Host.waitUntil { Host.find(list(), "已拥有") != null }) { Host.describe(d) }
        val worn = { synchronized(st) { st.userBy("phone", "13790000026")["decorateEffectUrl"]?.asString } }
        tapRow(list(), "流星进场")
        Mine.click(d, "装扮")
        // Wearing sets decorateEffectUrl to the server's effect1.svga file and marks the row 已装扮.
        assertTrue(Host.waitUntil(8000) { worn() == Host.server.baseUrl() + "files/effect1.svga" && Host.find(list(), "已装扮") != null })
        tapRow(list(), "流星进场")
        Mine.click(d, "卸下")
        assertTrue(Host.waitUntil(8000) { worn() == "" })
    }

    /** The older ornament shop a member reaches from a room: its 更多 → 装扮. */
    private fun ornamentShop(phone: String, hostPhone: String, room: String): Pair<JsonObject, Activity> {
        // The host, the room and the member are all named after room, so each test that calls this
        // gets its own ENTERTAINMENT room.
        val host = RoomTest.seedUser(hostPhone, "饰品厅主$room")
        RoomTest.seedRoom(room, "饰品厅$room", "ENTERTAINMENT", host)
        val u = RoomTest.seedUser(phone, "饰品客$room")
        val a = RoomTest.enter(RoomTest.login(u), "饰品厅$room", u)
        RoomTest.click(a, "更多")
        RoomTest.click(a, "装扮")
        // The shop is whatever activity 更多 → 装扮 started; the shop's 星光头像框 marks it as loaded.
        val shop = Host.nextActivity()!!
        check(Host.waitUntil(8000) { Host.texts(shop).contains("星光头像框") }) { Host.describe(shop) }
        return u to shop
    }

    /** What the pager of [a] shows now (its one resumed page). */
    private fun page(a: Activity): View =
        (a as FragmentActivity).supportFragmentManager.fragments.first { it.isResumed && it.view != null }.requireView()

    // Job 155: the ornament shop sells a VIP3 frame to a VIP3 member, 我的装扮 wears it and takes it off; its effects are listed.
    @Test
    fun theOrnamentShopSellsAFrameThatMyOrnamentsWear() {
        val (u, shop) = ornamentShop("13790000027", "13790000030", "2791")
        // vipExp 2000 and 600 diamonds are set on the member; 100 are left after buying, so the
        // VIP3 frame costs 500.
        synchronized(st) { u.addProperty("vipExp", 2000); st.wallet(u["userId"].asString).addProperty("jewel", 600.0) }
        val frames: Activity = Mine.open(shop, "头像框")
        check(Host.waitUntil(8000) { Host.find(page(frames), "王者头像框") != null }) { Host.describe(frames) }
        tapRow(page(frames), "王者头像框")
        // The first 购买 is tapped inside the page, the second on the whole screen, and 确认支付 then
        // pays.
        tapRow(page(frames), "购买")
        Mine.click(frames, "购买")
        Mine.click(frames, "确认支付")
        assertTrue(Mine.toasted("购买成功", 8000))
        assertEquals(100.0, wallet(u)["jewel"].asDouble, 0.0)
        // tv_right opens 我的装扮, where the bought frame must appear.
        val mine: Activity = Mine.open(frames, R.id.tv_right)
        check(Host.waitUntil(8000) { Host.find(page(mine), "王者头像框") != null }) { Host.describe(mine) }
        tapRow(page(mine), "王者头像框")
        tapRow(page(mine), "立即使用")
        // This reads decorateAvatarId from u itself, under the lock, as the app's wear request
        // changes it.
        val worn = { synchronized(st) { u["decorateAvatarId"]?.asString } }
        // Wearing sets the id to 902, and the row then offers 卸下装扮.
        assertTrue(Host.waitUntil(8000) { worn() == "902" && Host.find(page(mine), "卸下装扮") != null })
        tapRow(page(mine), "卸下装扮")
        assertTrue(Host.waitUntil(8000) { worn() == "" })
        val effects: Activity = Mine.open(shop, "入场特效")
        generateSequence(Mine.find(effects.window.decorView, "爵位特权")) { it.parent as? View }
            .first { it is com.google.android.material.tabs.TabLayout.TabView }.performClick()
        assertTrue(Host.describe(effects), Host.waitUntil(8000) { Host.find(page(effects), "流星进场") != null })
    }

    // Job 156: the shop's 靓号 page lists the numbers on offer, and its recharge link opens the diamond recharge through the app's bridge.
    @Test
    fun thePrettyNumberPageRechargesThroughTheAppsBridge() {
        val (_, shop) = ornamentShop("13790000028", "13790000031", "2792")
        check(Host.waitUntil(8000) { Host.texts(shop).contains("靓号") }) { Host.describe(shop) }
        val numbers: Activity = Mine.open(shop, "靓号")
        // The shadow exposes the URL the web view last loaded and the JavaScript interfaces added
        // to it.
        val web = shadowOf(numbers.findViewById<WebView>(R.id.webView))
        // the page as the web view gets it (asked in absolute form: the JDK's server takes no path that begins with "//")
        val page = URL(web.lastLoadedUrl).openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", Host.server.port())))
            .getInputStream().readBytes().toString(Charsets.UTF_8)
        // 888888 is one of the numbers the page offers.
        assertTrue(page, page.contains("888888"))
        // The method name comes from the page's first javascript:android.name() link and is then
        // called by reflection on the interface registered as android; a missing method throws.
        val call = checkNotNull(Regex("javascript:android\\.(\\w+)\\(\\)").find(page)) { page }.groupValues[1]
        val bridge = web.getJavascriptInterface("android")
        bridge.javaClass.getMethod(call).invoke(bridge)
        // The bridge call must start RechargeJewelActivity.
        assertEquals(RechargeJewelActivity::class.java.name, Host.nextStartedName())
    }

    // Job 161: 编辑 and 删除 on an address of the store's 地址管理.
    @Test
    fun anAddressIsEditedAndDeleted() {
        val u = Mine.seed("13790000029")
        address(u)
        val center: Activity = Mine.open(openStore("13790000029"), R.id.tvUserCenter)
        val list: Activity = Mine.open(center, R.id.llAddress)
        check(Host.waitUntil { Host.texts(list).contains("李四") }) { Host.describe(list) }
        Mine.click(list, "编辑")
        // The test takes the intent the 编辑 tap sent, starts the edit screen itself, and later
        // hands the result back to list as it would come back.
        val request = Mine.nextIntent()
        val edit = Mine.start<Activity>(request)
        Mine.type(edit, R.id.etName, "李四改")
        Host.idle(600) // the form takes the name 300 ms after the last key
        Mine.click(edit, "保存")
        assertTrue(Mine.toasted("修改成功"))
        Mine.returnResult(list, request, edit)
        assertTrue(Host.describe(list), Host.waitUntil { Host.texts(list).contains("李四改") })
        // 删除 is clicked twice, the first on the row; the toast and the empty address log are
        // checked only after the second.
        Mine.click(list, "删除")
        Mine.click(list, "删除")
        assertTrue(Mine.toasted("删除成功"))
        assertTrue(synchronized(st) { st.log("address").none { it["userId"].asString == u["userId"].asString } })
    }
}
