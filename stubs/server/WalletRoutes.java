// Stand-in for the app's backend: the points-store paths of the local server (goods from the operator data "goods",
// delivery addresses, store orders paid with the wallet's points), the VIP/nobility grades, and the dress-up shop
// (decorations from the operator data "decorations", bought with the wallet's diamonds; log "decorateOwn"; the older
// ornament screens and their menu setting, data "menuSetting"; the pretty-number page at the root, numbers from data
// "goodNumbers"), and the evaluations of received goods.
package com.gartemex.siyu.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class WalletRoutes {
    private WalletRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        s.route("POST", "user/user/gradeList", r -> grades(st, r));
        s.route("GET", "user/decorateAvatar/home/avatar", r -> shop(st, r, "AVATER", "Avatar"));
        s.route("GET", "user/decorateEffect/home/effect", r -> shop(st, r, "EFFECT", "Effect"));
        s.route("PUT", "user/userDecorateBuy", r -> {
            String me = r.myId();
            JsonObject d = st.find("decorations", "id", r.need("decorateId", "参数错误"));
            if (d == null || !J.str(d, "kind").equals(r.s("type"))) throw new LocalServer.ApiError(1, "装扮不存在");
            if (vipLevel(st, r.me()) < J.num(d, "level")) throw new LocalServer.ApiError(1, "等级不足");
            String price = null;
            for (String k : new String[]{"one", "two", "three"})
                if (J.str(d, k + "EffectiveDay").equals(r.s("buyDay"))) price = J.str(d, k + "Price");
            if (price == null) throw new LocalServer.ApiError(1, "请选择购买天数");
            JsonObject w = st.wallet(me);
            if (J.num(w, "jewel") < Double.parseDouble(price)) throw new LocalServer.ApiError(1, "钻石不足");
            w.addProperty("jewel", J.num(w, "jewel") - Double.parseDouble(price));
            PlayRoutes.bill(st, me, "JEWEL", -Double.parseDouble(price), "购买装扮", null);
            JsonObject own = owned(st, me, J.str(d, "id"));
            if (own == null) st.log("decorateOwn").add(own = J.obj("userId", me, "decorateId", J.str(d, "id"), "type", J.str(d, "kind"), "dressUp", 0));
            long from = Math.max(System.currentTimeMillis(), (long) J.num(own, "expireTime"));
            own.addProperty("expireTime", from + Long.parseLong(r.s("buyDay")) * 86400000L);
            return J.obj("expireTime", own.get("expireTime"));
        });
        // Wear one owned decoration of a type (decorateId) or take the worn one off (no decorateId).
        s.route("PUT", "user/userDecorateBuy/useOrInstallDecorate", r -> {
            String me = r.myId(), id = r.s("decorateId");
            JsonObject own = id.isEmpty() ? null : owned(st, me, id);
            if (!id.isEmpty() && (own == null || J.num(own, "expireTime") < System.currentTimeMillis())) throw new LocalServer.ApiError(1, "未拥有该装扮");
            for (JsonObject o : st.log("decorateOwn"))
                if (J.str(o, "userId").equals(me) && J.str(o, "type").equals(r.s("type"))) o.addProperty("dressUp", o == own ? 1 : 0);
            String kind = r.s("type").equals("AVATER") ? "decorateAvatar" : r.s("type").equals("EFFECT") ? "decorateEffect" : null;
            if (kind != null) {
                r.me().addProperty(kind + "Url", own == null ? "" : J.str(st.find("decorations", "id", id), "resourcesUrl"));
                r.me().addProperty(kind + "Id", own == null ? "" : id);
            }
            return null;
        });
        s.route("POST", "user/userDecorateBuy/collection", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : st.log("decorateOwn"))
                if (J.str(o, "userId").equals(r.myId()) && (r.s("type").isEmpty() || J.str(o, "type").equals(r.s("type"))))
                    out.add(J.put(ornament(st, r.me(), st.find("decorations", "id", J.str(o, "decorateId"))), "effectiveDay",
                            (int) Math.ceil((J.num(o, "expireTime") - System.currentTimeMillis()) / 86400000.0)));
            return r.page(out);
        });
        // The older ornament screens: all frames, newest (last entered) and most owned first; one type of them (VIP: the
        // VIP-level ones, TITLE: the others); whether the pretty-number entry shows.
        s.route("GET", "user/decorateAvatar/collection/all", r -> {
            List<JsonObject> newest = ornaments(st, r.me(), "AVATER", ""), hot = new ArrayList<>(newest);
            Collections.reverse(newest);
            hot.sort((a, b) -> owners(st, J.str(b, "showId")) - owners(st, J.str(a, "showId")));
            return J.obj("newList", J.arr(newest), "hotList", J.arr(hot));
        });
        s.route("POST", "user/decorateAvatar/collection", r -> r.page(ornaments(st, r.me(), "AVATER", r.s("type"))));
        s.route("POST", "user/decorateEffect/collection", r -> r.page(ornaments(st, r.me(), "EFFECT", r.s("type"))));
        s.route("GET", "play/menu/setting", r -> st.data.has("menuSetting") ? st.data.get("menuSetting") : J.obj("goodNumberState", "0"));
        // The pretty-number page the app's WebView opens (BASE_URL/#/beautiful_name...): the numbers on offer, and
        // recharging diamonds through the app's bridge.
        s.route("GET", "/", r -> {
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>靓号专区</h3><ul>");
            for (JsonObject n : J.objs(st.list("goodNumbers"))) page.append("<li>").append(J.str(n, "number")).append(" ").append(J.str(n, "price")).append("钻石</li>");
            page.append("</ul><a href=\"javascript:android.openRecharge()\">钻石充值</a></body></html>");
            return new LocalServer.Raw("text/html", page.toString().getBytes(StandardCharsets.UTF_8));
        });
        // Goods: by type, the featured ones (topState), or by a word of the name.
        s.route("POST", "user/goods/collection", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : J.objs(st.list("goods"))) {
                if (!r.s("type").isEmpty() && !J.str(g, "type").equals(r.s("type"))) continue;
                if (!r.s("topState").isEmpty() && !J.str(g, "topState").equals(r.s("topState"))) continue;
                if (!r.s("name").isEmpty() && !J.str(g, "name").contains(r.s("name"))) continue;
                out.add(g);
            }
            return r.page(out);
        });
        s.route("GET", "user/goods/{}/{}", r -> {
            JsonObject g = goods(st, r.var(0)).deepCopy();
            g.addProperty("collect", ContentRoutes.collected(st, r.var(1), "GOODS", r.var(0)) ? "YES" : "NO");
            JsonObject last = null;
            for (JsonObject e : st.log("goodsEvaluate")) if (J.str(e, "goodsId").equals(r.var(0))) last = evaluation(st, e);
            g.add("newEvaluateVo", last);
            return g;
        });
        // Delivery addresses (log "address"); state YES marks the one default address.
        s.route("GET", "user/userAddress/default/{}", r -> {
            for (JsonObject a : addresses(st, r.var(0))) if (J.str(a, "state").equals("YES")) return a;
            return null;
        });
        s.route("GET", "user/userAddress/collection/all", r -> addresses(st, r.myId()));
        s.route("POST", "user/userAddress", r -> saveAddress(st, r, new JsonObject()));
        s.route("PUT", "user/userAddress", r -> saveAddress(st, r, address(st, r.myId(), r.need("id", "参数错误"))));
        s.route("DELETE", "user/userAddress/{}", r -> {
            st.log("address").remove(address(st, r.myId(), r.var(0)));
            return null;
        });
        // Store orders (log "goodsOrder"): placing one takes the points off the wallet.
        s.route("POST", "user/goodsOrder/add", r -> {
            String me = r.myId();
            JsonObject g = goods(st, r.need("goodsId", "参数错误"));
            int n = r.i("buyNumber", 1);
            if (n < 1) throw new LocalServer.ApiError(1, "数量有误");
            if (n > J.num(g, "num")) throw new LocalServer.ApiError(1, "库存不足");
            if (r.s("takeName").isEmpty() || r.s("phone").isEmpty() || r.s("address").isEmpty()) throw new LocalServer.ApiError(1, "请添加收货地址");
            double total = J.num(g, "priceIntegral") * n;
            JsonObject w = st.wallet(me);
            synchronized (st) {
                if (J.num(w, "integral") < total) throw new LocalServer.ApiError(1, "积分不足");
                w.addProperty("integral", J.num(w, "integral") - total);
                g.addProperty("num", String.valueOf((int) J.num(g, "num") - n));
            }
            long now = System.currentTimeMillis();
            String id = st.nextId();
            JsonObject o = J.obj("id", id, "userId", me, "orderNo", "G" + id, "goodsId", J.str(g, "showId"), "goodsImg", J.str(g, "goodsImg"),
                    "goodsName", J.str(g, "name"), "state", "TO_BE_SHIPPED", "priceIntegral", J.str(g, "priceIntegral"),
                    "buyNumber", String.valueOf(n), "totalIntegral", String.valueOf(total), "payIntegral", String.valueOf(total),
                    "address", r.s("address"), "takeName", r.s("takeName"), "phone", r.s("phone"), "payTime", now, "createTime", now);
            st.log("goodsOrder").add(o);
            PlayRoutes.bill(st, me, "INTEGRAL", -total, "兑换商品", null);
            return o;
        });
        // state EVALUATE: the completed orders not evaluated yet.
        s.route("POST", "user/goodsOrder/collection", r -> {
            List<JsonObject> out = new ArrayList<>();
            String state = r.s("state");
            for (JsonObject o : st.log("goodsOrder")) {
                if (!J.str(o, "userId").equals(r.myId())) continue;
                if (state.equals("EVALUATE") ? !J.str(o, "state").equals("COMPLETED") || o.has("evaluateTime")
                        : !state.isEmpty() && !J.str(o, "state").equals(state)) continue;
                out.add(0, o);
            }
            return r.page(out);
        });
        s.route("GET", "user/goodsOrder/info", r -> {
            int collects = 0;
            for (JsonObject c : st.log("collect")) if (J.str(c, "userId").equals(r.myId()) && J.str(c, "type").equals("GOODS")) collects++;
            return J.obj("addressNum", addresses(st, r.myId()).size(), "collectionNum", collects,
                    "integralNum", (long) J.num(st.wallet(r.myId()), "integral"));
        });
        s.route("PUT", "user/goodsOrder/confirm", r -> {
            JsonObject o = order(st, r.myId(), r.need("id", "参数错误"));
            if (!J.str(o, "state").equals("GOODS_TO_BE_RECEIVED")) throw new LocalServer.ApiError(1, "订单未发货");
            o.addProperty("state", "COMPLETED");
            return o;
        });
        s.route("DELETE", "user/goodsOrder/{}", r -> {
            st.log("goodsOrder").remove(order(st, r.myId(), r.var(0)));
            return null;
        });
        s.route("GET", "user/goodsOrder/{}", r -> order(st, r.myId(), r.var(0)));
        // Evaluations of received goods (log "goodsEvaluate"), one per completed order; listed on the goods page.
        s.route("POST", "user/goodsOrder/evaluate", r -> {
            JsonObject o = order(st, r.myId(), r.need("orderId", "参数错误"));
            if (!J.str(o, "state").equals("COMPLETED")) throw new LocalServer.ApiError(1, "确认收货后才能评价");
            if (o.has("evaluateTime")) throw new LocalServer.ApiError(1, "已评价");
            if (r.s("content").isEmpty()) throw new LocalServer.ApiError(1, "评论内容不能为空");
            long now = System.currentTimeMillis();
            JsonObject e = J.obj("id", st.nextId(), "goodsId", J.str(o, "goodsId"), "orderId", J.str(o, "id"), "userId", r.myId(),
                    "content", r.s("content"), "imgList", r.s("imgList"), "createTime", now);
            st.log("goodsEvaluate").add(e);
            o.addProperty("evaluateTime", now);
            return e;
        });
        s.route("POST", "user/goodsEvaluate/collection", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : st.log("goodsEvaluate")) {
                if (J.str(e, "goodsId").equals(r.s("goodsId"))) out.add(0, evaluation(st, e));
            }
            return r.page(out);
        });
    }

    /** A goods review with its author's name and picture. */
    private static JsonObject evaluation(State st, JsonObject e) {
        JsonObject v = e.deepCopy(), u = st.user(J.str(e, "userId"));
        v.addProperty("nickName", J.str(u, "nickName"));
        v.addProperty("avatar", J.str(u, "avatar"));
        return v;
    }

    /** The user's experience (field vipExp / titleExp) against the operator's grades of one type (data "grades"). */
    private static JsonObject grades(State st, LocalServer.Req r) {
        String type = r.need("type", "参数错误");
        JsonObject u = st.needUser(r.s("userId").isEmpty() ? r.myId() : r.s("userId"));
        double exp = J.num(u, type.equals("VIP") ? "vipExp" : "titleExp");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : J.objs(st.list("grades"))) if (J.str(g, "type").equals(type)) all.add(g);
        JsonObject cur = null, next = null;
        for (JsonObject g : all) {
            if (J.num(g, "expStandard") <= exp) cur = g;
            else if (next == null) next = g;
        }
        JsonObject out = J.obj("userExp", exp, "userGrade", cur == null ? "" : J.str(cur, "name"),
                "gradeName", next == null ? (cur == null ? "" : J.str(cur, "name")) : J.str(next, "name"),
                "gradeExp", next == null ? exp : J.num(next, "expStandard"));
        List<JsonObject> vos = new ArrayList<>();
        for (JsonObject g : all) vos.add(J.put(g.deepCopy(), "state", g == cur ? "YES" : "NO"));
        out.add("gradeVos", J.arr(vos));
        return out;
    }

    private static int vipLevel(State st, JsonObject u) {
        int n = 0;
        for (JsonObject g : J.objs(st.list("grades"))) if (J.str(g, "type").equals("VIP") && J.num(g, "expStandard") <= J.num(u, "vipExp")) n++;
        return n;
    }

    private static JsonObject owned(State st, String userId, String decorateId) {
        for (JsonObject o : st.log("decorateOwn")) if (J.str(o, "userId").equals(userId) && J.str(o, "decorateId").equals(decorateId)) return o;
        return null;
    }

    /** One decoration as the user sees it: owned (ownType 1) until expireTime, worn (dressUp 1), buyable (condition 1). */
    private static JsonObject decoration(State st, JsonObject u, JsonObject d) {
        JsonObject o = d.deepCopy(), own = owned(st, J.str(u, "userId"), J.str(d, "id"));
        boolean has = own != null && J.num(own, "expireTime") > System.currentTimeMillis();
        o.addProperty("ownType", has ? 1 : 0);
        o.addProperty("expireTime", own == null ? 0 : (long) J.num(own, "expireTime"));
        o.addProperty("dressUp", has ? (int) J.num(own, "dressUp") : 0);
        o.addProperty("condition", vipLevel(st, u) >= J.num(d, "level") ? 1 : 0);
        o.addProperty("titleName", J.num(d, "level") > 0 ? "VIP" + (int) J.num(d, "level") + "可购买" : "");
        return o;
    }

    /** A decoration as the older ornament screens read it: showId, owned (have), priced at its first duration. */
    private static JsonObject ornament(State st, JsonObject u, JsonObject d) {
        JsonObject o = decoration(st, u, d);
        o.addProperty("showId", J.str(d, "id"));
        o.addProperty("have", J.num(o, "ownType") == 1 ? "YES" : "NO");
        o.addProperty("price", J.num(d, "onePrice"));
        o.addProperty("effectiveDay", (int) J.num(d, "oneEffectiveDay"));
        return o;
    }

    private static List<JsonObject> ornaments(State st, JsonObject u, String kind, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : J.objs(st.list("decorations")))
            if (J.str(d, "kind").equals(kind) && (type.isEmpty() || type.equals("VIP") == J.num(d, "level") > 0)) out.add(ornament(st, u, d));
        return out;
    }

    private static int owners(State st, String decorateId) {
        int n = 0;
        for (JsonObject o : st.log("decorateOwn")) if (J.str(o, "decorateId").equals(decorateId)) n++;
        return n;
    }

    /** The dress-up shop of one type: the title (level 0) and VIP decorations; ownType 1 = the owned ones only. */
    private static JsonObject shop(State st, LocalServer.Req r, String type, String name) {
        JsonObject u = r.me();
        List<JsonObject> title = new ArrayList<>(), vip = new ArrayList<>();
        for (JsonObject d : J.objs(st.list("decorations"))) {
            if (!J.str(d, "kind").equals(type)) continue;
            JsonObject o = decoration(st, u, d);
            if (r.s("ownType").equals("1") && J.num(o, "ownType") != 1) continue;
            (J.num(d, "level") > 0 ? vip : title).add(o);
        }
        JsonObject out = J.obj("avatar", J.str(u, "avatar"), "nickName", J.str(u, "nickName"), "userId", J.str(u, "userId"));
        out.add("title" + name + "List", J.arr(title));
        out.add("vip" + name + "List", J.arr(vip));
        return out;
    }

    private static JsonObject goods(State st, String id) {
        JsonObject g = st.find("goods", "showId", id);
        if (g == null) throw new LocalServer.ApiError(1, "商品不存在");
        return g;
    }

    private static JsonObject order(State st, String userId, String id) {
        for (JsonObject o : st.log("goodsOrder")) if (J.str(o, "id").equals(id) && J.str(o, "userId").equals(userId)) return o;
        throw new LocalServer.ApiError(1, "订单不存在");
    }

    private static List<JsonObject> addresses(State st, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.log("address")) if (J.str(a, "userId").equals(userId)) out.add(a);
        return out;
    }

    private static JsonObject address(State st, String userId, String id) {
        for (JsonObject a : addresses(st, userId)) if (J.str(a, "showId").equals(id)) return a;
        throw new LocalServer.ApiError(1, "地址不存在");
    }

    private static JsonObject saveAddress(State st, LocalServer.Req r, JsonObject a) {
        String me = r.myId();
        for (String k : new String[]{"takeName", "phone", "area", "address"})
            if (r.s(k).isEmpty()) throw new LocalServer.ApiError(1, "请填写完整的收货信息");
        List<JsonObject> mine = addresses(st, me);
        boolean first = mine.isEmpty() || mine.size() == 1 && mine.contains(a);
        if (r.s("state").equals("YES") || first) for (JsonObject o : mine) o.addProperty("state", "NO");
        if (!a.has("showId")) {
            a.addProperty("showId", st.nextId());
            a.addProperty("userId", me);
            st.log("address").add(a);
        }
        for (String k : new String[]{"takeName", "phone", "area", "address"}) a.addProperty(k, r.s(k));
        a.addProperty("state", r.s("state").equals("YES") || first ? "YES" : "NO");
        return a;
    }
}
