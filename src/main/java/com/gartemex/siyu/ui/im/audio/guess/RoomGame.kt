package com.gartemex.siyu.ui.im.audio.guess

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kt.baselib.utils.defaultScheduler
import com.gartemex.siyu.R
import com.gartemex.siyu.net.Api
import com.gartemex.siyu.net.GameInviteState
import com.gartemex.siyu.net.GamePeopleType
import com.gartemex.siyu.net.GameRunType
import com.gartemex.siyu.net.RespSubscriber
import com.gartemex.siyu.ui.im.audio.BaseAudioActivity
import com.gartemex.siyu.ui.im.audio.CorrectBeanListToken
import com.gartemex.siyu.ui.im.audio.GameTeamInfoSubscriber
import com.gartemex.siyu.ui.im.dialog.AudioRoomMoreDialog
import com.gartemex.siyu.ui.im.dialog.AudioRoomShareDialog
import com.gartemex.siyu.ui.mine.PersonalityOrnamentActivity
import com.gartemex.siyu.util.Const
import com.gartemex.siyu.util.loginUser
import com.gartemex.siyu.util.sendLocalBroadcast
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.herewhite.sdk.Room
import com.herewhite.sdk.RoomParams
import com.herewhite.sdk.WhiteSdk
import com.herewhite.sdk.WhiteboardView
import com.herewhite.sdk.domain.Appliance
import com.herewhite.sdk.domain.MemberState
import com.herewhite.sdk.domain.Promise
import com.herewhite.sdk.domain.SDKError
import org.json.JSONObject

/*
 * The room screen's side of the "more" menu and of the draw-and-guess game: opens the menu, the team window of the
 * game, turns the room's game messages (GAME_INVITER, GAME_READY, GAME_EVENT, GAME_MESSAGE_CORRECT) into the app's
 * broadcasts and prompts and shows the game while it runs, with the ranking at its end. Players answer in the room's chat.
 * The game's board is the whiteboard room of the game (uuid): the drawer draws on it with the palette, the others see it.
 */

/** The "more" menu: share (1), dress-up (2), game (3, with the team window to open). */
fun BaseAudioActivity.showRoomMore() {
    val dialog = AudioRoomMoreDialog()
    dialog.arguments = bundleOf("id" to roomId, "isPlay" to isPlay, "type" to (selfQueue == null))
    dialog.setDialogListener { which, data ->
        when (which) {
            1 -> roomInfo?.let { AudioRoomShareDialog().apply { arguments = bundleOf("data" to it) }.show(childFragmentManager, "share") }
            2 -> startActivity(Intent(requireContext(), PersonalityOrnamentActivity::class.java))
            3 -> showGuessDialog(data)
        }
    }
    dialog.show(childFragmentManager, "more")
}

/** The team window for [type] (AudioRoomMoreDialog's TYPE_* names); one at a time. */
fun BaseAudioActivity.showGuessDialog(type: String, inviter: InvitePeopleBean? = null) {
    if ((childFragmentManager.findFragmentByTag("guess") as? DialogFragment)?.dialog?.isShowing == true) return
    val initiator = type == "INITIATE_GAME" || type == "TYPE_TEAM_INITIATOR"
    val dialog = GuessInitiateDialog(object : GuessInitiateEventListener {
        override fun onInvite() {
            GuessInviteDialog().apply { arguments = bundleOf("id" to roomId) }.show(childFragmentManager, "guessInvite")
        }
    })
    dialog.arguments = bundleOf(
        "id" to roomId,
        "type" to if (initiator) GamePeopleType.INITIATOR else GamePeopleType.INVITE,
        "gameRunType" to if (type == "INITIATE_GAME") GameRunType.NOT_INVITED else GameRunType.PREPARING,
        "gameInviteState" to if (type == "TYPE_TEAM_INVITE_READY") GameInviteState.ACCEPTED else GameInviteState.ACCEPTING,
        "isHallQueue" to (hallQueue?.index == -3),
        "invitePeople" to inviter
    )
    dialog.show(childFragmentManager, "guess")
}

