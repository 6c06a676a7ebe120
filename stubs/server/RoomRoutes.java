// Stand-in for the app's backend: voice rooms of the local server (enter, room detail with its seats,
// mic queues, seat moves, dispatch order, heart choices of the friend-making / marry rooms, statistics and gift records, user card, guardianship, voice-engine token). Seats are told to the room's IM chat room as
// queue entries (key = seat index, value = the seat as JSON: index, status, queueMember), as the room screens read them.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.standin.NimServer;

import java.util.ArrayList;
import java.util.List;

public final class RoomRoutes {
    private RoomRoutes() {
    }

    static final String[] SEATS = {"oneUserVo", "twoUserVo", "threeUserVo", "fourUserVo", "fiveUserVo", "sixUserVo", "sevenUserVo", "eightUserVo"};

    static void register(LocalServer s) {
        State st = s.state();
        s.route("POST", "chat/fmRoom/getIntoRoom", r -> {
            JsonObject me = r.me();
            JsonObject room = room(st, r.need("id", "房间不存在"));
            String pwd = J.str(room, "password");
            boolean host = J.str(room, "hostUserId").equals(J.str(me, "userId"));
            if (!pwd.isEmpty() && !host && !pwd.equals(r.s("password"))) throw new LocalServer.ApiError(1, r.has("password") ? "房间密码错误" : "请输入房间密码");
            List<String> in = J.list(room.get("members"));
            if (!in.contains(J.str(me, "userId"))) in.add(J.str(me, "userId"));
            room.add("members", J.arr(in));
            room.addProperty("peopleNumber", String.valueOf(in.size()));
            if (host) seat(st, room, -1, J.str(me, "userId"), "HOST");
            return strip(room);
        });
        s.route("GET", "chat/info/{}", r -> {
            JsonObject me = r.meOrNull();
            String myId = me == null ? "" : J.str(me, "userId");
            JsonObject room = room(st, r.need("roomId", "房间不存在"));
            JsonObject box = J.obj("hostUserVo", member(st, J.str(room, "hostUserId"), room));
            for (int i = 0; i < SEATS.length; i++) box.add(SEATS[i], member(st, J.str(seats(room), String.valueOf(i)), room));
            boolean onSeat = J.str(room, "hostUserId").equals(myId);
            for (String k : seats(room).keySet()) if (J.str(seats(room), k).equals(myId)) onSeat = true;
            JsonObject d = J.obj("boxVo", box, "peopleNumber", (int) J.num(room, "peopleNumber"), "goldProfitTotal", profit(st, room, null),
                    "beginDate", J.num(room, "createTime"), "collectionState", ContentRoutes.collected(st, myId, "FM", J.str(room, "showId")) ? "YES" : "NO",
                    "hostState", J.str(room, "hostUserId").equals(myId) ? "YES" : "NO", "reignState", onSeat ? "YES" : "NO",
                    "playerQueueState", queued(room, "PLAYER", myId) > 0 ? "YES" : "NO", "bossQueueState", queued(room, "BOSS", myId) > 0 ? "YES" : "NO",
                    "boosQueueState", queued(room, "BOSS", myId) > 0 ? "YES" : "NO", "hallState", 1, "startGame", 0, "statisticState", 1,
                    "guardQueueState", guardLeft(room, myId, "1") > 0 ? "YES" : "NO", "guardTime", guardLeft(room, myId, "1"),
                    "goldQueueState", guardLeft(room, myId, "2") > 0 ? "YES" : "NO", "validTime", guardLeft(room, myId, "2"),
                    "inGuardState", queued(room, "GUARD", myId) > 0 ? "YES" : "NO", "inGoldState", queued(room, "GOLD_GUARD", myId) > 0 ? "YES" : "NO");
            if (J.str(room, "type").equals("FRIEND") || J.str(room, "type").equals("MARRY")) {
                d.addProperty("playState", stage(room));
                d.add("choiceVo", choiceVo(st, room));
            }
            d.add("room", strip(room));
            return d;
        });
        s.route("POST", "chat/fmBox/queue/apply", r -> {
            String me = r.myId();
            JsonObject room = room(st, r.s("roomId"));
            JsonArray q = queue(room, r.s("type"));
            if (seatOf(room, me) != null) throw new LocalServer.ApiError(1, "您已在麦上");
            if (r.s("type").endsWith("GUARD") && guardLeft(room, me, r.s("type").equals("GUARD") ? "1" : "2") == 0) throw new LocalServer.ApiError(1, "请先开通守护");
            if (queued(room, r.s("type"), me) == 0) q.add(me);
            fill(st, room);
            JsonArray waiting = new JsonArray();
            for (String id : J.list(queue(room, r.s("type")))) waiting.add(member(st, id, room));
            JsonObject o = J.obj("index", queued(room, r.s("type"), me), "type", r.s("type"));
            o.add("userShowVos", waiting);
            return o;
        });
        s.route("DELETE", "chat/fmBox/queue/cancel", r -> {
            String me = r.myId();
            JsonObject room = room(st, r.s("roomId"));
            String who = r.has("cancel") && st.user(r.s("cancel")) != null ? r.s("cancel") : me;
            for (String k : queues(room).keySet()) queues(room).getAsJsonArray(k).remove(new com.google.gson.JsonPrimitive(who));
            return J.obj("index", 0);
        });
        s.route("POST", "chat/fmBox/queue/collection", r -> {
            String me = r.myId();
            JsonObject room = room(st, r.s("roomId"));
            List<JsonObject> list = new ArrayList<>();
            for (String id : J.list(queue(room, r.s("type")))) list.add(member(st, id, room));
            JsonObject o = J.obj("index", queued(room, r.s("type"), me), "total", list.size());
            o.add("list", r.page(list));
            o.add("userShowVos", o.get("list"));
            return o;
        });
        // A user leaves his seat (the host may take anyone off the mic); the first in the queues takes a freed seat.
        s.route("PUT", "chat/fmBox/abdicate", r -> {
            JsonObject room = room(st, r.s("roomId"));
            String who = r.need("userId", "请选择用户");
            JsonObject byIm = st.user(who) == null ? st.userBy("imCode", who) : null;
            if (byIm != null) who = J.str(byIm, "userId");
            boolean host = J.str(room, "hostUserId").equals(r.myId());
            if (!host && !who.equals(r.myId())) throw new LocalServer.ApiError(1, "只有主持人可以抱麦");
            String k = seatOf(room, who);
            if (k != null) {
                seats(room).remove(k);
                seat(st, room, Integer.parseInt(k), null, "IDLE");
            } else if (who.equals(J.str(room, "hostUserId"))) seat(st, room, -1, null, "IDLE");
            fill(st, room);
            return J.obj("inBoxNum", k == null ? "" : k, "userId", who);
        });
        // The room's gift statistics (on): the heart value each user on the host seat and the seats got in the room
        // (statistic / boxVos), the host's (boosGoldProfit) and the boss place's (hallGoldProfit).
        s.route("GET", "chat/fmBox/statistics", r -> {
            JsonObject room = room(st, r.s("roomId"));
            JsonArray stat = new JsonArray(), box = new JsonArray();
            List<String> who = new ArrayList<>();
            who.add(J.str(room, "hostUserId"));
            for (String k : seats(room).keySet()) who.add(J.str(seats(room), k));
            for (String id : who) {
                stat.add(J.obj("userId", id, "giftPrice", profit(st, room, id)));
                box.add(J.obj("paramId", id, "goldProfit", profit(st, room, id)));
            }
            String boss = J.str(seats(room), "-2");
            JsonObject d = J.obj("roomId", J.str(room, "showId"), "state", 1, "peopleNumber", (int) J.num(room, "peopleNumber"), "goldProfitTotal", profit(st, room, null),
                    "myGoldProfit", profit(st, room, r.s("userId")), "giftNumber", gifts(st, room), "boosGoldProfit", profit(st, room, J.str(room, "hostUserId")),
                    "hallGoldProfit", boss.isEmpty() ? 0 : profit(st, room, boss));
            d.add("statistic", stat);
            d.add("boxVos", box);
            return d;
        });
        s.route("GET", "chat/fmBox/giftPriceDetail", r -> {
            JsonObject room = room(st, r.s("roomId"));
            List<JsonObject> out = new ArrayList<>();
            // the gifts the seat member (userId) received in the room, newest first, with who gave them
            for (JsonObject g : st.log("gift"))
                if (inRoom(g, room) && (!r.has("userId") || J.str(g, "targetId").equals(r.s("userId")))) {
                    JsonObject from = st.user(J.str(g, "userId"));
                    out.add(0, J.obj("userId", J.str(g, "userId"), "nickName", from == null ? "" : J.str(from, "nickName"),
                            "avatar", from == null ? "" : J.str(from, "avatar"), "priceQuota", (int) (J.num(g, "priceQuota") * J.num(g, "number")),
                            "giftName", J.str(g, "giftName"), "number", (int) J.num(g, "number"), "createTime", J.num(g, "createTime")));
                }
            return r.page(out);
        });
        s.route("POST", "chat/userCard/info", r -> {
            JsonObject me = r.meOrNull();
            String target = r.need("targetId", "用户不存在");
            JsonObject byIm = st.user(target) == null ? st.userBy("imCode", target) : null;
            JsonObject v = st.view(byIm != null ? byIm : st.needUser(target), me == null ? null : J.str(me, "userId"));
            JsonObject room = st.rooms.get(r.s("roomId"));
            // the host may take a seated user off the mic
            if (room != null && me != null && J.str(room, "hostUserId").equals(J.str(me, "userId")) && seatOf(room, J.str(v, "userId")) != null)
                v.addProperty("downMicrophone", "1");
            return v;
        });
        // Guardianship of an FM room's host (guard 1 ordinary, 2 golden) for renewDays, paid in diamonds at the operator's price
        // (data "guards"); it extends a running one.
        s.route("POST", "chat/giftReceiveLog/watch", r -> {
            String me = r.myId();
            JsonObject room = room(st, r.s("roomId"));
            if (!J.str(room, "hostUserId").equals(r.s("targetId"))) throw new LocalServer.ApiError(1, "未获取到主持信息");
            JsonObject price = null;
            for (JsonObject g : J.objs(s.data().get("guards")))
                if (J.str(g, "guard").equals(r.s("guard")) && J.str(g, "days").equals(r.s("renewDays"))) price = g;
            if (price == null) throw new LocalServer.ApiError(1, "请选择守护时长");
            double cost = J.num(price, "price");
            JsonObject w = st.wallet(me);
            if (J.num(w, "jewel") < cost) throw new LocalServer.ApiError(1, "钻石不足");
            w.addProperty("jewel", J.num(w, "jewel") - cost);
            PlayRoutes.bill(st, me, "JEWEL", -cost, r.s("guard").equals("2") ? "开通黄金守护" : "开通守护", null);
            JsonObject mine = sub(sub(room, "guards"), me);
            long from = Math.max(System.currentTimeMillis(), (long) J.num(mine, r.s("guard")));
            mine.addProperty(r.s("guard"), from + Long.parseLong(r.s("renewDays")) * 86400000L);
            return J.obj("guard", r.s("guard"), "validTime", guardLeft(room, me, r.s("guard")));
        });
        // The dispatch room's current order (the boss demand the operator put up in the room, "arrange"); none: waiting.
        s.route("GET", "chat/fmArrange/{}", r -> {
            JsonObject room = room(st, r.var(0));
            JsonObject a = room.has("arrange") ? room.getAsJsonObject("arrange").deepCopy() : J.obj("state", "WAIT_FORF");
            a.addProperty("roomId", J.str(room, "showId"));
            return a;
        });
        // Friend-making / marry rooms: while the heart choice runs (CONDUCT, until choiceTime) a guest on the mic picks a
        // guest of the other sex on the mic (a new pick replaces his last); the room is told.
        s.route("PUT", "chat/fmChat/choice/confirm", r -> {
            String me = r.myId();
            JsonObject room = room(st, r.s("roomId"));
            JsonObject play = sub(room, "play");
            if (!stage(room).equals("CONDUCT") || System.currentTimeMillis() > J.num(play, "choiceTime")) throw new LocalServer.ApiError(1, "当前不是心动选择时间");
            String to = r.need("choiceId", "请选择心动对象");
            if (!guest(room, me)) throw new LocalServer.ApiError(1, "上麦后才能选择心动对象");
            if (!guest(room, to) || J.str(st.user(to), "gender").equals(J.str(st.user(me), "gender"))) throw new LocalServer.ApiError(1, "只能选择麦上的异性嘉宾");
            sub(play, "choices").addProperty(me, to);
            push(st, room, J.obj("state", "CONDUCT"));
            return J.obj("choiceId", to);
        });
        // Marry room: one of a pair the room has shown sets their engagement date (today or later); the host of the room witnesses.
        s.route("POST", "chat/fmMarry/arrange", r -> {
            String me = r.myId();
            JsonObject room = room(st, r.s("roomId"));
            JsonObject pair = null;
            for (JsonObject p : J.objs(sub(room, "play").get("pairs"))) if (J.str(p, "maleId").equals(me) || J.str(p, "femaleId").equals(me)) pair = p;
            if (pair == null) throw new LocalServer.ApiError(1, "您还没有配对成功");
            java.util.Calendar today = java.util.Calendar.getInstance();
            today.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
            long t = (long) r.d("estimateTime", 0);
            if (t < today.getTimeInMillis() / 1000 * 1000) throw new LocalServer.ApiError(1, "请选择今天以后的日期");
            JsonObject e = J.obj("roomId", J.str(room, "showId"), "maleId", J.str(pair, "maleId"), "femaleId", J.str(pair, "femaleId"),
                    "userId", me, "hostId", J.str(room, "hostUserId"), "estimateTime", t, "createTime", System.currentTimeMillis());
            st.log("marry").add(e);
            return e;
        });
        s.route("GET", "chat/agora/rtcToken", r -> {
            String rid = r.need("roomId", "房间不存在");
            boolean found = st.rooms.containsKey(rid);
            for (JsonObject room : st.rooms.values()) if (J.str(room, "imCode").equals(rid)) found = true;
            if (!found) throw new LocalServer.ApiError(1, "房间不存在");
            String t = st.token();
            return J.obj("data", t, "token", t, "roomId", r.s("roomId"), "userCode", r.s("userCode"));
        });
    }

