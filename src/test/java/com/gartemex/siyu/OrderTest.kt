/*
 * Robolectric tests that drive the app's play-order screens against the in-process server reached
 * through Host.server, then check the outcome in that server's state. The companion's helpers seed
 * accounts, wallets and orders by writing straight into the state while holding a lock on it. The
 * tests then log in, move through screens by visible text or view ids, and read the state back.
 * orderAndPay chains godPage, the order form and payment so a test can start from a paid order,
 * while seedOrder skips the screens and stores an order in a chosen state. Each test seeds its own
 * phone numbers and runs with a fresh NimSession installed in NIMClient.
 */
package com.gartemex.siyu

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient

import java.time.LocalDate
import java.time.ZoneId

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs 119-133: a god's skill page, placing and paying a play order, the order's life on both sides. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The bare read makes Host.server exist before the first test; its value is not used.
            Host.server
        }

        /**
         * This is a getter, so each use fetches the server's current state object; every helper
         * that reads or writes it synchronizes on that object.
         */
        private val st get() = Host.server.state()

        /** An account of ours (password "pw" + last 4 digits), with [skills] opened if it is a god. */
        fun seed(phone: String, nick: String, vararg skills: String): JsonObject {
            // The password is "pw" plus the last four digits of the phone, so 13770000011 gets
            // "pw0011"; login rebuilds it the same way. Passing any skill id also marks the
            // account as a god whose application is accepted.
            val seed = JsonObject().apply {
                addProperty("phone", phone); addProperty("password", "pw" + phone.takeLast(4)); addProperty("nickName", nick)
                if (skills.isNotEmpty()) {
                    addProperty("superPlayer", true); addProperty("gameApplyState", "YES")
                    add("skillArray", JsonArray().apply { skills.forEach { add(it) } })
                }
            }
            synchronized(st) {
                // The users array is changed in place and then handed back to setData, both while
                // holding the lock on st.
                Host.server.data().getAsJsonArray("users").add(seed)
                Host.server.setData(Host.server.data())
            }
            // Returns the record as the server keeps it; the userId that the other helpers read
            // comes from this record.
            return st.userBy("phone", phone)
        }

        fun login(u: JsonObject): Activity {
            return Host.login(u["phone"].asString, "pw" + u["phone"].asString.takeLast(4))
        }

        /** The operator credits [coins] to [u]'s wallet. */
        fun credit(u: JsonObject, coins: Double) = synchronized(st) { st.wallet(u["userId"].asString).addProperty("currency", coins) }

        /**
         * Polls until every given text is on screen; on timeout the assertion message is
         * Host.describe of the screen.
         */
        fun shows(a: Activity, vararg text: String) =
            assertTrue(Host.describe(a), Host.waitUntil { Host.texts(a).containsAll(text.toList()) })

        fun click(a: Activity, text: String) {
            // The wait's result is not checked, so a text that never appears only shows up as a
            // failure in Mine.click.
            Host.waitUntil { Host.texts(a).contains(text) }
            Mine.click(a, text)
            Host.idle(100)
        }

        fun click(a: Activity, id: Int) = Mine.click(a, id)

        fun next(): Activity = MainTest.next()

        /** Scrolls the list on [a] down, as a finger would (loading more pages), until it shows [text]. */
        fun scrollTo(a: Activity, text: String) {
            // Searches the view tree depth-first for the first RecyclerView.
            fun list(v: View): androidx.recyclerview.widget.RecyclerView? = v as? androidx.recyclerview.widget.RecyclerView
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
            val rv = checkNotNull(list(a.window.decorView))
            // Waits for a first page so that itemCount - 1 below names a real position.
            Host.waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
            var i = 0
            // Steps one position at a time, clamped to the current last item, for at most 100
            // steps. As more pages load, itemCount grows and the clamp rises; with 20 items, i =
            // 25 scrolls to position 19.
            while (Mine.find(a.window.decorView, text) == null && i < 100) {
                rv.scrollToPosition(minOf(i++, rv.adapter!!.itemCount - 1))
                Host.idle(60)
            }
        }

        /** The customer opens [god]'s page of skill 2 (和平精英) from the home page's skill list. */
        fun godPage(customer: JsonObject, god: JsonObject): Activity {
            // Goes home page, then the skill's god list scrolled to the god's nickname, then that
            // god's page.
            val main = login(customer)
            HomeTest.click(main.findViewById<View>(R.id.recyclerSkill), "和平精英")
            val gods = next()
            scrollTo(gods, god["nickName"].asString)
            HomeTest.click(gods, god["nickName"].asString)
            return next()
        }

        /** The customer orders skill 2 of [god] (now, or on the time sheet at 00:00 [day] days on) and pays from the wallet: returns the order detail screen. */
        fun orderAndPay(customer: JsonObject, god: JsonObject, day: Int = 0): Activity {
            val page = godPage(customer, god)
            shows(page, god["nickName"].asString)
            click(page, R.id.tvOrder)
            // next() returns the screen that the last click opened, here the order form.
            val confirm = next()
            if (day > 0) {
                click(confirm, R.id.tvTime)
                // The time sheet is a fragment tagged "time"; wvDay is looked up only once its
                // view exists.
                assertTrue(Host.waitUntil { (confirm as FragmentActivity).supportFragmentManager.findFragmentByTag("time")?.view != null })
                // a finger drags the day wheel up by [day] rows
                val wheel = (confirm as FragmentActivity).supportFragmentManager.findFragmentByTag("time")!!.requireView().findViewById<View>(R.id.wvDay)
                // The down event sits y pixels below the point where the move and up events end,
                // making an upward drag of 40 dp per day. At density 3 and day 2 that is 240 px.
                val y = 40 * wheel.resources.displayMetrics.density * day
                listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f)
                    .forEach { (action, at) -> wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, at, 0)) }
                // the minute wheel offers the quarters of an hour, no "60"
                val minutes = wheel.rootView.findViewById<com.contrarywind.view.WheelView>(R.id.wvMinute).adapter
                // The minute wheel must list exactly these four items.
                assertEquals(listOf("00", "15", "30", "45"), (0 until minutes.itemsCount).map { minutes.getItem(it) })
                click(confirm, "确定")
                // Only day 1 expects 明天; any other positive day expects 后天.
                shows(confirm, if (day == 1) "明天 00:00" else "后天 00:00")
            }
            click(confirm, R.id.tvSubmit)
            // Waits for the wallet label to show a balance other than 0 before paying; the wait's
            // result is not checked.
            Host.waitUntil { Host.texts(confirm).any { it.startsWith("思遇币(") && it != "思遇币(0币)" } }
            // Clicks whichever pay button is shown, whatever amount it names.
            click(confirm, Host.texts(confirm).first { it.startsWith("支付 ") })
            return next()
        }

        /**
         * Returns the customer's last order in st.orders' iteration order; last throws
         * NoSuchElementException when the customer has no order.
         */
        fun order(customer: JsonObject): JsonObject = synchronized(st) { st.orders.values.last { it["userId"].asString == customer["userId"].asString } }

        /** An order of [customer] with [god] (skill 2, 10 coins) as the server keeps it, in [state]. */
        fun seedOrder(customer: JsonObject, god: JsonObject, state: String, vararg extra: Pair<String, String>): String = synchronized(st) {
            // The id serves as both showId and orderId, and orderNo is "SY" plus the id.
            val id = st.nextId()
            val now = System.currentTimeMillis()
            st.orders[id] = JsonObject().apply {
                // The extra pairs come after the defaults, and addProperty overwrites, so a key
                // given in both ends with the extra value.
                listOf("showId" to id, "orderId" to id, "orderNo" to "SY$id", "userId" to customer["userId"].asString,
                    "playerUserId" to god["userId"].asString, "skillId" to "2", "chargingType" to "A_ROUND", "state" to state,
                    "scoreState" to "NO", "disputeState" to "NOTHING", "mark" to "", *extra).forEach { (k, v) -> addProperty(k, v) }
                // Sets a price of 10 for one round. Start, create and end times are all the
                // seeding moment, which the unpaid-order tests count their 15 minutes from.
                addProperty("buyNumber", 1); addProperty("money", 10); addProperty("orderMoney", 10)
                addProperty("startTime", now); addProperty("createTime", now); addProperty("endTime", now)
            }
            id
        }

        /**
         * The !! throws if no order has that id.
         */
        fun stateOf(id: String) = synchronized(st) { st.orders[id]!!["state"].asString }

        fun coins(u: JsonObject) = synchronized(st) { st.wallet(u["userId"].asString)["currency"].asDouble }

        /** Logs [u] in, opens 我的 and the entry [entry] there; returns the screen it opens. */
        fun mineEntry(u: JsonObject, entry: String): Activity {
            val main = login(u)
            click(main, "我的")
            click(main, entry)
            return next()
        }

        /**
         * The assertion message carries the latest toast text, whatever it was.
         */
        fun toast(text: String) = assertTrue("toast ${ShadowToast.getTextOfLatestToast()}", Host.waitUntil { ShadowToast.getTextOfLatestToast() == text })
    }

    /**
     * Holds what NIMClient.setSession returned in ownIm, so that restore can put it back.
     */
    private var session: com.netease.nimlib.standin.NimSession? = null

    @Before
    fun ownIm() {
        session = NIMClient.setSession(com.netease.nimlib.standin.NimSession())
    }

    /** The app's last answers end in this test, not in the next one's app. */
    @After
    fun restore() {
        // Settles first, so pending app answers finish while this test's session is still
        // installed.
        Host.settle()
        NIMClient.setSession(session)
    }

    @Test
    fun aCustomerOrdersAGodsSkillAndPaysWithCoins() {
        // A god with skill "2" and a customer credited 100 coins, who orders for 00:00 tomorrow.
        val god = seed("13770000011", "和平大神丙", "2")
        val me = seed("13770000012", "顾客丙")
        credit(me, 100.0)
        val detail = orderAndPay(me, god, day = 1)
        val id = order(me)["showId"].asString
        assertTrue(detail.javaClass.simpleName, detail is com.gartemex.siyu.ui.mine.UserOrderDetailActivity)
        shows(detail, "和平大神丙", "等待大神接单", "10币")
        assertEquals("WAITING_LIST", stateOf(id))
        // The 100 coins credited, less the 10-coin price, leave 90.
        assertEquals(90.0, coins(me), 1e-9)
        // Job 121: the time chosen on the sheet goes with the order
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), order(me)["startTime"].asLong)
    }

    @Test
    fun theFormNamesTheSkillAndAnotherOfTheGodsSkillsIsPicked() {
        // The god has two skills, "2" and "3", so the form's skill picker has another entry to
        // switch to.
        val god = seed("13770000061", "双技能大神", "2", "3")
        val me = seed("13770000062", "换技能顾客")
        credit(me, 100.0)
        val page = godPage(me, god)
        click(page, R.id.tvOrder)
        val confirm = next()
        // The form starts on the skill of the page it was opened from.
        assertTrue(Host.waitUntil { confirm.findViewById<TextView>(R.id.tvSkill).text.toString() == "和平精英" })
        click(confirm, R.id.tvSkill)
        assertTrue(Host.describe(confirm), Host.waitUntil { Host.texts(confirm).any { it.startsWith("英雄联盟") } })
        click(confirm, Host.texts(confirm).first { it.startsWith("英雄联盟") })
        shows(confirm, "英雄联盟", "15币/局")
        click(confirm, R.id.tvSubmit)
        Host.waitUntil { Host.texts(confirm).any { it.startsWith("支付 ") } }
        // The submitted order carries the picked skill and its 15-coin price, not the first
        // skill's 10.
        assertEquals("3", order(me)["skillId"].asString)
        assertEquals(15.0, order(me)["orderMoney"].asDouble, 1e-9)
    }

    @Test
    fun tooFewCoinsAreRefusedWithATopUpHintAndOneCannotOrderOneself() {
        val god = seed("13770000013", "和平大神丁", "2")
        val me = seed("13770000014", "顾客丁")
        // The customer has 5 coins against a 10-coin price.
        credit(me, 5.0)
        val page = godPage(me, god)
        shows(page, "和平大神丁")
        click(page, R.id.tvOrder)
        val confirm = next()
        click(confirm, R.id.tvSubmit)
        Host.waitUntil { Host.texts(confirm).contains("支付 10币") }
        // Waits for both the price and the loaded balance before paying, so the refusal is for the
        // real balance.
        Host.waitUntil { Host.texts(confirm).contains("思遇币(5币)") }
        click(confirm, "支付 10币")
        toast("思遇币不足,请先充值")
        // The refused payment leaves the order unpaid and the wallet untouched.
        assertEquals("PENDING_PAYMENT", stateOf(order(me)["showId"].asString))
        assertEquals(5.0, coins(me), 1e-9)

        // the god on their own skill page
        val own = godPage(god, god)
        // A god who opens their own page and taps order is refused with a toast.
        shows(own, "和平大神丁")
        click(own, R.id.tvOrder)
        toast("不能向自己下单")
    }

    @Test
    fun theGodAcceptsAndStartsTheOrderAndTheCustomerConfirmsIt() {
        val god = seed("13770000015", "和平大神戊", "2")
        val me = seed("13770000016", "顾客戊")
        // The order is seeded straight into WAITING_LIST, skipping payment.
        val id = seedOrder(me, god, "WAITING_LIST")
        val list = mineEntry(god, "接单记录")
        click(list, "顾客戊")
        val gd = next()
        // Job 141: before the order is done the god sees the platform's 20% and what is left for them
        shows(gd, "-2币", "预计收入 8币")
        // Each step advances the stored state: 立即接单 to TO_BE_SERVED, 立即服务 to IN_SERVICE, then the
        // customer's 确认完成 to COMPLETED.
        click(gd, "立即接单")
        assertTrue(Host.waitUntil { stateOf(id) == "TO_BE_SERVED" })
        click(gd, "立即服务")
        assertTrue(Host.waitUntil { stateOf(id) == "IN_SERVICE" })

        val center = mineEntry(me, "订单中心")
        shows(center, "进行中", "和平大神戊")
        click(center, "和平大神戊")
        val detail = next()
        click(detail, "确认完成")
        click(detail, "确定")
        assertTrue(Host.waitUntil { stateOf(id) == "COMPLETED" })
        // the god gets the price less the platform's 20%
        assertEquals(8.0, synchronized(st) { st.wallet(god["userId"].asString)["gold"].asDouble }, 1e-9)
        // Job 149: in the god's heart-value bills
        shows(WalletTest.heartBills(mineEntry(god, "我的钱包")), "接单收入和平精英")
    }

    @Test
    fun aCompletedOrderIsEvaluatedOnceEveryScoreIsGiven() {
        val god = seed("13770000023", "和平大神壬", "2")
        val me = seed("13770000024", "顾客壬")
        val id = seedOrder(me, god, "COMPLETED")
        val center = mineEntry(me, "订单中心")
        click(center, "和平大神壬")
        val detail = next()
        click(detail, "评价")
        val evaluate = next()
        // Only three of the four bars are filled, so the first submit is refused for the missing
        // speed score.
        listOf(R.id.rbTotal, R.id.rbSkill, R.id.rbChat).forEach { evaluate.findViewById<android.widget.RatingBar>(it).rating = 5f }
        click(evaluate, "提交")
        toast("请对本次响应速度打分")
        evaluate.findViewById<android.widget.RatingBar>(R.id.rbSpeed).rating = 4f
        evaluate.findViewById<EditText>(R.id.etContent).setText("很会带")
        click(evaluate, "提交")
        // With all four scores given, the screen closes and the server sets scoreState to YES.
        assertTrue(Host.waitUntil { evaluate.isFinishing })
        assertEquals("YES", synchronized(st) { st.orders[id]!!["scoreState"].asString })
    }

    // Jobs 124 and 125: an unpaid order's detail counts down the 15 minutes it has left to be paid; cancelled with a reason.
    @Test
    fun anUnpaidOrderIsCancelledWithAReason() {
        val god = seed("13770000017", "和平大神己", "2")
        val me = seed("13770000018", "顾客己")
        val id = seedOrder(me, god, "PENDING_PAYMENT")
        val center = mineEntry(me, "订单中心")
        click(center, "和平大神己")
        val detail = next()
        // The order was created just now, so of its 15 minutes the countdown shows 14 and some
        // seconds.
        assertTrue(Host.describe(detail), Host.waitUntil { Host.texts(detail).any { Regex("^14分\\d+秒后，如果您未付款，订单将自动关闭").containsMatchIn(it) } })
        click(detail, "取消订单")
        click(detail, "确定")
        assertTrue(Host.waitUntil { stateOf(id) == "CANCEL" })
        // Cancelling stores a non-empty cancelMark.
        assertTrue(synchronized(st) { st.orders[id]!!["cancelMark"].asString }.isNotEmpty())
    }

    // Job 124: unpaid when its 15 minutes are out, the order is closed
    @Test
    fun anUnpaidOrderClosesWhenItsTimeIsOut() {
        val god = seed("13770000050", "和平大神癸", "2")
        val me = seed("13770000051", "顾客癸")
        val id = seedOrder(me, god, "PENDING_PAYMENT")
        // Backdating createTime by exactly 15 minutes (900000 ms) puts the order at the end of its
        // payment window before the list loads.
        synchronized(st) { st.orders[id]!!.addProperty("createTime", System.currentTimeMillis() - 15 * 60 * 1000L) }
        shows(mineEntry(me, "订单中心"), "和平大神癸", "已取消")
        // By the time the list shows the order as cancelled, the stored state is CANCEL.
        assertEquals("CANCEL", stateOf(id))
    }

    // Jobs 128 and 129: the refund form offers back what was paid; the god refuses and the customer appeals.
    @Test
    fun aRefundRefusedByTheGodIsAppealed() {
        val god = seed("13770000019", "和平大神庚", "2")
        val me = seed("13770000020", "顾客庚")
        val id = seedOrder(me, god, "TO_BE_SERVED")
        val center = mineEntry(me, "订单中心")
        click(center, "和平大神庚")
        val detail = next()
        // Host.run groups the click and next(), which yields the refund form.
        val apply = Host.run { click(detail, "退款"); next() }
        shows(apply, "10币")
        // Opens the reason picker and confirms whatever reason is selected.
        click(apply, R.id.llReason)
        click(apply, "确定")
        click(apply, R.id.tvSubmit)
        // The dispute moves to PLAYER_PENDING here, to PLAYER_REFUSE after the god refuses, and to
        // SYS_PENDING after the customer appeals.
        assertTrue(Host.waitUntil { stateOf(id) == "REFUNDING" })
        assertEquals("PLAYER_PENDING", synchronized(st) { st.orders[id]!!["disputeState"].asString })

        val list = mineEntry(god, "接单记录")
        click(list, "顾客庚")
        val gd = next()
        // Waits for the bottom bar that holds tvAction to be shown before tapping it.
        assertTrue(Host.waitUntil { gd.findViewById<View>(R.id.rlBottom).isShown })
        click(gd, R.id.tvAction)
        val refuse = next()
        refuse.findViewById<EditText>(R.id.etContent).setText("已经服务过了")
        click(refuse, R.id.tvSubmit)
        assertTrue(Host.waitUntil { synchronized(st) { st.orders[id]!!["disputeState"].asString } == "PLAYER_REFUSE" })

        val center2 = mineEntry(me, "订单中心")
        click(center2, "和平大神庚")
        val detail2 = next()
        // Job 129: the god's reason and when they refused
        shows(detail2, "已经服务过了")
        // The refuse time is printed as a date starting with the current year and a dash.
        assertTrue(detail2.findViewById<TextView>(R.id.tvRefuseTime).text.startsWith("${LocalDate.now().year}-"))
        click(detail2, "申诉")
        val appeal = next()
        appeal.findViewById<EditText>(R.id.etContent).setText("大神没有服务")
        click(appeal, R.id.tvSubmit)
        assertTrue(Host.waitUntil { synchronized(st) { st.orders[id]!!["disputeState"].asString } == "SYS_PENDING" })
    }

    @Test
    fun aCompletedOrderIsOrderedAgain() {
        val god = seed("13770000021", "和平大神辛", "2")
        val me = seed("13770000022", "顾客辛")
        seedOrder(me, god, "COMPLETED")
        val center = mineEntry(me, "订单中心")
        shows(center, "已完成")
        click(center, "和平大神辛")
        val detail = next()
        click(detail, R.id.tvOrderAgain)
        val confirm = next()
        // Ordering again opens the order form filled with the same god and price.
        assertTrue(confirm is com.gartemex.siyu.ui.main.ConfirmPlayOrderActivity)
        shows(confirm, "和平大神辛", "10币/局", "总额:10币")
    }

    @Test
    fun aGodsEvaluationsShowOnTheSkillPageAndInTheFullList() {
        val god = seed("13770000040", "评价大神甲", "2")
        val me = seed("13770000041", "评价顾客甲")
        synchronized(st) {
            // seedOrder is called inside this synchronized block and locks st again, which JVM
            // monitors allow because they are reentrant.
            st.log("evaluate").add(JsonObject().apply {
                listOf("showId" to st.nextId(), "userId" to me["userId"].asString, "orderId" to seedOrder(me, god, "COMPLETED"), "skillId" to "2",
                    "playerUserId" to god["userId"].asString, "totalScore" to "4.5", "content" to "带飞了").forEach { (k, v) -> addProperty(k, v) }
                addProperty("createTime", System.currentTimeMillis())
            })
        }
        val page = godPage(me, god)
        // The page is scrolled down to the evaluation before 查看全部 is tapped.
        scrollTo(page, "带飞了")
        click(page, "查看全部")
        val list = next()
        shows(list, "评价顾客甲", "带飞了", "4.5")
    }

    @Test
    fun theOrderPaymentIsInTheCoinBillsWithItsDetail() {
        val god = seed("13770000042", "账单大神", "2")
        val me = seed("13770000043", "账单顾客")
        credit(me, 50.0)
        // day stays at its default of 0, so the order is for now.
        orderAndPay(me, god)
        val wallet = mineEntry(me, "我的钱包")
        click(wallet, R.id.constraintIncomeCoin)
        val bills = next()
        click(bills, "下单支付")
        val detail = next()
        // The bill shows the 10-coin payment as -10.0币, with the order still 待接单.
        shows(detail, "陪玩和平精英订单", "-10.0币", "待接单", "思遇币支付")
    }
}
