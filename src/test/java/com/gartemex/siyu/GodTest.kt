/*
 * Robolectric tests that drive the god-side screens of the app against the in-process Host.server,
 * checking both what the screens show and what the server's JSON state records. Each test seeds
 * users or orders, logs in through OrderTest's helpers and walks from screen to screen with click
 * and next(), using the companion helpers for row buttons, the god centre, gallery photos and
 * skill settings. The seeded JsonObjects are read under st's lock while the app's requests change
 * them, which is why assertions poll with Host.waitUntil. Before each test a fresh NimSession is
 * installed; after it, pending work is settled before the earlier session is put back.
 */
package com.gartemex.siyu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 134-142: applying to be a god, the god centre, order settings and switches, my skills and grades, grabbing and dispatch orders, the contribution list. */
@RunWith(RobolectricTestRunner::class)
class GodTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading Host.server is enough to bring the server up before the class's first test;
            // the value itself is discarded.
            Host.server
        }

        /**
         * A getter, not a stored value: each use calls Host.server.state() anew, and every read or
         * write of seeded JSON below locks on it.
         */
        private val st get() = Host.server.state()

        /** Clicks the view [id] in the list row that shows [text] on [a]. */
        fun rowClick(a: Activity, text: String, id: Int) {
            // The text must be on screen before the search, or a row still loading would not be
            // found.
            Host.waitUntil { Host.texts(a).contains(text) }
            // On failure the lazy message describes the whole screen, which is what a maintainer
            // needs to see which texts were there.
            var v: View? = checkNotNull(Mine.find(a.window.decorView, text)) { Host.describe(a) }
            // Walks up from the matching text through its ancestors; the first one whose subtree
            // holds [id] is taken as the row, so a row's own button wins over a matching button in
            // another row further up.
            while (v != null) {
                (v as? ViewGroup)?.findViewById<View>(id)?.let { it.performClick(); Host.idle(300); return }
                v = v.parent as? View
            }
            // Reached only after the walk passes the root without any ancestor holding [id].
            error("no row with \"$text\" holds the view asked for")
        }

        /** The god logs in and opens the god centre from the mine tab. */
        fun godCenter(god: JsonObject): Activity {
            val main = login(god)
            click(main, "我的")
            // The god badge only shows once the mine tab has loaded the user, so clicking it
            // earlier would miss.
            Host.waitUntil { main.findViewById<View>(R.id.flGodLayout_imag)?.isShown == true }
            click(main, R.id.flGodLayout_imag)
            return next()
        }

        /** Picks a new picture from the gallery through [a]'s photo button [id] and hands it back to [a]. */
        fun pickPhoto(a: Activity, id: Int) {
            val app = RuntimeEnvironment.getApplication()
            // Granted before the click so the app goes straight to the picker instead of asking
            // for storage access.
            shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            click(a, id)
            val request = Mine.nextIntent()
            val picker = Mine.start<Activity>(request)
            // This button leads on to the gallery, whose started intent is read next from the
            // application's shadow.
            picker.findViewById<View>(android.R.id.button2).performClick()
            Host.idle()
            val gallery = shadowOf(app).nextStartedActivity
            // The gallery answers RESULT_OK with a file Uri of SignUpTest.galleryImage(); this
            // must come before returnResult so the picker has the image when its own result goes
            // back to [a] for the original request.
            shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(SignUpTest.galleryImage())))
            Mine.returnResult(a, request, picker)
        }

        /**
         * Null when the god has no skillSet, no entry for [skill] or no [field]; for example
         * skillSet(god, "2", "state") gives "SKILL_OFF" once that skill is switched off.
         */
        fun skillSet(god: JsonObject, skill: String, field: String): String? = synchronized(st) {
            god["skillSet"]?.asJsonObject?.get(skill)?.asJsonObject?.get(field)?.asString
        }
    }

    /**
     * Holds what setSession hands back, which restore() reinstates after the test.
     */
    private var session: com.netease.nimlib.standin.NimSession? = null

    @Before
    fun ownIm() {
        session = NIMClient.setSession(com.netease.nimlib.standin.NimSession())
    }

    /** The app's last answers end in this test, not in the next one's app. */
    @After
    fun restore() {
        // Must run before the session is swapped back, so calls still queued from this test meet
        // this test's session.
        Host.settle()
        NIMClient.setSession(session)
    }

    @Test
    fun theGodCentreShowsIncomeAndTheShieldSwitchIsSaved() {
        val god = seed("13770000031", "大神中心甲", "2", "1")
        // The god's wallet holds 25.0 gold, which the centre shows as "25".
        synchronized(st) { st.wallet(god["userId"].asString).addProperty("gold", 25.0) }
        val center = godCenter(god)
        // The two seeded skills appear as "2个技能派单中".
        shows(center, "25", "2个技能派单中")
        click(center, "接单设置")
        val settings = next()
        shows(settings, "和平精英")
        click(settings, R.id.tvSwitch)
        // The switch's request has to reach the server before shieldState reads "ON", hence the
        // polling.
        assertTrue(Host.waitUntil { synchronized(st) { god["orderSet"].asJsonObject["shieldState"].asString } == "ON" })
        assertTrue(Host.waitUntil { settings.findViewById<View>(R.id.tvSwitch).isSelected })
    }

    // Job 136: the hours and the days a god takes orders are chosen in their sheets, saved, and shown on the settings.
    @Test
    fun theHoursAndDaysOfTakingOrdersAreChosenAndSaved() {
        val god = seed("13770000038", "接单时段大神", "2")
        val center = godCenter(god)
        click(center, "接单设置")
        val settings = next() as androidx.fragment.app.FragmentActivity
        shows(settings, "全天", "周一至周日")
        fun saved(field: String) = synchronized(st) { god["orderSet"].asJsonObject[field].asString }
        click(settings, "接单时间")
        // The hours sheet is a fragment tagged "time"; its view exists only once the transaction
        // has run.
        assertTrue(Host.waitUntil { settings.supportFragmentManager.findFragmentByTag("time")?.view != null })
        val time = settings.supportFragmentManager.findFragmentByTag("time")!!.requireView()
        // the sheet opens on the god's hours: the default ones are hours it offers
        val shown = listOf(R.id.wvStartTime, R.id.wvEndTime).map { time.findViewById<com.contrarywind.view.WheelView>(it).let { w -> w.adapter.getItem(w.currentItem) } }
        assertEquals(listOf(saved("agreeInScopeStart"), saved("agreeInScopeEnd")), shown)
        // Wheel positions map to hours: item 9 and item 18 are saved as "09:00" and "18:00", as
        // the next assertion checks.
        time.findViewById<com.contrarywind.view.WheelView>(R.id.wvStartTime).currentItem = 9
        time.findViewById<com.contrarywind.view.WheelView>(R.id.wvEndTime).currentItem = 18
        click(settings, "确定")
        assertTrue(Host.waitUntil { saved("agreeInScopeStart") == "09:00" && saved("agreeInScopeEnd") == "18:00" })
        shows(settings, "09:00~18:00")
        click(settings, "接单日期")
        assertTrue(Host.waitUntil { Host.texts(settings).contains("周日") })
        // Starting from all seven days, unticking 周六 and 周日 leaves days 1 to 5, saved as
        // "1,2,3,4,5" and shown as 周一至周五.
        click(settings, "周六")
        click(settings, "周日")
        click(settings, "确定")
        assertTrue(Host.waitUntil { saved("agreeInScopeWeek") == "1,2,3,4,5" })
        shows(settings, "周一至周五")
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
        // Picking 王者荣耀, skill id "1", as main skill puts its id first in skillArray.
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
        // The row's switch in my skills turns skill "2" to SKILL_OFF on the server.
        assertTrue(Host.waitUntil { skillSet(god, "2", "state") == "SKILL_OFF" })
        click(skills, "王者荣耀")
        val detail = next()
        // Compared by simple name, so only the screen's class is checked, not its package.
        assertEquals("GodSkillDetailActivity", detail.javaClass.simpleName)
        shows(detail, "王者荣耀")
    }

    @Test
    fun aNewGradeOfAnOpenSkillIsSentForReview() {
        val god = seed("13880000002", "段位大神", "1")
        val center = godCenter(god)
        click(center, "我的技能")
        click(next(), "王者荣耀")
        val detail = next()
        click(detail, "编辑")
        val edit = next()
        click(edit, R.id.ll_level)
        // The grade choices load before the sheet can be confirmed on 钻石.
        Host.waitUntil { Host.texts(edit).contains("钻石") }
        click(edit, "确定")
        shows(edit, "钻石")
        pickPhoto(edit, R.id.imageView)
        click(edit, "提交")
        OrderTest.toast("段位信息已提交，请耐心等待平台审核。")
        // last picks this god's most recent skillApply entry, so earlier applications in the
        // shared log don't interfere.
        val applied = synchronized(st) { st.log("skillApply").last { it["userId"].asString == god["userId"].asString } }
        // 钻石 on skill "1" is sent as grade id "11" and waits for review in state WAIT_FOR.
        assertEquals(listOf("1", "11", "钻石", "WAIT_FOR"), listOf("skillId", "skillGradeId", "gradeValue", "state").map { applied[it].asString })
        // The picked photo was uploaded, so its stored address is an http URL rather than the
        // local file.
        assertTrue(applied["gradeImgUrl"].asString.startsWith("http"))
    }

    @Test
    fun aGodGrabsAnOpenOrderInTheGrabCentre() {
        val god = seed("13770000034", "大神中心丁", "2")
        val buyer = seed("13770000035", "抢单顾客")
        // An empty playerUserId leaves the waiting order without a god, which is what lets it
        // appear in the grab centre.
        val id = seedOrder(buyer, god, "WAITING_LIST", "playerUserId" to "")
        val center = godCenter(god)
        click(center, "派单中心")
        val grab = next()
        rowClick(grab, "用户：抢单顾客", R.id.byCall)
        assertTrue(Host.waitUntil { OrderTest.stateOf(id) == "TO_BE_SERVED" })
        // Grabbing writes this god's id as the order's player.
        assertEquals(god["userId"].asString, synchronized(st) { st.orders[id]!!["playerUserId"].asString })
        assertTrue(Host.waitUntil { !Host.texts(grab).contains("用户：抢单顾客") })
    }

    @Test
    fun aDispatchRoomsDemandIsInTheDispatchListAndTakesTheGodToTheRoom() {
        val god = seed("13880000003", "派单大神", "1")
        RoomTest.seedRoom("2881", "派单中厅", "ARRANGE", seed("13880000004", "派单主持乙"))
        synchronized(st) {
            // A CONDUCT demand with 10 to 50 money and a remark is shown in the list as
            // "金额:10币-50币" and "备注：来个打野".
            st.rooms["2881"]!!.add("arrange", JsonObject().apply {
                addProperty("state", "CONDUCT"); addProperty("skillName", "王者荣耀"); addProperty("minMoney", "10"); addProperty("maxMoney", "50"); addProperty("mark", "来个打野")
            })
        }
        val main = RoomTest.login(god)
        click(main, "我的")
        Host.waitUntil { main.findViewById<View>(R.id.flGodLayout_imag)?.isShown == true }
        click(main, R.id.flGodLayout_imag)
        val center = next()
        click(center, "派单中心")
        val centre = next()
        // generateSequence yields the "派单" text and then each parent; first throws if none of them
        // is a TabView, otherwise that tab is clicked.
        generateSequence(Mine.find(centre.window.decorView, "派单")) { it.parent as? View }
            .first { it is com.google.android.material.tabs.TabLayout.TabView }.performClick()
        shows(centre, "房间:派单中厅", "金额:10币-50币", "备注：来个打野")
        click(centre, "去接单")
        val room = MainTest.next(8000)
        try {
            assertTrue(Host.describe(room), Host.waitUntil(8000) { com.netease.nimlib.standin.NimServer.roomMembers("room2881").contains(god["imCode"].asString) })
        } finally {
            RoomTest.room(room).closeRoom()
            assertTrue(Host.waitUntil(8000) { room.isFinishing })
        }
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
        // Two completed orders from one buyer add up to "20" and count as one person, "(共1人)".
        shows(list, "贡献顾客", "20", "(共1人)")
    }

    @Test
    fun applyingToBeAGodAsksForTheRealNameFirst() {
        val me = seed("13770000044", "申请者甲")
        val main = login(me)
        click(main, "我的")
        click(main, "申请大神")
        val agreement = next()
        // Going on before ticking the agreement only gives the toast; the tick on tvProtocol lets
        // the second tap pass.
        click(agreement, R.id.junp_into)
        OrderTest.toast("请确定阅读并同意思遇大神协议")
        click(agreement, R.id.tvProtocol)
        click(agreement, R.id.junp_into)
        val apply = next()
        click(apply, R.id.tvSubmit)
        val skills = next()
        click(skills, "王者荣耀")
        // Without an identity application, picking a skill stops at this real-name prompt.
        shows(skills, "申请大神需先完成实名认证")
        click(skills, "去认证")
        assertEquals("CertificationActivity", next().javaClass.simpleName)
    }

    @Test
    fun aSkillApplicationWithProofGradeVoiceAndRealAvatarWaitsForReview() {
        // ID photos sent before (账号与安全 -> 实名认证): the identity is under review, which lets a skill be applied for
        val me = seed("13880000001", "申请者乙")
        synchronized(st) { me.addProperty("identityApplyState", "1") }
        val main = login(me)
        click(main, "我的")
        click(main, "申请大神")
        val agreement = next()
        click(agreement, R.id.tvProtocol)
        click(agreement, R.id.junp_into)
        click(next(), R.id.tvSubmit)
        click(next(), "王者荣耀")
        // The skill click starts its screen through an intent captured within 8000 ms and started
        // by hand.
        val auth = Mine.start<Activity>(Mine.nextIntent(8000))
        shows(auth, "荣耀王者段位，擅长打野")
        // Each step is refused with its own toast until filled in: first the proof image, then the
        // grade.
        click(auth, R.id.tvNext)
        OrderTest.toast("请上传认证图片")
        pickPhoto(auth, R.id.imageView)
        click(auth, R.id.tvNext)
        OrderTest.toast("请选择您的段位信息")
        click(auth, R.id.ll_level)
        Host.waitUntil { Host.texts(auth).contains("钻石") }
        click(auth, "确定")
        shows(auth, "钻石")

        // the voice sample, recorded on the voice screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        click(auth, R.id.edit)
        val voice = next()
        val touch = voice.findViewById<View>(R.id.tv_touch_view)
        // The touch is held for 4200 ms of idle time between ACTION_DOWN and ACTION_UP, and the
        // recording's info panel appears once it ends.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        Host.idle(4200)
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(Host.waitUntil { voice.findViewById<View>(R.id.rl_info).isShown })
        // what the microphone recorded (the host's MediaRecorder writes no file)
        (com.gartemex.siyu.ui.mine.EditUserVoiceActivity::class.java.getDeclaredField("voiceFile").apply { isAccessible = true }
            .get(voice) as java.io.File).writeBytes(ByteArray(4096) { it.toByte() })
        // Saving uploads the voice file; the screen finishes only when that is done.
        click(voice, R.id.tv_right)
        assertTrue(Host.waitUntil(8000) { voice.isFinishing })

        click(auth, R.id.tvNext)
        val head = Mine.start<Activity>(Mine.nextIntent(8000))
        click(head, R.id.tvSubmit)
        OrderTest.toast("请上传真实头像照")
        pickPhoto(head, R.id.imageView)
        // Picking the avatar opens a crop screen, whose result is handed straight back to the
        // avatar screen.
        val crop = Mine.nextIntent()
        Mine.returnResult(head, crop, Mine.start(crop))
        click(head, R.id.tvSubmit)
        val done = MainTest.next(10000)
        assertEquals("ApplyGodStateActivity", done.javaClass.simpleName)
        shows(done, "申请已提交，请耐心等待平台审核")

        val applied = synchronized(st) { st.log("skillApply").last { it["userId"].asString == me["userId"].asString } }
        assertEquals(listOf("1", "11", "钻石", "WAIT_FOR"), listOf("skillId", "skillGradeId", "gradeValue", "state").map { applied[it].asString })
        assertTrue(listOf("gradeImgUrl", "realAvatar").all { applied[it].asString.startsWith("http") })
        // The application carries the same voice URL the user's profile now holds.
        assertEquals(synchronized(st) { me["voiceUrl"].asString }, applied["voiceUrl"].asString)
        // not a god before the operator's review
        assertEquals("NO", synchronized(st) { me["gameApplyState"].asString })
    }
}