    /**
     * The host of a friend-making / marry room moves its round to [stage] (WAIT_FOR, GET_READY, CONDUCT, SHOW_PAIR,
     * PUBLISH; from his console, not from this app). The ready stages start a new round; CONDUCT opens the heart choice
     * for [choiceSeconds]; SHOW_PAIR pairs the guests on the mic who chose each other. Each move is told to the room.
     */
    public static void moveStage(State st, String roomId, String stage, int choiceSeconds) {
        synchronized (st) {
            JsonObject room = room(st, roomId), play = sub(room, "play");
            long now = System.currentTimeMillis();
            play.addProperty("state", stage);
            JsonObject told = J.obj("state", stage);
            if (stage.equals("WAIT_FOR") || stage.equals("GET_READY")) {
                play.add("choices", new JsonObject());
                play.add("pairs", new JsonArray());
                play.addProperty("createTime", now);
                play.addProperty("getReadyTime", now);
            } else if (stage.equals("CONDUCT")) play.addProperty("choiceTime", now + choiceSeconds * 1000L);
            else if (stage.equals("PUBLISH")) play.addProperty("publishTime", now);
            else if (stage.equals("SHOW_PAIR")) {
                JsonObject ch = sub(play, "choices");
                JsonArray pairs = new JsonArray(), shown = new JsonArray();
                for (String a : ch.keySet()) {
                    String b = J.str(ch, a);
                    if (!J.str(ch, b).equals(a) || !J.str(st.user(a), "gender").equals("MALE") || !guest(room, a) || !guest(room, b)) continue;
                    pairs.add(J.obj("maleId", a, "femaleId", b));
                    shown.add(J.obj("maleUserVo", member(st, a, room), "femaleUserVo", member(st, b, room)));
                }
                play.add("pairs", pairs);
                told.add("matchingVos", shown);
            }
            push(st, room, told);
        }
    }

