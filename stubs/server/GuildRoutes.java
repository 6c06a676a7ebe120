// Stand-in for the app's backend: the guild (union) paths of the local server. The guilds, their chairmen and rules
// are operator data ("unions" in data.json); joining (a contract of some days), quitting and a member's daily bill
// come from what the app sent.
package com.gartemex.siyu.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

final class GuildRoutes {
    private GuildRoutes() {
    }

    private static final long DAY_MS = 24L * 3600 * 1000;

    static void register(LocalServer s) {
        State st = s.state();
        // Browse and search: by a part of the name or the whole guild number.
        s.route("GET", "user/union/list", r -> {
            String key = r.s("keyWords").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : J.objs(st.list("unions")))
                if (key.isEmpty() || J.str(g, "name").contains(key) || J.str(g, "showId").equals(key))
                    out.add(J.obj("id", J.str(g, "id"), "showId", J.str(g, "showId"), "name", J.str(g, "name"), "unionIcon", J.str(g, "unionIcon")));
            return r.page(out);
        });
        s.route("GET", "user/union/{}", r -> card(st, union(st, r.var(0))));
        // The guild's rules: an HTML page the app shows.
        s.route("GET", "user/union/specification", r -> J.str(union(st, r.need("unionId", "参数错误")), "specification"));
        s.route("POST", "user/union/joinUnion", r -> {
            JsonObject me = r.me();
            JsonObject g = union(st, r.need("unionId", "请选择公会"));
            if (membership(st, J.str(me, "userId")) != null || J.str(me, "phone").equals(J.str(g, "chairmanPhone")))
                throw new LocalServer.ApiError(1, "您已加入公会");
            int days = r.i("contractTime", 0);
            if (days <= 0) throw new LocalServer.ApiError(1, "请选择签约时长");
            long now = System.currentTimeMillis();
            JsonObject m = J.obj("userId", J.str(me, "userId"), "unionId", J.str(g, "id"), "contractTime", days,
                    "joinTime", now, "endContract", now + days * DAY_MS);
            st.log("unionMembers").add(m);
            me.addProperty("joinUnion", 1);
            return m;
        });
        s.route("POST", "user/union/quitUnion", r -> {
            JsonObject me = r.me();
            JsonObject m = membership(st, J.str(me, "userId"));
            if (m == null) throw new LocalServer.ApiError(1, "您还未加入公会");
            st.log("unionMembers").remove(m);
            me.addProperty("joinUnion", 0);
            return J.obj("unionId", J.str(m, "unionId"));
        });
        // My guild: the card, with my contract's end.
        s.route("GET", "user/union/getUnionDetailed", r -> {
            JsonObject m = membership(st, r.myId());
            if (m == null) throw new LocalServer.ApiError(1, "您还未加入公会");
            JsonObject g = union(st, J.str(m, "unionId"));
            JsonObject c = card(st, g);
            c.addProperty("peopleLimited", J.str(g, "peopleLimited"));
            c.addProperty("announcement", J.str(g, "announcement"));
            c.addProperty("endContract", J.str(m, "endContract"));
            return c;
        });
        // My bill since I joined, a row a day, newest first: the worth of the gifts I received (diamonds) and my order
        // income (coins).
        s.route("GET", "user/union/bill", r -> {
            JsonObject m = membership(st, r.myId());
            if (m == null) throw new LocalServer.ApiError(1, "您还未加入公会");
            TreeMap<LocalDate, double[]> days = new TreeMap<>();
            for (JsonObject b : st.bills) {
                if (!J.str(b, "userId").equals(J.str(m, "userId")) || J.num(b, "createTime") < J.num(m, "joinTime")) continue;
                boolean gift = J.str(b, "kind").equals("GIFT_IN"), order = J.str(b, "mark").equals("接单收入");
                if (!gift && !order) continue;
                LocalDate d = Instant.ofEpochMilli((long) J.num(b, "createTime")).atZone(ZoneId.systemDefault()).toLocalDate();
                days.computeIfAbsent(d, k -> new double[2])[gift ? 0 : 1] += J.num(b, "money");
            }
            List<JsonObject> out = new ArrayList<>();
            for (LocalDate d : days.descendingKeySet())
                out.add(J.obj("createTime", d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                        "jewel", days.get(d)[0], "currency", days.get(d)[1]));
            return r.page(out);
        });
    }

    private static JsonObject union(State st, String id) {
        JsonObject g = st.find("unions", "id", id);
        if (g == null) throw new LocalServer.ApiError(1, "公会不存在");
        return g;
    }

    private static JsonObject membership(State st, String userId) {
        for (JsonObject m : st.log("unionMembers")) if (J.str(m, "userId").equals(userId)) return m;
        return null;
    }

    /** A guild as its detail screen shows it: its chairman (userCode = the chairman's IM account) and member count. */
    private static JsonObject card(State st, JsonObject g) {
        JsonObject boss = st.userBy("phone", J.str(g, "chairmanPhone"));
        int members = boss == null ? 0 : 1;
        for (JsonObject m : st.log("unionMembers")) if (J.str(m, "unionId").equals(J.str(g, "id"))) members++;
        JsonElement created = g.get("createTime");
        return J.obj("id", J.str(g, "id"), "showId", J.str(g, "showId"), "name", J.str(g, "name"), "unionIcon", J.str(g, "unionIcon"),
                "levelUrl", J.str(g, "levelUrl"), "memberNum", String.valueOf(members), "createTime", created == null ? "" : created.getAsString(),
                "userCode", J.str(boss, "imCode"), "userName", J.str(boss, "nickName"), "avatar", J.str(boss, "avatar"));
    }
}