/** A game message of the room's chat room (remote extension code + jsonBody). */
fun BaseAudioActivity.onGameMessage(code: String, body: String?) {
    val json = try {
        JSONObject(body ?: "{}")
    } catch (e: Exception) {
        JSONObject()
    }
    fun named(key: String): Boolean {
        val ids = json.optJSONArray(key) ?: return false
        return (0 until ids.length()).any { ids.optString(it) == loginUser() }
    }
    when (code) {
        "GAME_INVITER" -> {
            sendLocalBroadcast(Const.Action.GAME_INVITER)
            // the invited get the team window, to accept within its countdown
            if (named("invited")) showGuessDialog("TYPE_TEAM_INVITE", InvitePeopleBean().apply {
                nickName = json.optString("nickName"); avatar = json.optString("avatar")
            })
        }
        "GAME_READY" -> sendLocalBroadcast(Const.Action.GAME_READY, bundleOf("id" to json.optString("id")))
        "GAME_EVENT" -> {
            sendLocalBroadcast(Const.Action.GAME_EVENT, bundleOf("event" to json.optString("event")))
            // the team window of those who joined closes (an invite not answered runs out by itself)
            if (named("players")) (childFragmentManager.findFragmentByTag("guess") as? DialogFragment)?.dismissAllowingStateLoss()
            when (json.optString("event")) {
                // the game is over: its players see the ranking of their scores
                "END" -> {
                    onCloseGameView()
                    if (named("players")) GameRankDialog().apply {
                        arguments = bundleOf("data" to Gson().fromJson<ArrayList<GuessPeopleBean>>(json.optString("teamInfo"), object : TypeToken<ArrayList<GuessPeopleBean>>() {}.type))
                    }.show(childFragmentManager, "gameRank")
                }
                "DISSOLVE" -> onHideGameView()
                // a round starts (its drawer picks his word) or its drawing starts
                else -> refreshGame()
            }
        }
        // a right answer: who guessed it, with the scores he and the drawer got
        "GAME_MESSAGE_CORRECT" -> Gson().fromJson<ArrayList<CorrectBean>>(body, CorrectBeanListToken().type)?.let { list ->
            val guesser = list.firstOrNull { it.questionSetter == 0 } ?: return
            val drawer = list.firstOrNull { it.questionSetter == 1 }
            onShowAnswerPrompt("${guesser.nickName} 猜对了！+${guesser.rightIntegral}" + (drawer?.let { "，${it.nickName} +${it.rightIntegral}" } ?: ""))
        }
    }
}

/** Reads the game as it now stands (GameStartBean) and shows it; a phase that ran out moves on at the server. */
fun BaseAudioActivity.refreshGame() {
    Api.get().get("/chat/netLess/team", mapOf("userId" to loginUser(), "roomId" to roomId)).defaultScheduler()
        .subscribe(GameTeamInfoSubscriber(false, this, GameStartBean::class.java, this, GameStartBean::class.java, this))
}

/**
 * Shows the running round (type 0): while the drawer picks his word, the words to him (AnswerAdapter) and the others
 * wait; then the word to the drawer and the hint to the others; players with their scores and the time left. Else hides it.
 */