    private static String stage(JsonObject room) {
        String s = J.str(sub(room, "play"), "state");
        return s.isEmpty() ? "WAIT_FOR" : s;
    }

    private static final String[] NTH = {"one", "two", "three", "four", "five", "six", "seven", "eight"};

    /** The round of a friend-making / marry room (RoomChooseInfo): its times and, per seat, who sits there and whom he chose. */
    private static JsonObject choiceVo(State st, JsonObject room) {
        JsonObject play = sub(room, "play"), ch = sub(play, "choices");
        String host = J.str(room, "hostUserId");
        JsonObject vo = J.obj("state", stage(room), "choiceTime", (long) J.num(play, "choiceTime"), "createTime", (long) J.num(play, "createTime"),
                "getReadyTime", (long) J.num(play, "getReadyTime"), "publishTime", (long) J.num(play, "publishTime"),
                "hostBoxId", host, "hostGoldProfit", profit(st, room, host));
        for (int i = 0; i < NTH.length; i++) {
            String who = J.str(seats(room), String.valueOf(i));
            vo.addProperty(NTH[i] + "BoxId", who);
            vo.addProperty(NTH[i] + "ChoiceId", J.str(ch, who));
            vo.addProperty(NTH[i] + "GoldProfit", who.isEmpty() ? 0 : profit(st, room, who));
        }
        return vo;
    }

