// Stand-in for the app's backend: the gift backpack, gifts told to the voice room they are given in, and the "moonlight box" lottery. Prizes are the catalogue's
// RUNCKSACK gifts (weighted by baseRate); a draw debits jewels, puts the prizes in the backpack, gives fragments
// and fills the heart value, which the websocket (WsServer) reports; fragments or jewels buy prizes; records kept.
// Operator data: data.json "lottery" {price, minVipGrade, heartTarget, fragmentsPerDraw}.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.standin.NimServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GiftRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private GiftRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        // The backpack: {data: {reachGrade (1 = the lottery is open to the user), giftList (gifts held, giftNum)}}.
        s.route("GET", "chat/raffle/packasck", r -> {
            JsonObject me = r.me();
            JsonArray list = new JsonArray();
            for (Map.Entry<String, com.google.gson.JsonElement> e : bag(st, J.str(me, "userId")).entrySet()) {
                int n = e.getValue().getAsInt();
                JsonObject g = st.find("gifts", "showId", e.getKey());
                if (n <= 0 || g == null) continue;
                JsonObject v = g.deepCopy();
                v.addProperty("giftNum", String.valueOf(n));
                v.addProperty("type", "RUNCKSACK");
                list.add(v);
            }
            JsonObject d = J.obj("reachGrade", reached(st, me) ? 1 : 0);
            d.add("giftList", list);
            return J.obj("data", d);
        });
        // A draw of doubleNumber times at the operator's price each.
        s.route("POST", "chat/raffle/random", r -> {
            JsonObject me = r.me();
            String uid = J.str(me, "userId");
            if (!reached(st, me)) throw new LocalServer.ApiError(1, "等级不足，暂不能开启月光宝盒");
            int n = r.i("doubleNumber", 0);
            if (n < 1) throw new LocalServer.ApiError(1, "参数错误");
            List<JsonObject> pool = pool(st);
            if (pool.isEmpty()) throw new LocalServer.ApiError(1, "奖池暂无奖品");
            JsonObject cfg = cfg(st);
            double price = J.num(cfg, "price"), cost = price * n, target = J.num(cfg, "heartTarget");
            JsonObject w = st.wallet(uid);
            if (J.num(w, "jewel") < cost) throw new LocalServer.ApiError(1, "钻石余额不足，请先充值");
            w.addProperty("jewel", J.num(w, "jewel") - cost);
            w.addProperty("boxFragment", J.num(w, "boxFragment") + J.num(cfg, "fragmentsPerDraw") * n);
            st.bills.add(J.obj("showId", st.nextId(), "userId", uid, "kind", "RAFFLE", "type", "JEWEL", "typeName", "月光宝盒抽奖", "mark", "月光宝盒抽奖", "money", -cost, "createTime", System.currentTimeMillis()));
            double heart = heart(st);
            Map<JsonObject, Integer> won = new LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                heart += price;
                JsonObject prize;
                if (target > 0 && heart >= target) {
                    prize = top(pool);
                    heart -= target;
                } else prize = pick(pool);
                won.merge(prize, 1, Integer::sum);
            }
            String orderId = st.nextId();
            JsonArray info = new JsonArray(), out = new JsonArray();
            JsonObject bag = bag(st, uid);
            for (Map.Entry<JsonObject, Integer> e : won.entrySet()) {
                String gid = J.str(e.getKey(), "showId");
                bag.addProperty(gid, (bag.has(gid) ? bag.get(gid).getAsInt() : 0) + e.getValue());
                info.add(J.obj("giftId", gid, "giftName", J.str(e.getKey(), "name"), "giftNum", e.getValue(), "orderId", orderId));
                out.add(J.obj("name", J.str(e.getKey(), "name"), "showImg", J.str(e.getKey(), "showImg"), "number", String.valueOf(e.getValue())));
            }
            JsonObject rec = J.obj("orderId", orderId, "userId", uid, "doubleNumber", n, "cost", cost, "heart", heart,
                    "roomId", r.s("roomId"), "giftShowImg", J.str(won.keySet().iterator().next(), "showImg"), "createTime", String.valueOf(System.currentTimeMillis()));
            rec.add("giftInfo", info);
            st.log("raffle").add(rec);
            if (r.server.ws != null) r.server.ws.moonLight();
            return out;
        });
        // The marquee: the latest prizes won, newest first.
        s.route("GET", "chat/raffle/raffleNote", r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> all = st.log("raffle");
            for (int i = all.size() - 1; i >= 0 && out.size() < 20; i--) {
                JsonObject u = st.user(J.str(all.get(i), "userId"));
                for (JsonObject g : J.objs(all.get(i).get("giftInfo")))
                    out.add(J.obj("id", J.str(all.get(i), "orderId"), "nickName", u == null ? "" : J.str(u, "nickName"), "giftName", J.str(g, "giftName")));
            }
            return out;
        });
        // My draws, and everyone's (the lucky list), newest first.
        s.route("GET", "chat/raffle/raffleRecord", r -> draws(st, r, r.myId()));
        s.route("GET", "chat/raffle/raffleHistory", r -> draws(st, r, null));
        // Exchanges (type 1, fragments) and purchases (type 2, jewels) of prize gifts.
        s.route("GET", "chat/raffle/drawRecord", r -> {
            String me = r.myId(), type = r.s("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : st.log("raffleBuy")) if (J.str(b, "userId").equals(me) && J.str(b, "type").equals(type)) out.add(0, b);
            return r.records(out);
        });
        s.route("GET", "chat/raffle/integralBuyGift", r -> {
            String uid = r.myId();
            int type = r.i("type", 0);
            JsonObject g = st.find("gifts", "showId", r.s("giftId"));
            if (g == null || !J.str(g, "type").equals("RUNCKSACK")) throw new LocalServer.ApiError(1, "礼物不存在");
            String field = type == 1 ? "boxFragment" : type == 2 ? "jewel" : null;
            if (field == null) throw new LocalServer.ApiError(1, "参数错误");
            double quota = J.num(g, type == 1 ? "fragmentExchangeQuota" : "jewelExchangeQuota");
            if (quota <= 0) throw new LocalServer.ApiError(1, type == 1 ? "该礼物不能兑换" : "该礼物不能购买");
            JsonObject w = st.wallet(uid);
            if (J.num(w, field) < quota) throw new LocalServer.ApiError(1, type == 1 ? "月光碎片不足" : "钻石余额不足，请先充值");
            w.addProperty(field, J.num(w, field) - quota);
            String gid = J.str(g, "showId");
            JsonObject bag = bag(st, uid);
            bag.addProperty(gid, (bag.has(gid) ? bag.get(gid).getAsInt() : 0) + 1);
            String now = String.valueOf(System.currentTimeMillis());
            st.log("raffleBuy").add(J.obj("userId", uid, "type", String.valueOf(type), "giftId", (int) Double.parseDouble(gid), "state", "SUCCESS",
                    "sourceId", st.nextId(), "giftNum", "1", "surplusNum", String.valueOf(bag.get(gid).getAsInt()), "createTime", now, "updateTime", now,
                    "giftName", J.str(g, "name"), "showImg", J.str(g, "showImg"), "fragmentExchangeQuota", type == 1 ? String.valueOf((int) quota) : "0",
                    "jewelExchangeQuota", type == 2 ? String.valueOf((int) quota) : "0"));
            return J.obj("id", (int) Double.parseDouble(gid), "name", J.str(g, "name"), "type", J.str(g, "type"), "showImg", J.str(g, "showImg"),
                    "effectImg", J.str(g, "effectImg"), "priceQuota", (int) J.num(g, "priceQuota"), "baseRate", (int) J.num(g, "baseRate"), "plusRate", 0,
                    "fragmentExchangeQuota", String.valueOf((int) J.num(g, "fragmentExchangeQuota")), "jewelExchangeQuota", String.valueOf((int) J.num(g, "jewelExchangeQuota")),
                    "state", "SUCCESS", "number", "1", "adminDelete", "NO", "createTime", now);
        });
    }

    /**
     * A gift given in a voice room (the gift panel names the room as parentId) is told to the room's IM chat room, one
     * custom message a receiver: GIVE_GIFT_ROOM with the gift (RoomGiftInfo; priceQuota is its value, price x number).
     */
    static void toRoom(State st, JsonObject from, JsonObject gift, String target, int n, String roomId) {
        JsonObject room = st.rooms.get(roomId), to = st.user(target);
        if (room == null || to == null || !NimServer.hasChatRoom(J.str(room, "imCode"))) return;
        JsonObject body = J.obj("userId", J.str(from, "userId"), "fromName", J.str(from, "nickName"), "fromAvatar", J.str(from, "avatar"),
                "targetId", target, "toName", J.str(to, "nickName"), "toAvatar", J.str(to, "avatar"), "giftId", J.str(gift, "showId"),
                "giftName", J.str(gift, "name"), "showImg", J.str(gift, "showImg"), "effectImg", J.str(gift, "effectImg"),
                "giveNumber", String.valueOf(n), "number", String.valueOf(n), "priceQuota", String.valueOf((long) (J.num(gift, "priceQuota") * n)),
                "roomName", J.str(room, "name"));
        Map<String, Object> ext = new java.util.HashMap<>();
        ext.put("code", "GIVE_GIFT_ROOM");
        ext.put("jsonBody", body.toString());
        NimServer.sendChatRoomMessage(J.str(room, "imCode"), J.str(from, "imCode"), null, J.obj("type", 0, "data", body).toString(), ext);
    }

    /** Takes [n] of a gift out of the user's backpack (a backpack gift sent); too few -> code 1. */
    static void takeFromBag(State st, String userId, String giftId, int n) {
        JsonObject bag = bag(st, userId);
        int have = bag.has(giftId) ? bag.get(giftId).getAsInt() : 0;
        if (have < n) throw new LocalServer.ApiError(1, "背包礼物数量不足");
        bag.addProperty(giftId, have - n);
    }

    /** The heart value as the fraction of the operator's target, as the websocket reports it. */
    static double heartFraction(State st) {
        double target = J.num(cfg(st), "heartTarget");
        return target <= 0 ? 0 : heart(st) / target;
    }

    /** Jewels drawn since the last prize the heart value gave (kept on the last draw record). */
    private static double heart(State st) {
        List<JsonObject> all = st.log("raffle");
        return all.isEmpty() ? 0 : J.num(all.get(all.size() - 1), "heart");
    }

    private static JsonObject cfg(State st) {
        JsonObject c = st.data.has("lottery") && st.data.get("lottery").isJsonObject() ? st.data.getAsJsonObject("lottery") : new JsonObject();
        JsonObject out = J.obj("price", 100, "minVipGrade", 0, "heartTarget", 10000, "fragmentsPerDraw", 1);
        for (String k : c.keySet()) out.add(k, c.get(k));
        return out;
    }

    private static boolean reached(State st, JsonObject me) {
        return J.num(me, "vipGrade") >= J.num(cfg(st), "minVipGrade");
    }

    /** userId -> {giftId: number} */
    private static JsonObject bag(State st, String userId) {
        for (JsonObject b : st.log("bag")) if (J.str(b, "userId").equals(userId)) return b.getAsJsonObject("gifts");
        JsonObject b = J.obj("userId", userId, "gifts", new JsonObject());
        st.log("bag").add(b);
        return b.getAsJsonObject("gifts");
    }

    private static List<JsonObject> pool(State st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : J.objs(st.list("gifts"))) if (J.str(g, "type").equals("RUNCKSACK")) out.add(g);
        return out;
    }

    private static JsonObject top(List<JsonObject> pool) {
        JsonObject best = pool.get(0);
        for (JsonObject g : pool) if (J.num(g, "priceQuota") > J.num(best, "priceQuota")) best = g;
        return best;
    }

    private static JsonObject pick(List<JsonObject> pool) {
        double sum = 0;
        for (JsonObject g : pool) sum += Math.max(0, J.num(g, "baseRate"));
        if (sum <= 0) return pool.get(RANDOM.nextInt(pool.size()));
        double x = RANDOM.nextDouble() * sum;
        for (JsonObject g : pool) if ((x -= Math.max(0, J.num(g, "baseRate"))) < 0) return g;
        return pool.get(pool.size() - 1);
    }

    /** Draw records as LotteryLuckyBean (of one user, or of all when userId is null), newest first. */
    private static JsonArray draws(State st, LocalServer.Req r, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : st.log("raffle")) {
            if (userId != null && !J.str(d, "userId").equals(userId)) continue;
            JsonObject v = d.deepCopy();
            JsonObject u = st.user(J.str(d, "userId"));
            v.addProperty("nickName", u == null ? "" : J.str(u, "nickName"));
            v.addProperty("avatar", u == null ? "" : J.str(u, "avatar"));
            out.add(0, v);
        }
        return r.page(out);
    }
}