fun BaseAudioActivity.showGameView(type: Int, bean: GameStartBean?) {
    val root = (if (isAdded) view else null) as? ViewGroup ?: return
    var panel = root.findViewById<View?>(R.id.layoutGuessGame)
    if (type != 0 || bean == null || bean.startGame != 1) {
        panel?.findViewById<GameCountdownView>(R.id.gameCountdown)?.destroyTime()
        (panel?.findViewById<View>(R.id.whiteboard)?.tag as? Room)?.disconnect()
        panel?.let { root.removeView(it) }
        return
    }
    if (panel == null) {
        val game = LayoutInflater.from(root.context).inflate(R.layout.room_game_view, root, false)
        root.addView(game, 1)
        val board = game.findViewById<WhiteboardView>(R.id.whiteboard)
        WhiteSdk(board, root.context).joinRoom(RoomParams(bean.uuid, bean.roomToken), object : Promise<Room> {
            override fun then(t: Room) {
                // the game's view went away while joining (panel removed, or the room's view destroyed:
                // its root is then taken out of the container; `view` itself throws once it is null)
                if (game.parent == null || root.parent == null) {
                    t.disconnect()
                    return
                }
                board.tag = t
                // only the drawer draws, and only while his palette is shown
                t.disableDeviceInputs(game.findViewById<View>(R.id.drawingTool).visibility != View.VISIBLE)
                game.findViewById<DrawingToolView>(R.id.drawingTool).setOnDrawingToolListener(BoardTools(t))
            }

            override fun catchEx(t: SDKError) {
                if (isAdded) Toast.makeText(root.context, "白板连接失败", Toast.LENGTH_SHORT).show()
            }
        })
        panel = game
    }
    val drawer = bean.teamInfo.firstOrNull { it.userId == bean.drawUserId }
    val picking = bean.describe.isEmpty()
    // only the drawer draws, once he has his word; picking it, he wipes the last round's drawing
    (panel!!.findViewById<View>(R.id.whiteboard).tag as? Room)?.run {
        disableDeviceInputs(!isGameDrawing || picking)
        if (isGameDrawing && picking) cleanScene(true)
    }
    panel.findViewById<TextView>(R.id.tvGameTopic).text = when {
        isGameDrawing && picking -> "请选择要画的词"
        picking -> "${drawer?.nickName ?: ""} 正在选词"
        isGameDrawing -> "请画：$mGameTopic"
        else -> "${drawer?.nickName ?: ""} 正在画，提示：${bean.describe}"
    }
    panel.findViewById<View>(R.id.drawingTool).visibility = if (isGameDrawing && !picking) View.VISIBLE else View.GONE
    // the drawer's words: the one he taps is the word he draws
    val topics = if (isGameDrawing && picking) drawer?.topics ?: arrayListOf() else arrayListOf()
    val answers = panel.findViewById<RecyclerView>(R.id.rcyAnswer)
    answers.layoutManager = LinearLayoutManager(root.context, RecyclerView.HORIZONTAL, false)
    answers.adapter = AnswerAdapter(topics).apply {
        setOnItemClickListener { _, _, position ->
            topics.forEachIndexed { i, answer -> answer.isSelect = i == position }
            notifyDataSetChanged()
            Api.get().post("/chat/netLess/topic?userId=${loginUser()}&roomId=$roomId&topicId=${topics[position].id}").defaultScheduler()
                .subscribe(object : RespSubscriber<JsonElement>(this@showGameView) {
                    override fun onSuccess(t: JsonElement?, msg: String?) {}
                })
        }
    }
    val people = panel.findViewById<RecyclerView>(R.id.rcyGamePeople)
    people.layoutManager = LinearLayoutManager(root.context, RecyclerView.HORIZONTAL, false)
    people.adapter = GameStateAdapter(bean.teamInfo).apply { mDrawingUserId = bean.drawUserId }
    val countdown = panel.findViewById<GameCountdownView>(R.id.gameCountdown)
    countdown.setState(if (picking) GameCountdownView.STATE_SELECT_WORDS else GameCountdownView.STATE_DRAWING)
    // time up: the game as the server has moved it on
    countdown.setCountdownEventListener { if (isAdded) refreshGame() }
    // rounded up, so the round is over on the server too when the time shown runs out
    val seconds = ((bean.endTime - System.currentTimeMillis() + 999) / 1000).toInt()
    if (seconds > 0) countdown.startTime(seconds)
}

/** The palette's choices for the board: the pencil's colour and width, the eraser, clearing the board. */
class BoardTools(private val room: Room) : DrawingToolView.OnDrawingToolListener {
    // as the palette starts: its first colour, its first width
    private val state = MemberState().apply { setStrokeColor(intArrayOf(13, 13, 13)); setStrokeWidth(2.0) }

    init {
        room.setMemberState(state)
    }

    override fun onChangStrokeColor(colorArray: IntArray) = pencil { setStrokeColor(colorArray) }

    override fun onChangeStrokeWidth(size: Int) = pencil { setStrokeWidth(size.toDouble()) }

    override fun onChangeBoardAppliance(appliance: String) {
        state.setCurrentApplianceName(appliance)
        room.setMemberState(state)
    }

    override fun onClearBoard() = room.cleanScene(true)

    private fun pencil(change: MemberState.() -> Unit) {
        state.change()
        onChangeBoardAppliance(Appliance.PENCIL)
    }
}