    /** A guest on one of the numbered seats (not the boss place). */
    private static boolean guest(JsonObject room, String userId) {
        String k = seatOf(room, userId);
        return k != null && !k.startsWith("-");
    }

    /** Tells the room's IM chat room of a change of its friend-making round (custom message ROOM_MAKE_FRIENDS_CHOICE, in the host's name). */
    private static void push(State st, JsonObject room, JsonObject body) {
        java.util.Map<String, Object> ext = new java.util.HashMap<>();
        ext.put("code", "ROOM_MAKE_FRIENDS_CHOICE");
        ext.put("jsonBody", body.toString());
        JsonObject host = st.user(J.str(room, "hostUserId"));
        NimServer.sendChatRoomMessage(J.str(room, "imCode"), host == null ? "" : J.str(host, "imCode"), null, J.obj("code", ext.get("code")).toString(), ext);
    }

    /** Seconds left of the user's guardianship of kind [guard] in the room, 0 when none. */
    private static long guardLeft(JsonObject room, String userId, String guard) {
        JsonObject g = sub(room, "guards").getAsJsonObject(userId);
        return g == null ? 0 : Math.max(0, ((long) J.num(g, guard) - System.currentTimeMillis()) / 1000);
    }

    /** A gift given in the room (the gift panel names the room as roomId or as parentId). */
    private static boolean inRoom(JsonObject gift, JsonObject room) {
        String id = J.str(room, "showId");
        return J.str(gift, "roomId").equals(id) || J.str(gift, "parentId").equals(id);
    }

