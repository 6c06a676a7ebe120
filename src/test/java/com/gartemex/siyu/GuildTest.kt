package com.gartemex.siyu

import android.app.Activity
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.aigestudio.wheelpicker.WheelPicker
import com.gartemex.siyu.ui.main.MainActivity
import com.gartemex.siyu.ui.mine.UnionJoinActivity
import com.gartemex.siyu.ui.mine.UnionListActivity
import com.gartemex.siyu.ui.mine.UnionUnJoinDetailActivity
import com.google.gson.JsonObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Guilds (jobs 189-194), reached from 我的 → 公会签约. */
@RunWith(RobolectricTestRunner::class)
class GuildTest {
    private val st get() = Host.server.state()

    private fun member(u: JsonObject) = synchronized(st) { st.log("unionMembers").firstOrNull { it["userId"].asString == u["userId"].asString } }

    private fun texts(v: android.view.View) = Host.textsIn(v)

    /** 我的 → 公会签约, once the guilds are listed. */
    private fun guilds(phone: String): UnionListActivity {
        val list: UnionListActivity = Mine.open(Mine.mineTab(phone), "公会签约")
        check(Host.waitUntil(8000) { texts(list.findViewById(R.id.rcv_recycler_view)).contains("星河公会") }) { Host.describe(list) }
        return list
    }

    /** The guild's detail screen from the list, once its card is in. */
    private fun detail(list: Activity, name: String): UnionUnJoinDetailActivity {
        val d: UnionUnJoinDetailActivity = Mine.open(list, name)
        check(Host.waitUntil(8000) { Host.texts(d).any { it.startsWith("会长:") } }) { Host.describe(d) }
        return d
    }

    /** On the detail screen: picks the period at [position] (0 三个月 … 3 三年) with the wheel, then 申请加入 and confirms. */
    private fun join(d: Activity, position: Int) {
        Mine.click(d, "修改")
        val picker = ShadowDialog.getShownDialogs().last().findViewById<WheelPicker>(R.id.wheelpicker)
        picker.measure(0, 0)
        val y = picker.measuredHeight / 2f
        val step = picker.measuredHeight / 5f * position
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, y - step, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10f, y - step, 0))
        Mine.click(d, "确定")
        Mine.click(d, "申请加入")
        Mine.click(d, "确定")
    }

    // Job 189: the guilds are listed; a search by name shows only the matching one, which opens its detail.
    @Test
    fun guildsAreListedAndSearched() {
        Mine.seed("13830000001", "nickName" to "公会甲")
        val list = guilds("13830000001")
        assertTrue(texts(list.findViewById(R.id.rcv_recycler_view)).containsAll(listOf("月光工作室", "880001")))
        val search = list.findViewById<EditText>(R.id.search)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(Mine.toasted("请输入搜索的内容"))
        search.setText("月光")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = list.findViewById<RecyclerView>(R.id.rvResults_gh)
        assertTrue(Host.waitUntil(8000) { texts(results).contains("月光工作室") })
        assertFalse(texts(results).contains("星河公会"))
        Mine.click(list, "月光工作室")
        assertEquals(UnionUnJoinDetailActivity::class.java.name, Mine.nextIntent().component!!.className)
    }

    // Job 190: the detail shows the guild and its chairman; joining for one year signs a 365-day contract.
    @Test
    fun aGuildIsJoinedForTheChosenPeriod() {
        val u = Mine.seed("13830000002", "nickName" to "公会乙")
        val d = detail(guilds("13830000002"), "星河公会")
        val members = synchronized(st) { 1 + st.log("unionMembers").count { it["unionId"].asString == "501" } }
        assertTrue(Host.texts(d).containsAll(listOf("星河公会", "ID: 880001", "会长:阿杰", "$members", "三个月")))
        join(d, 2)
        assertTrue(Mine.toasted("申请成功", 8000))
        assertEquals(365, member(u)!!["contractTime"].asInt)
        assertEquals("501", member(u)!!["unionId"].asString)
        assertEquals(MainActivity::class.java.name, Mine.nextIntent().component!!.className)
        assertTrue(d.isFinishing)
    }

    // Job 191 (and 190's chat): 公会管理规范 shows the guild's rules; 联系会长 opens the chat with the chairman.
    @Test
    fun theGuildRulesAreShown() {
        Mine.seed("13830000003", "nickName" to "公会丙")
        val d = detail(guilds("13830000003"), "月光工作室")
        Mine.click(d, "公会管理规范")
        val web = Mine.nextIntent()
        assertEquals("公会管理规范", web.getStringExtra("title"))
        assertTrue(web.getStringExtra("url")!!.contains("月光工作室管理规范"))
        Mine.click(d, "联系会长")
        assertEquals(st.userBy("phone", "13900000001")["imCode"].asString, Mine.nextIntent().getStringExtra("account"))
    }

    // Jobs 192-194: a member's 公会签约 opens my guild with the contract's end and the bill since joining; quitting
    // leaves the guild.
    @Test
    fun myGuildShowsTheContractAndBillAndIsQuit() {
        val u = Mine.seed("13830000004", "nickName" to "公会丁")
        join(detail(guilds("13830000004"), "星河公会"), 0)
        assertTrue(Host.waitUntil(8000) { member(u) != null })
        synchronized(st) {
            st.bills.add(JsonObject().apply {
                addProperty("userId", u["userId"].asString); addProperty("kind", "GIFT_IN"); addProperty("money", 520)
                addProperty("createTime", System.currentTimeMillis())
            })
        }
        // the app goes back to the main screen; 我的 → 公会签约 now opens my guild
        val main: Activity = Mine.start(Mine.nextIntent())
        Mine.click(main, "我的")
        assertTrue(Host.waitUntil(8000) { main.findViewById<TextView>(R.id.tv_nick)?.text?.toString() == "公会丁" })
        val mine: UnionJoinActivity = Mine.open(main, "公会签约")
        assertTrue(Host.waitUntil(8000) { Host.texts(mine).contains("会长:阿杰") })
        val end = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(member(u)!!["endContract"].asLong))
        assertTrue(Host.describe(mine), Host.texts(mine).contains(end))
        assertTrue(Host.describe(mine), Host.waitUntil(8000) { Host.texts(mine).contains("520") })
        Mine.click(mine, "退出公会")
        Mine.click(mine, "确定")
        assertTrue(Mine.toasted("已退出公会", 8000))
        assertNull(member(u))
        assertEquals(0, u["joinUnion"].asInt)
    }
}
