package com.gartemex.siyu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.gartemex.siyu.RoomTest.Companion.click
import com.gartemex.siyu.RoomTest.Companion.enter
import com.gartemex.siyu.RoomTest.Companion.login
import com.gartemex.siyu.RoomTest.Companion.room
import com.gartemex.siyu.RoomTest.Companion.sees
import com.gartemex.siyu.RoomTest.Companion.seedRoom
import com.gartemex.siyu.RoomTest.Companion.seedUser
import com.gartemex.siyu.RoomTest.Companion.seated
import com.gartemex.siyu.ui.im.audio.guess.refreshGame
import com.gartemex.siyu.util.Const
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.tencent.mmkv.MMKV

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowToast

/** Jobs 59-60: the room's "more" menu and the draw-and-guess game. */
@RunWith(RobolectricTestRunner::class)
// a phone's screen: the room's seats above, its messages below
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GuessTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Host.server
        }

        /** A room of the operator's with games allowed. */
        fun gameRoom(id: String, name: String, host: JsonObject) {
            seedRoom(id, name, "ENTERTAINMENT", host)
            synchronized(Host.server.state()) { Host.server.state().rooms[id]!!.addProperty("isPlay", "YES") }
        }

        /** The phone's login (token, user id) now in use; [act] puts one back, so the other phone's screen acts. */
        fun phone(): Pair<String, String> = MMKV.defaultMMKV().let { it.decodeString(Const.TOKEN, "")!! to it.decodeString(Const.USER_ID, "")!! }

        fun act(p: Pair<String, String>) {
            MMKV.defaultMMKV().encode(Const.TOKEN, p.first)
            MMKV.defaultMMKV().encode(Const.USER_ID, p.second)
        }

        fun micUp(a: Activity, roomId: String, u: JsonObject) {
            a.findViewById<View>(R.id.tvJoin).performClick()
            click(a, "申请上麦")
            check(Host.waitUntil(8000) { seated(roomId, u) })
        }

        fun board(r: Activity): View = room(r).view.findViewById(R.id.whiteboard)

        /** A finger drawn across the middle of [r]'s board. */
        fun stroke(r: Activity) {
            val b = board(r)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
                b.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, b.width * (0.2f + 0.3f * i), b.height / 2f, 0))
            }
        }

        /** The lines [r]'s board draws now: the colour and width of each. */
        fun strokes(r: Activity): List<Pair<Int, Float>> {
            val b = board(r)
            val canvas = Canvas(Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888))
            b.draw(canvas)
            val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
            return (0 until drawn.pathPaintHistoryCount).map { drawn.getDrawnPathPaint(it).run { color to strokeWidth } }
        }

        fun leave(vararg rooms: Activity) {
            for (a in rooms) room(a).run { initGameView(1, null); closeRoom() }
            Host.waitUntil(8000) { rooms.all { it.isFinishing || it.isDestroyed } }
            Host.idle(300)
        }
    }

    // Job 59: the more menu opens the dress-up screen; its game asks a listener to take a seat first, seated it opens the
    // team window of the game.
    @Test
    fun theMoreMenuOpensTheGameForSeatedMembers() {
        val host = seedUser("13870000001", "画厅主")
        gameRoom("2871", "画画厅", host)
        val u = seedUser("13870000002", "画手小林")
        val a = enter(login(u), "画画厅", u)
        click(a, "更多")
        click(a, "装扮")
        assertEquals("com.gartemex.siyu.ui.mine.PersonalityOrnamentActivity", Host.nextStartedName())
        click(a, "更多")
        click(a, "游戏")
        assertTrue(Host.waitUntil(8000) { ShadowToast.getTextOfLatestToast() == "请先上麦" })
        micUp(a, "2871", u)
        click(a, "更多")
        click(a, "游戏")
        assertTrue(Host.describe(a), sees(a, "发起邀请", 8000))
        leave(a)
    }

    // Job 60: the initiator invites a seated member, who accepts; the initiator starts and draws first, picking his word
    // among those he is shown. The others answer in the room's chat: a wrong word scores nothing, the right one scores
    // for the guesser and the drawer and the next player draws; after the last round the ranking shows the scores. The
    // drawer's strokes show on the others' boards.
    @Test
    fun aDrawAndGuessGameIsPlayedToItsRanking() {
        val a = seedUser("13870000011", "厅主阿甲")
        gameRoom("2872", "猜猜厅", a)
        // the operator gives the drawers a minute to pick their words
        synchronized(Host.server.state()) { Host.server.data().getAsJsonObject("guessGame").addProperty("selectSeconds", 60) }
        val b = seedUser("13870000012", "画手阿乙")
        val ra = enter(login(a), "猜猜厅", a)
        val pa = phone() to NIMClient.getSession()
        val rb = enter(login(b), "猜猜厅", b)
        val pb = phone() to NIMClient.getSession()
        micUp(rb, "2872", b)
        click(rb, "更多")
        click(rb, "游戏")
        click(rb, "全选")
        click(rb, "发起邀请")
        assertTrue(sees(rb, "开始游戏", 8000))
        // the invited member, on his phone, opens the game of the more menu: the team window with the invite
        act(pa.first)
        click(ra, "更多")
        click(ra, "游戏")
        assertTrue(Host.describe(ra), sees(ra, "画手阿乙 邀请你玩 你画我猜", 8000))
        val team = { r: Activity -> room(r).childFragmentManager.findFragmentByTag("guess")!!.requireView() }
        team(ra).findViewById<View>(R.id.tvAccept).performClick()
        assertTrue(Host.waitUntil(10000) { team(rb).findViewById<View>(R.id.btnOperating).isEnabled })
        act(pb.first)
        click(rb, "开始游戏")
        val game = { synchronized(Host.server.state()) { Host.server.state().rooms["2872"]!!.getAsJsonObject("game")?.deepCopy() } }
        val topic = { r: Activity -> room(r).view.findViewById<TextView?>(R.id.tvGameTopic)?.text?.toString() }
        /** [r]'s phone (its login and IM client) is the one in use now; its screen reads the game as it stands. */
        fun on(r: Activity, p: Pair<Pair<String, String>, com.netease.nimlib.standin.NimSession?>) {
            act(p.first)
            NIMClient.setSession(p.second)
            room(r).refreshGame()
            Host.settle()
        }
        // the initiator draws first: he picks one of the words he is shown, the others wait
        assertTrue(Host.describe(rb), Host.waitUntil(10000) { topic(rb) == "请选择要画的词" })
        on(ra, pa)
        assertTrue(Host.describe(ra), Host.waitUntil(8000) { topic(ra) == "画手阿乙 正在选词" })
        on(rb, pb)
        val words = game()!!.getAsJsonArray("topics").map { it.asJsonObject["topic"].asString }
        click(rb, words[1])
        assertTrue(Host.describe(rb), Host.waitUntil(8000) { topic(rb) == "请画：${words[1]}" })
        // the other answers in the room's chat, on his phone
        fun say(r: Activity, line: String) {
            click(r, "说点什么…")
            val input = Host.nextActivity()!!
            input.findViewById<EditText>(R.id.etContent).setText(line)
            click(input, "发送")
        }
        on(ra, pa)
        assertTrue(Host.waitUntil(8000) { topic(ra)?.startsWith("画手阿乙 正在画，提示：") == true })
        // the palette starts folded away with 展开 alone; 展开 shows the tools and 收起 in its place
        val open = rb.findViewById<View>(R.id.viewOpen)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(open.visibility, rb.findViewById<View>(R.id.viewClose).visibility))
        open.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(open.visibility, rb.findViewById<View>(R.id.viewClose).visibility))
        // the drawer draws with the palette's red and widest pencil; the other's board shows the stroke, the eraser and 清空 take it away
        rb.findViewById<View>(R.id.viewColor7).performClick()
        rb.findViewById<View>(R.id.viewLine5).performClick()
        stroke(rb)
        val wide = 15 * rb.resources.displayMetrics.density
        assertEquals(listOf(Color.RED to wide), strokes(ra))
        rb.findViewById<View>(R.id.viewEraser).performClick()
        stroke(rb)
        assertEquals(emptyList<Pair<Int, Float>>(), strokes(ra))
        rb.findViewById<View>(R.id.viewColor3).performClick()
        stroke(rb)
        assertEquals(listOf(Color.rgb(45, 184, 45) to wide), strokes(ra))
        // the guessers' boards take no strokes
        stroke(ra)
        assertEquals(1, strokes(rb).size)
        rb.findViewById<View>(R.id.viewClear).performClick()
        assertEquals(emptyList<Pair<Int, Float>>(), strokes(ra))
        say(ra, words[0])
        assertTrue(Host.describe(rb), sees(rb, words[0]))
        say(ra, words[1])
        assertTrue(Host.describe(rb), sees(rb, "厅主阿甲 猜对了！+2，画手阿乙 +1"))
        val scores = { game()!!.getAsJsonArray("team").associate { it.asJsonObject["nickName"].asString to it.asJsonObject["integral"].asInt } }
        assertEquals(mapOf("画手阿乙" to 1, "厅主阿甲" to 2), scores())
        // the next player draws; the last right answer ends the game with its ranking
        assertTrue(Host.describe(ra), Host.waitUntil(10000) { topic(ra) == "请选择要画的词" })
        val next = game()!!.getAsJsonArray("topics")[0].asJsonObject["topic"].asString
        click(ra, next)
        assertTrue(Host.waitUntil(8000) { topic(ra) == "请画：$next" })
        on(rb, pb)
        say(rb, next)
        val rank = { room(rb).childFragmentManager.findFragmentByTag("gameRank")?.view?.let { Host.textsIn(it) } }
        assertTrue(Host.describe(rb), Host.waitUntil(8000) { rank()?.containsAll(listOf("厅主阿甲", "画手阿乙", "3")) == true })
        assertEquals(null, game())
        leave(ra, rb)
    }
}