    /** The seat key (index) the user sits on, or null. */
    static String seatOf(JsonObject room, String userId) {
        for (String k : seats(room).keySet()) if (J.str(seats(room), k).equals(userId)) return k;
        return null;
    }

    /** The seat indexes a queue fills: guards 0 (gold) and 1 in FM rooms, the boss place -2, else the numbered seats. */
    private static int[] seatsFor(JsonObject room, String type) {
        if (type.equals("GOLD_GUARD")) return new int[]{0};
        if (type.equals("GUARD")) return new int[]{1};
        if (type.equals("BOOS")) return new int[]{-2};
        // friend-making / marry rooms: seats 0, 1, 4, 5 for men, 2, 3, 6, 7 for women
        if (type.endsWith("MALE_PLAYER")) return type.equals("MALE_PLAYER") ? new int[]{0, 1, 4, 5} : new int[]{2, 3, 6, 7};
        int n = J.str(room, "type").equals("ENTERTAINMENT") ? 7 : J.str(room, "type").equals("CHAT") ? 0 : SEATS.length;
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = i;
        return out;
    }

    /** Seats the first queued users on the free seats of their queues. */
    private static void fill(State st, JsonObject room) {
        for (String type : new ArrayList<>(queues(room).keySet())) {
            JsonArray q = queue(room, type);
            for (int idx : seatsFor(room, type)) {
                if (q.size() == 0) break;
                if (seats(room).has(String.valueOf(idx))) continue;
                String who = q.remove(0).getAsString();
                for (String k : queues(room).keySet()) queues(room).getAsJsonArray(k).remove(new com.google.gson.JsonPrimitive(who));
                seats(room).addProperty(String.valueOf(idx), who);
                seat(st, room, idx, who, "ON_VOICE");
            }
        }
    }

