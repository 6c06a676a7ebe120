// Stand-in for the app's backend: the draw-and-guess game of a voice room (chat/netLess/...). One game per room: the
// initiator invites seated members (team), the invited get ready, the initiator starts or dissolves the team. Each
// player draws one round in team order (the initiator first): the drawer picks his word among a few drawn at random
// from the operator's list "guessWords" (within "guessGame".selectSeconds, else the first is his), then draws it for
// "guessGame".drawSeconds. The others answer in the room's chat (the IM chat room copies each line to the server): the
// first right answer scores "guessGame".rightIntegral for the guesser and .drawIntegral for the drawer and moves the
// game on to the next round; after the last round the game ends. Every change is told to the room's IM chat room as a
// custom message (remote extension {code, jsonBody}): GAME_INVITER, GAME_READY, GAME_EVENT (START of a round, DRAW,
// DISSOLVE, END with the team's scores), GAME_MESSAGE_CORRECT (CorrectBean list). A phase past its end time is over at
// the next request.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.standin.NimServer;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GameRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private GameRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        // The team and the game of the room as the asker sees it (GuessStateBean / GameStartBean).
        s.route("GET", "chat/netLess/team", r -> {
            JsonObject me = r.me();
            JsonObject room = RoomRoutes.room(st, r.need("roomId", "房间不存在"));
            JsonObject g = game(st, room);
            String uid = J.str(me, "userId");
            JsonObject d = J.obj("roomId", J.str(room, "showId"), "userId", uid, "roomToken", J.str(room, "imCode"), "teamInfo", new JsonArray(), "startGame", 0);
            if (g == null) return d;
            d.add("teamInfo", g.getAsJsonArray("team").deepCopy());
            boolean started = J.num(g, "startGame") == 1;
            boolean drawer = started && J.str(g, "drawUserId").equals(uid);
            // the drawer alone is shown the words to pick from
            if (drawer && g.has("topics")) for (JsonObject p : J.objs(d.get("teamInfo"))) if (J.str(p, "userId").equals(uid)) p.add("topics", g.get("topics"));
            J.put(d, "startGame", started ? 1 : 0);
            J.put(d, "uuid", J.str(g, "uuid"));
            J.put(d, "drawTimes", (int) J.num(g, "drawTimes"));
            J.put(d, "drawUserId", started ? J.str(g, "drawUserId") : "0");
            J.put(d, "drawing", drawer ? 2 : started ? 1 : 0);
            J.put(d, "endTime", (long) J.num(g, "endTime"));
            J.put(d, "describe", started ? J.str(g, "describe") : "");
            // only the drawer is told the word
            J.put(d, "topic", drawer ? J.str(g, "topic") : "");
            return d;
        });
        // The initiator names seated members ({userId, seatNo}); a member of a waiting team may add more.
        s.route("POST", "chat/netLess/invite", r -> {
            JsonObject me = r.me();
            String uid = J.str(me, "userId");
            JsonObject room = RoomRoutes.room(st, r.need("roomId", "房间不存在"));
            if (!seated(room, uid)) throw new LocalServer.ApiError(1, "请先上麦");
            JsonObject g = game(st, room);
            if (g != null && J.num(g, "startGame") == 1) throw new LocalServer.ApiError(1, "游戏正在进行中");
            if (g != null && member(g, uid) == null) throw new LocalServer.ApiError(1, "游戏正在进行中");
            boolean fresh = g == null;
            if (fresh) {
                g = J.obj("uuid", st.nextId(), "initiator", uid, "startGame", 0, "team", new JsonArray());
                g.getAsJsonArray("team").add(player(st, room, uid, true));
            }
            JsonArray invited = new JsonArray();
            JsonElement list = r.el("teamInfo");
            for (JsonObject p : J.objs(list)) {
                String id = J.str(p, "userId");
                if (id.isEmpty() || member(g, id) != null || !seated(room, id)) continue;
                g.getAsJsonArray("team").add(player(st, room, id, false));
                invited.add(id);
            }
            if (g.getAsJsonArray("team").size() < 2) throw new LocalServer.ApiError(1, "请选择要邀请的人");
            room.add("game", g);
            JsonObject body = J.obj("inviterId", uid, "nickName", J.str(me, "nickName"), "avatar", J.str(me, "avatar"), "invited", invited);
            tell(st, room, me, "GAME_INVITER", body);
            return J.obj("uuid", J.str(g, "uuid"));
        });
        // An invited member accepts.
        s.route("POST", "chat/netLess/ready", r -> {
            JsonObject me = r.me();
            String uid = J.str(me, "userId");
            JsonObject room = RoomRoutes.room(st, r.need("roomId", "房间不存在"));
            JsonObject g = game(st, room);
            JsonObject p = g == null ? null : member(g, uid);
            if (p == null) throw new LocalServer.ApiError(1, "邀请已失效");
            if (J.num(g, "startGame") == 1) throw new LocalServer.ApiError(1, "游戏正在进行中");
            J.put(p, "ready", 1);
            tell(st, room, me, "GAME_READY", J.obj("id", uid));
            return new JsonObject();
        });
        // The initiator starts with the ready members (two at least); he draws first.
        s.route("POST", "chat/netLess/startGame", r -> {
            JsonObject me = r.me();
            String uid = J.str(me, "userId");
            JsonObject room = RoomRoutes.room(st, r.need("roomId", "房间不存在"));
            JsonObject g = game(st, room);
            if (g == null || !J.str(g, "initiator").equals(uid)) throw new LocalServer.ApiError(1, "只有发起人可以开始游戏");
            if (J.num(g, "startGame") == 1) throw new LocalServer.ApiError(1, "游戏正在进行中");
            JsonArray team = new JsonArray();
            for (JsonObject p : J.objs(g.get("team"))) if (J.num(p, "ready") == 1 && seated(room, J.str(p, "userId"))) team.add(p);
            if (team.size() < 2) throw new LocalServer.ApiError(1, "准备的人数不足");
            if (st.list("guessWords").size() == 0) throw new LocalServer.ApiError(1, "暂无题目");
            for (JsonObject p : J.objs(team)) J.put(p, "playing", 1);
            g.add("team", team);
            J.put(g, "startGame", 1);
            J.put(g, "drawTimes", team.size());
            round(st, room, g, 0);
            return new JsonObject();
        });
        // The drawer picks the word he draws (topicId: the id of one of the words he was shown).
        s.route("POST", "chat/netLess/topic", r -> {
            String uid = r.myId();
            JsonObject room = RoomRoutes.room(st, r.need("roomId", "房间不存在"));
            JsonObject g = game(st, room);
            if (g == null || J.num(g, "startGame") != 1 || !J.str(g, "drawUserId").equals(uid)) throw new LocalServer.ApiError(1, "现在不是你选词");
            if (!g.has("topics")) throw new LocalServer.ApiError(1, "已选好词了");
            for (JsonObject w : J.objs(g.get("topics"))) if (J.str(w, "id").equals(r.s("topicId"))) {
                draw(st, room, g, w);
                return new JsonObject();
            }
            throw new LocalServer.ApiError(1, "请选择要画的词");
        });
        // The room's chat, as the IM chat room copies it: a player's line that names the word being drawn is his answer.
        NimServer.roomCopy.add((im, m) -> {
            if (m.getMsgType() != MsgTypeEnum.text) return;
            // the IM service holds its own lock here; the answer is judged after it is let go
            new Thread(() -> {
                synchronized (st) {
                    for (JsonObject room : st.rooms.values()) if (J.str(room, "imCode").equals(im)) answer(st, room, m.getFromAccount(), m.getContent().trim());
                }
            }, "guess-answer").start();
        });
        // The initiator breaks the team up before the start.
        s.route("POST", "chat/netLess/dissolveGame", r -> {
            JsonObject me = r.me();
            JsonObject room = RoomRoutes.room(st, r.need("roomId", "房间不存在"));
            JsonObject g = game(st, room);
            if (g == null) throw new LocalServer.ApiError(1, "游戏已解散");
            if (!J.str(g, "initiator").equals(J.str(me, "userId"))) throw new LocalServer.ApiError(1, "只有发起人可以解散游戏");
            room.remove("game");
            tell(st, room, me, "GAME_EVENT", J.obj("event", "DISSOLVE", "players", ids(g.getAsJsonArray("team"), true)));
            return new JsonObject();
        });
    }

    /**
     * The room's game (kept in the room as "game"); a phase past its end is over: a drawer who picked no word draws the
     * first he was shown, a round nobody guessed moves on to the next.
     */
    private static JsonObject game(State st, JsonObject room) {
        JsonObject g = room.has("game") ? room.getAsJsonObject("game") : null;
        if (g != null && J.num(g, "startGame") == 1 && System.currentTimeMillis() >= (long) J.num(g, "endTime")) {
            if (g.has("topics")) draw(st, room, g, g.getAsJsonArray("topics").get(0).getAsJsonObject());
            else round(st, room, g, (int) J.num(g, "round") + 1);
        }
        return room.has("game") ? g : null;
    }

    /** Round [i]: the team's i-th player picks his word among a few of the operator's; past the last round the game ends with the scores. */
    private static void round(State st, JsonObject room, JsonObject g, int i) {
        JsonArray team = g.getAsJsonArray("team");
        if (i >= team.size()) {
            room.remove("game");
            JsonObject body = J.obj("event", "END", "players", ids(team, false));
            body.add("teamInfo", team);
            tell(st, room, null, "GAME_EVENT", body);
            return;
        }
        String drawer = J.str(team.get(i).getAsJsonObject(), "userId");
        for (JsonObject p : J.objs(team)) J.put(p, "drawing", J.str(p, "userId").equals(drawer) ? 1 : 0);
        JsonArray words = st.list("guessWords"), topics = new JsonArray();
        List<Integer> order = new ArrayList<>();
        for (int k = 0; k < words.size(); k++) order.add(k);
        Collections.shuffle(order, RANDOM);
        for (int k : order.subList(0, Math.min(3, order.size()))) {
            JsonObject w = words.get(k).getAsJsonObject();
            topics.add(J.obj("id", String.valueOf(k), "topic", J.str(w, "topic"), "describe", J.str(w, "describe")));
        }
        J.put(g, "round", i);
        J.put(g, "drawUserId", drawer);
        J.put(g, "topic", "");
        J.put(g, "describe", "");
        g.add("topics", topics);
        J.put(g, "endTime", System.currentTimeMillis() + (long) (setting(st, "selectSeconds", 15) * 1000));
        tell(st, room, null, "GAME_EVENT", J.obj("event", "START", "drawUserId", drawer, "players", ids(team, false)));
    }

    /** The drawer draws [word] now. */
    private static void draw(State st, JsonObject room, JsonObject g, JsonObject word) {
        g.remove("topics");
        J.put(g, "topic", J.str(word, "topic"));
        J.put(g, "describe", J.str(word, "describe"));
        J.put(g, "endTime", System.currentTimeMillis() + (long) (setting(st, "drawSeconds", 90) * 1000));
        tell(st, room, null, "GAME_EVENT", J.obj("event", "DRAW", "drawUserId", J.str(g, "drawUserId"), "players", ids(g.getAsJsonArray("team"), false)));
    }

    /** A chat line of [imCode]: the right word from a player who is not drawing scores for him and the drawer, and the game moves on. */
    private static void answer(State st, JsonObject room, String imCode, String text) {
        JsonObject g = game(st, room), u = st.userBy("imCode", imCode);
        if (g == null || u == null || J.num(g, "startGame") != 1 || J.str(g, "topic").isEmpty() || !J.str(g, "topic").equals(text)) return;
        JsonObject guesser = member(g, J.str(u, "userId")), drawer = member(g, J.str(g, "drawUserId"));
        if (guesser == null || guesser == drawer || drawer == null) return;
        JsonArray correct = new JsonArray();
        correct.add(score(guesser, (int) setting(st, "rightIntegral", 2), 0));
        correct.add(score(drawer, (int) setting(st, "drawIntegral", 1), 1));
        tell(st, room, null, "GAME_MESSAGE_CORRECT", correct);
        round(st, room, g, (int) J.num(g, "round") + 1);
    }

    /** Adds [points] to a player's score; his CorrectBean (questionSetter 1: the drawer). */
    private static JsonObject score(JsonObject p, int points, int questionSetter) {
        J.put(p, "integral", (int) J.num(p, "integral") + points);
        return J.obj("questionSetter", questionSetter, "nickName", J.str(p, "nickName"), "userId", J.str(p, "userId"),
                "integral", (int) J.num(p, "integral"), "rightIntegral", points);
    }

    /** A setting of the operator's "guessGame", [otherwise] when it has none. */
    private static double setting(State st, String key, double otherwise) {
        JsonElement c = st.data.get("guessGame");
        double v = c != null && c.isJsonObject() ? J.num(c.getAsJsonObject(), key) : 0;
        return v > 0 ? v : otherwise;
    }

    /** The user ids of a team (only the ready ones when [ready]). */
    private static JsonArray ids(JsonArray team, boolean ready) {
        JsonArray a = new JsonArray();
        for (JsonObject p : J.objs(team)) if (!ready || J.num(p, "ready") == 1) a.add(J.str(p, "userId"));
        return a;
    }

    private static JsonObject member(JsonObject g, String userId) {
        for (JsonObject p : J.objs(g.get("team"))) if (J.str(p, "userId").equals(userId)) return p;
        return null;
    }

    /** The host seat or a numbered seat of the room. */
    private static boolean seated(JsonObject room, String userId) {
        return !seatNo(room, userId).isEmpty();
    }

    private static String seatNo(JsonObject room, String userId) {
        if (J.str(room, "hostUserId").equals(userId)) return "-1";
        String k = RoomRoutes.seatOf(room, userId);
        return k == null ? "" : k;
    }

    private static JsonObject player(State st, JsonObject room, String userId, boolean initiator) {
        JsonObject u = st.user(userId);
        return J.obj("userId", userId, "nickName", J.str(u, "nickName"), "avatar", J.str(u, "avatar"), "userCode", J.str(u, "imCode"),
                "seatNo", seatNo(room, userId), "initiator", initiator ? 1 : 0, "ready", initiator ? 1 : 0, "integral", 0, "drawing", 0, "playing", 0);
    }

    /** A custom message to the room's IM chat room: remote extension {code, jsonBody}. */
    private static void tell(State st, JsonObject room, JsonObject from, String code, JsonElement body) {
        Map<String, Object> ext = new HashMap<>();
        ext.put("code", code);
        ext.put("jsonBody", body.toString());
        String im = J.str(room, "imCode");
        if (!NimServer.hasChatRoom(im)) return;
        NimServer.sendChatRoomMessage(im, from == null ? "" : J.str(from, "imCode"), null, J.obj("type", 0, "data", body.isJsonObject() ? body : new JsonObject()).toString(), ext);
    }
}
