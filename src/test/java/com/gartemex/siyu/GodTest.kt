package com.gartemex.siyu

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.gartemex.siyu.OrderTest.Companion.click
import com.gartemex.siyu.OrderTest.Companion.login
import com.gartemex.siyu.OrderTest.Companion.next
import com.gartemex.siyu.OrderTest.Companion.seed
import com.gartemex.siyu.OrderTest.Companion.seedOrder
import com.gartemex.siyu.OrderTest.Companion.shows
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 135-142: the god centre, order settings and switches, my skills, grabbing orders, the contribution list. */
@RunWith(RobolectricTestRunner::class)
class GodTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }

        private val st get() = Host.server.state()

        /** Clicks the view [id] in the list row that shows [text] on [a]. */
        fun rowClick(a: Activity, text: String, id: Int) {
            Host.waitUntil { Host.texts(a).contains(text) }
            var v: View? = checkNotNull(Mine.find(a.window.decorView, text)) { Host.describe(a) }
            while (v != null) {
                (v as? ViewGroup)?.findViewById<View>(id)?.let { it.performClick(); Host.idle(300); return }
                v = v.parent as? View
            }
            error("no row with \"$text\" holds the view asked for")
        }

        /** The god logs in and opens the god centre from the mine tab. */
        fun godCenter(god: JsonObject): Activity {
            val main = login(god)
            click(main, "我的")
            Host.waitUntil { main.findViewById<View>(R.id.flGodLayout_imag)?.isShown == true }
            click(main, R.id.flGodLayout_imag)
            return next()
        }

        fun skillSet(god: JsonObject, skill: String, field: String): String? = synchronized(st) {
            god["skillSet"]?.asJsonObject?.get(skill)?.asJsonObject?.get(field)?.asString
        }
    }

    private var session: com.netease.nimlib.standin.NimSession? = null

    @Before
    fun ownIm() {
        session = NIMClient.setSession(com.netease.nimlib.standin.NimSession())
    }

    @After
    fun restore() {
        NIMClient.setSession(session)
    }

    @Test
    fun theGodCentreShowsIncomeAndTheShieldSwitchIsSaved() {
        val god = seed("13770000031", "大神中心甲", "2", "1")
        synchronized(st) { st.wallet(god["userId"].asString).addProperty("gold", 25.0) }
        val center = godCenter(god)
        shows(center, "25", "2个技能派单中")
        click(center, "接单设置")
        val settings = next()
        shows(settings, "和平精英")
        click(settings, R.id.tvSwitch)
        assertTrue(Host.waitUntil { synchronized(st) { god["orderSet"].asJsonObject["shieldState"].asString } == "ON" })
        assertTrue(Host.waitUntil { settings.findViewById<View>(R.id.tvSwitch).isSelected })
    }

    @Test
    fun theMainSkillAndTheOrderSwitchesAreSetPerSkill() {
        val god = seed("13770000032", "大神中心乙", "2", "1")
        val center = godCenter(god)
        click(center, "接单设置")
        val settings = next()
        click(settings, R.id.tvMainSkill)
        val main = next()
        rowClick(main, "王者荣耀", R.id.tvState)
        assertTrue(Host.waitUntil { synchronized(st) { god["skillArray"].asJsonArray[0].asString } == "1" })

        click(settings, R.id.tvRobSetting)
        val rob = next()
        rowClick(rob, "和平精英", R.id.tvGo)
        assertTrue(Host.waitUntil { skillSet(god, "2", "agreeOrderState") == "OFF" })

        click(settings, R.id.tvDispatchSetting)
        val dispatch = next()
        rowClick(dispatch, "王者荣耀", R.id.tvGo)
        assertTrue(Host.waitUntil { skillSet(god, "1", "robOrderState") == "OFF" })
    }

    @Test
    fun aSkillIsSwitchedOffInMySkillsAndItsPageOpens() {
        val god = seed("13770000033", "大神中心丙", "2", "1")
        val center = godCenter(god)
        click(center, "我的技能")
        val skills = next()
        shows(skills, "和平精英", "王者荣耀")
        rowClick(skills, "和平精英", R.id.tvGo)
        assertTrue(Host.waitUntil { skillSet(god, "2", "state") == "SKILL_OFF" })
        click(skills, "王者荣耀")
        val detail = next()
        assertEquals("GodSkillDetailActivity", detail.javaClass.simpleName)
        shows(detail, "王者荣耀")
    }

    @Test
    fun aGodGrabsAnOpenOrderInTheGrabCentre() {
        val god = seed("13770000034", "大神中心丁", "2")
        val buyer = seed("13770000035", "抢单顾客")
        val id = seedOrder(buyer, god, "WAITING_LIST", "playerUserId" to "")
        val center = godCenter(god)
        click(center, "派单中心")
        val grab = next()
        rowClick(grab, "用户：抢单顾客", R.id.byCall)
        assertTrue(Host.waitUntil { OrderTest.stateOf(id) == "TO_BE_SERVED" })
        assertEquals(god["userId"].asString, synchronized(st) { st.orders[id]!!["playerUserId"].asString })
        assertTrue(Host.waitUntil { !Host.texts(grab).contains("用户：抢单顾客") })
    }

    @Test
    fun theContributionListShowsWhoPaidTheGodThisMonth() {
        val god = seed("13770000036", "大神中心戊", "2")
        val buyer = seed("13770000037", "贡献顾客")
        seedOrder(buyer, god, "COMPLETED")
        seedOrder(buyer, god, "COMPLETED")
        val center = godCenter(god)
        click(center, "贡献榜")
        val list = next()
        shows(list, "贡献顾客", "20", "(共1人)")
    }

    @Test
    fun applyingToBeAGodAsksForTheRealNameFirst() {
        val me = seed("13770000044", "申请者甲")
        val main = login(me)
        click(main, "我的")
        click(main, "申请大神")
        val agreement = next()
        click(agreement, R.id.junp_into)
        OrderTest.toast("请确定阅读并同意思遇大神协议")
        click(agreement, R.id.tvProtocol)
        click(agreement, R.id.junp_into)
        val apply = next()
        click(apply, R.id.tvSubmit)
        val skills = next()
        click(skills, "王者荣耀")
        shows(skills, "申请大神需先完成实名认证")
        click(skills, "去认证")
        assertEquals("CertificationActivity", next().javaClass.simpleName)
    }
}