    /** Tells the room's IM chat room that seat [index] now holds userId (null: nobody) in [status]. */
    private static void seat(State st, JsonObject room, int index, String userId, String status) {
        JsonObject u = userId == null ? null : st.user(userId);
        JsonObject m = u == null ? null : J.obj("userId", userId, "userCode", J.str(u, "imCode"), "nick", J.str(u, "nickName"),
                "avatar", J.str(u, "avatar"), "decorateAvatarUrl", J.str(u, "decorateAvatarUrl"));
        JsonObject q = J.obj("index", index, "status", u == null ? "IDLE" : status);
        if (m != null) q.add("queueMember", m);
        NimServer.queueOffer(J.str(room, "imCode"), String.valueOf(index), q.toString());
    }

    static JsonObject room(State st, String id) {
        JsonObject room = st.rooms.get(id);
        if (room == null) throw new LocalServer.ApiError(1, "房间不存在");
        return room;
    }

    /** A room as the lists show it (ChatRoomBean): no password, seats or queues. */
    static JsonObject strip(JsonObject room) {
        JsonObject v = room.deepCopy();
        for (String k : new String[]{"password", "seats", "queues", "members", "hostPhone", "guards", "play", "game"}) v.remove(k);
        v.addProperty("lockState", J.str(room, "password").isEmpty() ? "NO" : "YES");
        return v;
    }

    private static JsonObject sub(JsonObject room, String k) {
        if (!room.has(k)) room.add(k, new JsonObject());
        return room.getAsJsonObject(k);
    }

    private static JsonObject seats(JsonObject room) {
        return sub(room, "seats");
    }

    private static JsonObject queues(JsonObject room) {
        return sub(room, "queues");
    }

    private static JsonArray queue(JsonObject room, String type) {
        JsonObject q = queues(room);
        String k = type.isEmpty() ? "PLAYER" : type;
        if (!q.has(k)) q.add(k, new JsonArray());
        return q.getAsJsonArray(k);
    }

    /** 1-based place of the user in the queue, 0 when not queued. */
    private static int queued(JsonObject room, String type, String userId) {
        return J.list(queue(room, type)).indexOf(userId) + 1;
    }

    private static JsonObject member(State st, String userId, JsonObject room) {
        JsonObject u = st.user(userId);
        if (u == null) return null;
        return J.obj("userId", userId, "nick", J.str(u, "nickName"), "avatar", J.str(u, "avatar"), "decorateAvatarUrl", J.str(u, "decorateAvatarUrl"),
                "goldProfit", profit(st, room, userId), "imCode", J.str(u, "imCode"), "gender", J.str(u, "gender"));
    }

    private static double profit(State st, JsonObject room, String target) {
        double sum = 0;
        for (JsonObject g : st.log("gift"))
            if (inRoom(g, room) && (target == null || J.str(g, "targetId").equals(target)))
                sum += J.num(g, "priceQuota") * J.num(g, "number");
        return sum;
    }

    private static int gifts(State st, JsonObject room) {
        int n = 0;
        for (JsonObject g : st.log("gift")) if (inRoom(g, room)) n += (int) J.num(g, "number");
        return n;
    }
}
