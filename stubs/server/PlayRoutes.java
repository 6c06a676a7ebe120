// Stand-in for the app's backend: play orders (create, pay, accept, serve, complete, cancel, refund,
// evaluate), quick orders (arrange), god skills, wallets, recharges (left unpaid until State.confirmPayment) and bills.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class PlayRoutes {
    private PlayRoutes() {
    }

    static boolean closed(JsonObject o) {
        expire(o);
        String s = J.str(o, "state");
        return s.equals("COMPLETED") || s.equals("CANCEL") || s.equals("REFUNDED");
    }

    /** Unpaid, an order closes 15 minutes after it was made (its invalidTime). */
    private static long invalidTime(JsonObject o) {
        return (long) J.num(o, "createTime") + 15 * 60 * 1000L;
    }

    private static void expire(JsonObject o) {
        if (J.str(o, "state").equals("PENDING_PAYMENT") && System.currentTimeMillis() >= invalidTime(o)) o.addProperty("state", "CANCEL");
    }

    static void register(LocalServer s) {
        State st = s.state();
        s.route("POST", "play/order", r -> {
            JsonObject me = r.me();
            String player = r.need("playerUserId", "请选择大神");
            JsonObject god = st.needUser(player);
            if (player.equals(J.str(me, "userId"))) throw new LocalServer.ApiError(1, "不能给自己下单");
            JsonObject skill = st.skill(r.need("skillId", "请选择技能"));
            if (skill == null) throw new LocalServer.ApiError(1, "技能不存在");
            int n = Math.max(1, r.i("buyNumber", 1));
            double unit = godPrice(st, god, skill);
            String id = st.nextId();
            JsonObject o = J.obj("showId", id, "orderId", id, "orderNo", "SY" + System.currentTimeMillis() + id, "userId", J.str(me, "userId"),
                    "playerUserId", player, "skillId", J.str(skill, "showId"), "type", r.s("type"), "buyNumber", n, "money", unit,
                    "orderMoney", unit * n, "mark", r.s("mark"), "startTime", (long) r.d("startTime", System.currentTimeMillis()),
                    "chargingType", J.str(skill, "chargingType"), "state", "PENDING_PAYMENT", "scoreState", "NO", "disputeState", "NOTHING", "createTime", System.currentTimeMillis());
            for (JsonObject a : st.log("arrange"))
                if (r.has("arrangeId") && J.str(a, "arrangeId").equals(r.s("arrangeId")) && J.str(a, "userId").equals(J.str(me, "userId"))) {
                    if (!J.str(a, "state").equals("WAITING")) throw new LocalServer.ApiError(1, "该需求已结束");
                    a.addProperty("state", "ORDERED");
                    a.addProperty("playOrderId", id);
                }
            st.orders.put(id, o);
            JsonObject v = order(st, o);
            v.addProperty("balance", J.num(st.wallet(J.str(me, "userId")), "currency"));
            return v;
        });
        s.route("PUT", "play/order", r -> {
            JsonObject o = mine(st, r, "userId");
            if (!J.str(o, "state").equals("PENDING_PAYMENT")) throw new LocalServer.ApiError(1, "订单状态已变化");
            JsonObject w = st.wallet(J.str(o, "userId"));
            double money = J.num(o, "orderMoney");
            if (J.num(w, "currency") < money) throw new LocalServer.ApiError(1, "余额不足，请先充值");
            w.addProperty("currency", J.num(w, "currency") - money);
            bill(st, J.str(o, "userId"), "FICTITIOUS", -money, "下单支付", o);
            JsonObject paid = set(st, o, "WAITING_LIST", "applyTime");
            if (J.str(o, "playerUserId").isEmpty()) MainRoutes.offerToGods(st, J.str(o, "showId")); // no god named: gods may grab it
            return paid;
        });
        s.route("PUT", "play/order/accept", r -> {
            JsonObject o = order(st, r.s("orderId"));
            String me = r.myId();
            if (J.str(o, "playerUserId").isEmpty() && J.str(o, "state").equals("WAITING_LIST")) o.addProperty("playerUserId", me);
            if (!J.str(o, "playerUserId").equals(me)) throw new LocalServer.ApiError(1, "无权操作该订单");
            if (!J.str(o, "state").equals("WAITING_LIST")) throw new LocalServer.ApiError(1, "订单已被处理");
            return set(st, o, "TO_BE_SERVED", "confirmTime");
        });
        s.route("PUT", "play/order/startService", r -> {
            JsonObject o = mine(st, r, "playerUserId");
            if (!J.str(o, "state").equals("TO_BE_SERVED")) throw new LocalServer.ApiError(1, "订单状态已变化");
            return set(st, o, "IN_SERVICE", "serviceTime");
        });
        s.route("PUT", "play/order/complete", r -> {
            JsonObject o = mine(st, r, "userId");
            if (!J.str(o, "state").equals("IN_SERVICE") && !J.str(o, "state").equals("TO_BE_SERVED")) throw new LocalServer.ApiError(1, "订单状态已变化");
            double money = J.num(o, "orderMoney"), fee = fee(st, o);
            o.addProperty("state", "COMPLETED");
            JsonObject w = st.wallet(J.str(o, "playerUserId"));
            w.addProperty("gold", J.num(w, "gold") + money - fee);
            bill(st, J.str(o, "playerUserId"), "GOLD", money - fee, "接单收入", o);
            JsonObject g = st.user(J.str(o, "playerUserId"));
            if (g != null) g.addProperty("orderTotal", (int) J.num(g, "orderTotal") + 1);
            return set(st, o, "COMPLETED", "endTime");
        });
        s.route("PUT", "play/order/cancel", r -> {
            JsonObject o = order(st, r.s("orderId"));
            String me = r.myId(), state = J.str(o, "state");
            boolean user = J.str(o, "userId").equals(me);
            if (!user && !J.str(o, "playerUserId").equals(me)) throw new LocalServer.ApiError(1, "无权操作该订单");
            if (!state.equals("PENDING_PAYMENT") && !state.equals("WAITING_LIST") && !(state.equals("TO_BE_SERVED")))
                throw new LocalServer.ApiError(1, "订单当前不可取消");
            o.addProperty("state", "CANCEL");
            if (!state.equals("PENDING_PAYMENT")) refund(st, o);
            o.addProperty("cancelMark", r.s("mark"));
            return set(st, o, "CANCEL", "refundTime");
        });
        // Quick orders (log "arrange"): the customer says what is wanted, gods of the skill see it in their dispatch list,
        // and the customer picks one of the gods offered (POST play/order with the arrangeId).
        s.route("GET", "play/arrange/skill/{}", r -> {
            JsonObject k = st.skill(r.var(0));
            if (k == null) throw new LocalServer.ApiError(1, "技能不存在");
            return J.put(k.deepCopy(), "state", "ADOPT");
        });
        s.route("POST", "play/arrange", r -> {
            String me = r.myId();
            JsonObject k = st.skill(r.need("skillId", "请选择技能"));
            if (k == null) throw new LocalServer.ApiError(1, "技能不存在");
            int n = r.i("number", 1);
            if (n < 1) throw new LocalServer.ApiError(1, "数量有误");
            List<String> grades = J.list(r.el("skillGradeIds")), names = new ArrayList<>();
            for (JsonObject g : J.objs(k.get("gradeSetVos"))) if (grades.contains(J.str(g, "showId"))) names.add(J.str(g, "dictKey"));
            long now = System.currentTimeMillis();
            String id = st.nextId();
            JsonObject a = J.obj("orderId", id, "arrangeId", id, "userId", me, "skillId", J.str(k, "showId"), "skillName", J.str(k, "name"),
                    "skillIcon", J.str(k, "iconUrl"), "gender", r.has("gender") ? r.s("gender") : "ALL", "number", n, "chargingType", J.str(k, "chargingType"),
                    "serviceTime", (long) r.d("serviceDate", now), "createTime", now, "endTime", now + 5 * 60 * 1000L, "mark", r.s("mark"),
                    "money", J.str(k, "money"), "state", "WAITING");
            a.add("skillGradeIds", J.arr(grades));
            a.add("skillGradeNames", J.arr(names));
            a.add("valueIds", J.arr(J.list(r.el("valueIds"))));
            st.log("arrange").add(a);
            return a;
        });
        // A god's dispatch list: the demands up in dispatch rooms (a room's "arrange", open while CONDUCT or NOT_SEKECTED;
        // "去接单" takes the god into the room) and open quick orders, of the skills the god offers.
        s.route("POST", "play/arrange/collection", r -> {
            JsonObject me = r.me();
            List<String> skills = J.list(me.get("skillArray"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject room : st.rooms.values()) {
                JsonObject a = room.has("arrange") ? room.getAsJsonObject("arrange") : null, k = a == null ? null : st.skill(J.str(a, "skillId"));
                if (a != null && k == null) k = st.find("skills", "name", J.str(a, "skillName"));
                if (k == null || !skills.contains(J.str(k, "showId")) || !J.str(a, "state").matches("CONDUCT|NOT_SEKECTED")) continue;
                out.add(J.obj("arrangeId", J.str(room, "showId"), "fmId", J.str(room, "showId"), "roomName", J.str(room, "name"), "state", "YES",
                        "skillId", J.str(k, "showId"), "skillName", J.str(k, "name"), "skillIcon", J.str(k, "iconUrl"), "mark", J.str(a, "mark"),
                        "money", J.str(a, "minMoney"), "maxMoney", J.str(a, "maxMoney"), "createTime", a.has("createTime") ? a.get("createTime") : room.get("createTime")));
            }
            for (JsonObject a : st.log("arrange"))
                if (J.str(a, "state").equals("WAITING") && skills.contains(J.str(a, "skillId")) && !J.str(a, "userId").equals(J.str(me, "userId")))
                    out.add(0, J.put(a.deepCopy(), "state", "NO"));
            return r.page(out);
        });
        s.route("DELETE", "play/arrange/cancel", r -> {
            for (JsonObject a : st.log("arrange"))
                if (J.str(a, "arrangeId").equals(r.s("orderId")) && J.str(a, "userId").equals(r.myId())) {
                    if (!J.str(a, "state").equals("WAITING")) throw new LocalServer.ApiError(1, "订单当前不可取消");
                    a.addProperty("state", "CANCEL");
                    a.addProperty("cancelMark", r.s("mark"));
                    return a;
                }
            JsonObject o = mine(st, r, "userId");
            if (closed(o) || J.str(o, "state").equals("IN_SERVICE")) throw new LocalServer.ApiError(1, "订单当前不可取消");
            if (!J.str(o, "state").equals("PENDING_PAYMENT")) refund(st, o);
            o.addProperty("cancelMark", r.s("mark"));
            return set(st, o, "CANCEL", "refundTime");
        });
        s.route("POST", "play/soDispute/apply", r -> {
            JsonObject o = mine(st, r, "userId");
            if (closed(o) || J.str(o, "state").equals("PENDING_PAYMENT")) throw new LocalServer.ApiError(1, "订单当前不可申请退款");
            o.addProperty("disputeState", "PLAYER_PENDING");
            o.addProperty("refundMoney", J.num(o, "orderMoney"));
            o.add("disputeLogVo", J.obj("mark", r.s("mark"), "explain", r.s("explain"), "createTime", System.currentTimeMillis()));
            o.addProperty("stateBeforeRefund", J.str(o, "state"));
            return set(st, o, "REFUNDING", "applyTime");
        });
        s.route("PUT", "play/soDispute/player/agree", r -> {
            JsonObject o = mine(st, r, "playerUserId");
            if (!J.str(o, "state").equals("REFUNDING")) throw new LocalServer.ApiError(1, "订单未申请退款");
            refund(st, o);
            o.addProperty("disputeState", "PLAYER_AGREE");
            return set(st, o, "REFUNDED", "refundTime");
        });
        s.route("PUT", "play/soDispute/player/refuse", r -> {
            JsonObject o = mine(st, r, "playerUserId");
            if (!J.str(o, "disputeState").equals("PLAYER_PENDING")) throw new LocalServer.ApiError(1, "订单未申请退款");
            o.addProperty("disputeState", "PLAYER_REFUSE");
            o.getAsJsonObject("disputeLogVo").addProperty("playerDescribe", r.s("mark"));
            o.getAsJsonObject("disputeLogVo").addProperty("playerAuditTime", System.currentTimeMillis());
            return order(st, o);
        });
        s.route("PUT", "play/soDispute/appeal", r -> {
            JsonObject o = mine(st, r, "userId");
            if (!J.str(o, "disputeState").equals("PLAYER_REFUSE")) throw new LocalServer.ApiError(1, "大神拒绝退款后才能申诉");
            o.addProperty("disputeState", "SYS_PENDING");
            o.getAsJsonObject("disputeLogVo").addProperty("applyMark", r.s("mark"));
            o.getAsJsonObject("disputeLogVo").addProperty("applyTime", System.currentTimeMillis());
            return order(st, o);
        });
        s.route("POST", "play/order/evaluate", r -> {
            JsonObject o = mine(st, r, "userId");
            if (!J.str(o, "state").equals("COMPLETED")) throw new LocalServer.ApiError(1, "订单完成后才能评价");
            if (J.str(o, "scoreState").equals("YES")) throw new LocalServer.ApiError(1, "已评价");
            JsonObject e = r.p.deepCopy();
            e.addProperty("showId", st.nextId());
            e.addProperty("skillId", J.str(o, "skillId"));
            e.addProperty("playerUserId", J.str(o, "playerUserId"));
            e.addProperty("createTime", System.currentTimeMillis());
            st.log("evaluate").add(e);
            o.addProperty("scoreState", "YES");
            return e;
        });
        s.route("GET", "play/order/evaluate/{}", r -> {
            for (JsonObject e : st.log("evaluate")) if (J.str(e, "orderId").equals(r.var(0))) return e;
            return null;
        });
        s.route("POST", "play/order/evaluate/collection", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : st.log("evaluate")) {
                if (r.has("skillId") && !J.str(e, "skillId").equals(r.s("skillId"))) continue;
                if (r.has("userId") && !J.str(e, "playerUserId").equals(r.s("userId"))) continue;
                JsonObject v = e.deepCopy();
                JsonObject u = st.user(J.str(e, "userId"));
                v.addProperty("nickName", J.str(u, "nickName"));
                v.addProperty("userNickName", J.str(u, "nickName"));
                v.addProperty("avatar", J.str(u, "avatar"));
                out.add(0, v);
            }
            return r.page(out);
        });
        s.route("GET", "play/order/{}", r -> order(st, order(st, r.var(0))));
        LocalServer.Handler center = r -> {
            String me = r.myId(), field = r.path.endsWith("player") ? "playerUserId" : "userId";
            JsonArray open = new JsonArray(), done = new JsonArray();
            List<JsonObject> all = new ArrayList<>(st.orders.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject o = all.get(i);
                if (J.str(o, field).equals(me)) (closed(o) ? done : open).add(order(st, o));
            }
            List<JsonObject> hist = J.objs(done);
            JsonObject c = J.obj("haveInHandList", open, "selBo", J.obj("total", hist.size()));
            c.add("historyList", r.page(hist));
            return c;
        };
        s.route("POST", "play/order/core/user", center);
        s.route("POST", "play/order/core/player", center);
        // Open dispatch orders (no god chosen) for skills the god offers.
        s.route("POST", "play/order/rob/collection", r -> {
            JsonObject me = r.me();
            List<String> skills = J.list(me.get("skillArray"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : st.orders.values())
                if (J.str(o, "playerUserId").isEmpty() && J.str(o, "state").equals("WAITING_LIST") && skills.contains(J.str(o, "skillId"))) out.add(0, order(st, o));
            return r.page(out);
        });
        s.route("GET", "play/order/repeat/{}", r -> intro(st, order(st, r.var(0)), r.myId()));
        s.route("GET", "play/userSkill/info", r -> {
            JsonObject me = r.meOrNull();
            return intro(st, J.obj("playerUserId", r.s("playUserId"), "skillId", r.s("skillId")), me == null ? null : J.str(me, "userId"));
        });
        s.route("GET", "play/userSkill/collection", r -> godSkills(st, st.needUser(r.has("userId") ? r.s("userId") : r.myId())));
        s.route("GET", "play/userSkill/collection/my", r -> godSkills(st, r.me()));
        s.route("PUT", "play/userSkill/setHostSkill", r -> {
            JsonObject me = r.me();
            List<String> ids = J.list(me.get("skillArray"));
            String sid = r.s("skillId");
            if (!ids.remove(sid)) throw new LocalServer.ApiError(1, "未开通该技能");
            ids.add(0, sid);
            me.add("skillArray", J.arr(ids));
            return godSkills(st, me);
        });
        // God centre: income and skills taking orders; accept settings and per-skill switches (kept on the user).
        s.route("GET", "play/userSkill/info/{}", r -> {
            JsonObject u = st.needUser(r.var(0));
            String id = J.str(u, "userId");
            double total = 0;
            for (JsonObject b : st.bills) if (J.str(b, "userId").equals(id) && J.str(b, "type").equals("GOLD") && J.num(b, "money") > 0) total += J.num(b, "money");
            int open = 0;
            for (JsonObject k : J.objs(godSkills(st, u))) if (J.str(k, "state").equals("SKILL_ON")) open++;
            return J.obj("userId", id, "mediaVos", new JsonArray(), "openSkillNumber", open, "currencyProfit", J.num(st.wallet(id), "gold"),
                    "profitTotal", (int) total, "withdrawRate", 1, "topState", J.str(orderSet(u), "topState"));
        });
        s.route("GET", "play/userSkill/set/{}", r -> {
            JsonObject u = st.needUser(r.var(0)), v = orderSet(u).deepCopy();
            JsonArray skills = godSkills(st, u);
            v.addProperty("hostSkillName", skills.size() > 0 ? J.str(skills.get(0).getAsJsonObject(), "skillName") : "");
            return v;
        });
        s.route("PUT", "play/userSkill/set", r -> {
            JsonObject set = orderSet(r.me());
            for (String k : new String[]{"agreeInScopeStart", "agreeInScopeEnd", "agreeInScopeWeek", "agreeOrderNoticeState", "robOrderNoticeState", "shieldState", "topState"})
                if (r.has(k)) set.addProperty(k, r.s(k));
            return set;
        });
        s.route("GET", "play/userSkill/agreeOrderSet/{}", r -> {
            JsonObject u = st.needUser(r.var(0));
            return J.obj("agreeOrderNoticeState", J.str(orderSet(u), "agreeOrderNoticeState"), "agreeSetVos", godSkills(st, u));
        });
        s.route("GET", "play/userSkill/robOrderSet/{}", r -> {
            JsonObject u = st.needUser(r.var(0));
            return J.obj("robOrderNoticeState", J.str(orderSet(u), "robOrderNoticeState"), "robOrderSetVos", godSkills(st, u));
        });
        s.route("PUT", "play/userSkill/agreeOrderSet", r -> skillState(r, "agreeOrderState", r.s("userSkillState")));
        s.route("PUT", "play/userSkill/robOrderSet", r -> skillState(r, "robOrderState", r.s("userSkillState")));
        s.route("PUT", "play/userSkill/my", r -> skillState(r, "state", r.s("state")));
        s.route("GET", "play/userSkill/skillSet/{}/{}", r -> {
            JsonObject u = st.needUser(r.var(0)), k = st.skill(r.var(1));
            if (k == null || !J.list(u.get("skillArray")).contains(r.var(1))) throw new LocalServer.ApiError(1, "未开通该技能");
            JsonObject own = skillSet(u, r.var(1));
            JsonObject v = J.obj("skillId", r.var(1), "skillName", J.str(k, "name"), "skillGradeId", J.str(own, "skillGradeId"),
                    "gradeValue", J.str(own, "gradeValue"), "gradeImgUrl", J.str(own, "gradeImgUrl"));
            v.add("attributeVos", own.has("attributeVos") ? own.get("attributeVos") : new JsonArray());
            return v;
        });
        s.route("PUT", "play/userSkill/skillSet", r -> {
            JsonObject me = r.me();
            if (!J.list(me.get("skillArray")).contains(r.s("skillId"))) throw new LocalServer.ApiError(1, "未开通该技能");
            JsonElement a = r.el("attributeVos");
            skillSet(me, r.s("skillId")).add("attributeVos", a == null ? new JsonArray() : a);
            return skillSet(me, r.s("skillId"));
        });
        // Other gods of the same skill, for the skill page's "you may like".
        s.route("GET", "play/userSkill/topPlayer", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : st.users.values())
                if (out.size() < 6 && !J.str(u, "userId").equals(r.s("playUserId")) && J.list(u.get("skillArray")).contains(r.s("skillId")))
                    out.add(intro(st, J.obj("playerUserId", J.str(u, "userId"), "skillId", r.s("skillId")), r.s("userId")));
            return out;
        });
        // A god's month: who paid them most (completed orders between startTime and endTime).
        s.route("POST", "play/home/ranking", r -> {
            List<JsonObject> rows = ranking(st, r);
            double total = 0;
            for (JsonObject o : rows) total += J.num(o, "playerMoneyTotal");
            return J.obj("profitTotal", total, "rankingNumber", rows.size(), "rate", 0);
        });
        s.route("POST", "play/home/ranking/collection", r -> r.page(ranking(st, r)));
        // Becoming a god (skill proof, grade, real avatar) or a new grade for an open skill: the application waits for the
        // operator's review (state WAIT_FOR), one at a time per skill; the skill opens only when the operator passes it.
        s.route("POST", "play/skillApply", r -> {
            JsonObject me = r.me();
            JsonObject skill = st.skill(r.need("skillId", "请选择技能"));
            if (skill == null) throw new LocalServer.ApiError(1, "技能不存在");
            if (pending(st, me, J.str(skill, "showId")) != null) throw new LocalServer.ApiError(1, "当前技能还在审核中,请耐心等候~");
            JsonObject a = r.p.deepCopy();
            a.addProperty("showId", st.nextId());
            a.addProperty("userId", J.str(me, "userId"));
            a.addProperty("voiceUrl", J.str(me, "voiceUrl")); // the voice sample of the profile, heard in the review
            a.addProperty("createTime", System.currentTimeMillis());
            a.addProperty("state", "WAIT_FOR");
            st.log("skillApply").add(a);
            return a;
        });
        // Wallet and bills.
        s.route("GET", "user/userBank/{}", r -> st.wallet(st.needUser(r.var(0)).get("userId").getAsString()));
        s.route("GET", "user/userBank/getFreeze", r -> J.obj("userId", r.myId(), "freeze", 0));
        LocalServer.Handler bills = r -> {
            String me = r.myId(), type = r.s("type");
            // The screens' filters: CURRENCY_INCOME[_PROFIT|_EXPEND] (coins), GOLD[_PROFIT|_EXPEND], INTEGRAL ...;
            // the recharge screens' bills: RECHARGE_FICTITIOUS (coins), RECHARGE_JEWEL (diamonds)
            int sign = type.endsWith("_PROFIT") ? 1 : type.endsWith("_EXPEND") ? -1 : 0;
            if (type.startsWith("CURRENCY_INCOME")) type = "FICTITIOUS";
            else if (type.startsWith("GOLD")) type = "GOLD";
            else if (type.startsWith("RECHARGE_")) type = type.substring("RECHARGE_".length());
            // dateScreen: the year (yyyy) or the month (yyyy-MM) of the bills asked for; none asks for all
            String date = r.s("dateScreen");
            java.text.SimpleDateFormat when = new java.text.SimpleDateFormat(date.length() > 4 ? "yyyy-MM" : "yyyy");
            List<JsonObject> out = new ArrayList<>();
            double in = 0, out2 = 0;
            for (JsonObject b : st.bills) {
                if (!J.str(b, "userId").equals(me) || !type.isEmpty() && !J.str(b, "type").equals(type)) continue;
                if (!date.isEmpty() && !when.format(new java.util.Date((long) J.num(b, "createTime"))).equals(date)) continue;
                if (sign != 0 && (J.num(b, "money") >= 0) != (sign > 0)) continue;
                if (J.num(b, "money") >= 0) in += J.num(b, "money");
                else out2 -= J.num(b, "money");
                out.add(0, billView(st, b));
            }
            JsonObject f = J.obj("income", in, "expend", out2);
            f.add("bankDetailList", r.page(out));
            return f;
        };
        s.route("POST", "user/userBankDetail/collection", bills);
        s.route("POST", "user/userRechargeLog/consumptionList", bills);
        s.route("GET", "user/userBankDetail/detail", r -> {
            for (JsonObject b : st.bills) if (J.str(b, "showId").equals(r.s("bId")) && J.str(b, "userId").equals(r.myId())) return billView(st, b);
            throw new LocalServer.ApiError(1, "账单不存在");
        });
        s.route("GET", "user/userRechargeLog/currency/{}", r -> J.obj("currency", J.num(st.wallet(r.var(0)), "currency"),
                "rechargeSet", options(st, "FICTITIOUS"), "currencySet", rates(st)));
        s.route("GET", "user/userRechargeLog/jewel/{}", r -> J.obj("jewel", J.num(st.wallet(r.var(0)), "jewel"),
                "currency", J.num(st.wallet(r.var(0)), "currency"), "rechargeSet", options(st, "JEWEL"), "jewelSetVo", rates(st)));
        s.route("POST", "user/userRechargeLog", r -> {
            String me = r.myId();
            double pay = r.d("payMoney", 0), buy = r.d("buyMoney", 0);
            if (pay <= 0 || buy <= 0) throw new LocalServer.ApiError(1, "请输入兑换数量");
            JsonObject w = st.wallet(me);
            if (J.num(w, "currency") < pay) throw new LocalServer.ApiError(1, "余额不足");
            double rate = J.num(rates(st), "exchangeRate");
            if (rate > 0 && buy > pay * rate + 1e-6) throw new LocalServer.ApiError(1, "兑换数量有误");
            w.addProperty("currency", J.num(w, "currency") - pay);
            w.addProperty("jewel", J.num(w, "jewel") + buy);
            bill(st, me, "FICTITIOUS", -pay, "兑换钻石", null);
            bill(st, me, "JEWEL", buy, "兑换钻石", null);
            return w;
        });
        // A recharge is left waiting: the billing stand-ins answer unpaid; State.confirmPayment credits it.
        s.route("POST", "user/pay/initiatePay", r -> {
            String me = r.myId();
            double money = r.d("orderMoney", 0);
            if (money <= 0 || r.d("payMoney", 0) <= 0) throw new LocalServer.ApiError(1, "请选择充值金额");
            String id = st.nextId();
            JsonObject p = J.obj("payId", id, "userId", me, "orderType", r.s("orderType"), "payType", r.s("payType"), "orderMoney", money,
                    "payMoney", r.d("payMoney", 0), "state", "WAITING", "createTime", System.currentTimeMillis());
            st.payments.put(id, p);
            return J.obj("payId", id, "orderNo", id, "appId", "local", "partnerId", "local", "prepayId", "prepay" + id, "nonceStr", st.token(),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "packageString", "Sign=WXPay", "sign", J.md5(id),
                    "orderInfo", "payId=" + id + "&money=" + r.d("payMoney", 0));
        });
    }

    /** A skill as an applicant sees it: ADOPT once the skill is theirs, WAIT_FOR while their application waits, else FAIL (may apply). */
    static JsonObject applied(State st, JsonObject me, JsonObject skill) {
        boolean has = me != null && J.list(me.get("skillArray")).contains(J.str(skill, "showId"));
        return J.put(skill.deepCopy(), "state", has ? "ADOPT" : me != null && pending(st, me, J.str(skill, "showId")) != null ? "WAIT_FOR" : "FAIL");
    }

    /** [me]'s application for [skillId] that waits for review, or null. */
    static JsonObject pending(State st, JsonObject me, String skillId) {
        for (JsonObject a : st.log("skillApply"))
            if (J.str(a, "userId").equals(J.str(me, "userId")) && J.str(a, "skillId").equals(skillId) && J.str(a, "state").equals("WAIT_FOR")) return a;
        return null;
    }

    static JsonObject orderSet(JsonObject u) {
        if (!u.has("orderSet")) u.add("orderSet", J.obj("agreeInScopeStart", "00:00", "agreeInScopeEnd", "00:00", "agreeInScopeWeek", "1,2,3,4,5,6,7",
                "agreeOrderNoticeState", "ON", "robOrderNoticeState", "ON", "shieldState", "OFF", "topState", "NO"));
        return u.getAsJsonObject("orderSet");
    }

    /** The god's own settings of one skill: state, robOrderState, agreeOrderState, grade, attributes. */
    private static JsonObject skillSet(JsonObject u, String skillId) {
        if (!u.has("skillSet")) u.add("skillSet", new JsonObject());
        JsonObject all = u.getAsJsonObject("skillSet");
        if (!all.has(skillId)) all.add(skillId, J.obj("state", "SKILL_ON", "robOrderState", "ON", "agreeOrderState", "ON"));
        return all.getAsJsonObject(skillId);
    }

    private static JsonObject skillState(LocalServer.Req r, String field, String value) {
        JsonObject me = r.me();
        if (!J.list(me.get("skillArray")).contains(r.s("skillId"))) throw new LocalServer.ApiError(1, "未开通该技能");
        if (value.isEmpty()) throw new LocalServer.ApiError(1, "参数错误");
        JsonObject set = skillSet(me, r.s("skillId"));
        set.addProperty(field, value);
        return set;
    }

    private static List<JsonObject> ranking(State st, LocalServer.Req r) {
        String me = r.myId();
        long from = (long) r.d("startTime", 0), to = (long) r.d("endTime", Long.MAX_VALUE);
        java.util.Map<String, Double> sums = new java.util.LinkedHashMap<>();
        for (JsonObject o : st.orders.values()) {
            long t = (long) J.num(o, "endTime");
            if (J.str(o, "playerUserId").equals(me) && J.str(o, "state").equals("COMPLETED") && t >= from && t <= to)
                sums.merge(J.str(o, "userId"), J.num(o, "orderMoney"), Double::sum);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (java.util.Map.Entry<String, Double> e : sums.entrySet()) {
            JsonObject u = st.user(e.getKey());
            rows.add(J.obj("userId", e.getKey(), "nickName", J.str(u, "nickName"), "avatar", J.str(u, "avatar"), "autograph", J.str(u, "autograph"),
                    "gender", J.str(u, "gender").isEmpty() ? "MALE" : J.str(u, "gender"), "birthday", J.num(u, "birthday"), "playerMoneyTotal", e.getValue()));
        }
        rows.sort((a, b) -> Double.compare(J.num(b, "playerMoneyTotal"), J.num(a, "playerMoneyTotal")));
        return rows;
    }

    static void bill(State st, String userId, String type, double money, String mark, JsonObject order) {
        st.bills.add(J.obj("showId", st.nextId(), "userId", userId, "type", type, "money", money, "typeName", mark,
                "mark", order == null ? mark : J.str(st.skill(J.str(order, "skillId")), "name"),
                "kind", order != null && money < 0 ? "ORDER_PAY" : "", "orderId", order == null ? "" : J.str(order, "showId"),
                "orderNo", order == null ? "" : J.str(order, "orderNo"), "otherId", order == null ? "" : J.str(order, "playerUserId"),
                "createTime", System.currentTimeMillis()));
    }

    private static final List<String> ORDER_STATES = java.util.Arrays.asList("PENDING_PAYMENT", "WAITING_LIST", "TO_BE_SERVED", "IN_SERVICE", "COMPLETED", "REFUNDED", "CANCEL");

    /** A bill as the app reads it: type = what it was for (ORDER_PAY, GIFT_BUY, *_RECHARGE), sign apart, the order's state now. */
    private static JsonObject billView(State st, JsonObject b) {
        JsonObject v = b.deepCopy();
        String kind = J.str(b, "kind"), wallet = J.str(b, "type");
        v.addProperty("type", kind.equals("GIFT") ? "GIFT_BUY" : kind.equals("RECHARGE") ? (wallet.equals("JEWEL") ? "JEWEL_RECHARGE" : "CURRENCY_RECHARGE")
                : kind.isEmpty() ? wallet : kind);
        v.addProperty("id", J.str(b, "showId"));
        v.addProperty("moneyType", J.num(b, "money") < 0 ? "-" : "+");
        v.addProperty("money", Math.abs(J.num(b, "money")));
        v.addProperty("currency", Math.abs(J.num(b, "money")));
        v.addProperty("integral", Math.abs(J.num(b, "money")));
        v.addProperty("payType", 0);
        if (J.str(b, "orderId").isEmpty()) v.remove("orderId");
        JsonObject o = st.orders.get(J.str(b, "orderId"));
        if (o != null) {
            v.addProperty("orderState", ORDER_STATES.indexOf(J.str(o, "state")));
            v.addProperty("skillName", J.str(st.skill(J.str(o, "skillId")), "name"));
        }
        return v;
    }

    private static void refund(State st, JsonObject o) {
        JsonObject w = st.wallet(J.str(o, "userId"));
        w.addProperty("currency", J.num(w, "currency") + J.num(o, "orderMoney"));
        o.addProperty("refundMoney", J.num(o, "orderMoney"));
        bill(st, J.str(o, "userId"), "FICTITIOUS", J.num(o, "orderMoney"), "订单退款", o);
    }

    private static double godPrice(State st, JsonObject god, JsonObject skill) {
        for (JsonObject us : J.objs(god.get("skillSettings"))) if (J.str(us, "skillId").equals(J.str(skill, "showId"))) return J.num(us, "money");
        return J.num(skill, "money");
    }

    private static JsonObject order(State st, String id) {
        JsonObject o = st.orders.get(id);
        if (o == null) throw new LocalServer.ApiError(1, "订单不存在");
        expire(o);
        return o;
    }

    /** The order in the field, which must belong to the caller as field (userId or playerUserId). */
    private static JsonObject mine(State st, LocalServer.Req r, String field) {
        JsonObject o = order(st, r.s("orderId"));
        if (!J.str(o, field).equals(r.myId())) throw new LocalServer.ApiError(1, "无权操作该订单");
        return o;
    }

    private static JsonObject set(State st, JsonObject o, String state, String timeField) {
        o.addProperty("state", state);
        o.addProperty(timeField, System.currentTimeMillis());
        return order(st, o);
    }

    /** The platform's share of an order's money (data platformRate); the god gets the rest. */
    private static double fee(State st, JsonObject o) {
        double rate = st.data.has("platformRate") ? st.data.get("platformRate").getAsDouble() : 0;
        return Math.round(J.num(o, "orderMoney") * rate * 100) / 100.0;
    }

    /** An order as OrderBean: names and pictures of both sides and the skill, the platform's and the god's shares; refunded, it gives back what was paid. */
    static JsonObject order(State st, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("invalidTime", invalidTime(o));
        double fee = fee(st, o);
        v.addProperty("platformMoney", fee);
        v.addProperty("playerMoney", J.num(o, "orderMoney") - fee);
        if (!o.has("refundMoney")) v.addProperty("refundMoney", J.num(o, "orderMoney"));
        JsonObject u = st.user(J.str(o, "userId")), g = st.user(J.str(o, "playerUserId")), k = st.skill(J.str(o, "skillId"));
        v.addProperty("userNickName", J.str(u, "nickName"));
        v.addProperty("avatar", J.str(u, "avatar"));
        v.addProperty("userImCode", J.str(u, "imCode"));
        v.addProperty("playNickName", J.str(g, "nickName"));
        v.addProperty("playerAvatar", J.str(g, "avatar"));
        v.addProperty("playImCode", J.str(g, "imCode"));
        v.addProperty("skillName", J.str(k, "name"));
        v.addProperty("skillIcon", J.str(k, "iconUrl"));
        return v;
    }

    private static JsonObject intro(State st, JsonObject o, String viewer) {
        JsonObject g = st.needUser(J.str(o, "playerUserId"));
        JsonObject k = st.skill(J.str(o, "skillId"));
        if (k == null) throw new LocalServer.ApiError(1, "技能不存在");
        JsonObject skill = k.deepCopy();
        skill.addProperty("money", godPrice(st, g, k));
        skill.addProperty("skillName", J.str(k, "name"));
        for (String f : new String[]{"agreeInScopeStart", "agreeInScopeEnd", "agreeInScopeWeek"}) skill.addProperty(f, J.str(orderSet(g), f));
        JsonObject user = st.view(g, viewer);
        JsonObject last = null;
        for (JsonObject e : st.log("evaluate")) if (J.str(e, "playerUserId").equals(J.str(g, "userId")) && J.str(e, "skillId").equals(J.str(k, "showId"))) last = e;
        if (last != null) {
            last = last.deepCopy();
            last.addProperty("userNickName", J.str(st.user(J.str(last, "userId")), "nickName"));
            last.addProperty("avatar", J.str(st.user(J.str(last, "userId")), "avatar"));
        }
        return J.obj("followersState", J.str(user, "followersState"), "userInfoVo", user, "skillVo", skill, "newEvaluateVo", last, "attributeVos", new JsonArray());
    }

    private static JsonArray godSkills(State st, JsonObject u) {
        JsonArray out = new JsonArray();
        for (String id : J.list(u.get("skillArray"))) {
            JsonObject k = st.skill(id);
            if (k == null) continue;
            out.add(J.obj("showId", id, "skillId", id, "skillName", J.str(k, "name"), "iconUrl", J.str(k, "iconUrl"), "skillIcon", J.str(k, "iconUrl"),
                    "userId", J.str(u, "userId"), "money", godPrice(st, u, k), "chargingType", J.str(k, "chargingType"),
                    "autograph", J.str(u, "autograph"), "orderTotal", (int) J.num(u, "orderTotal"), "totalScore", J.num(u, "totalScore"),
                    "robOrderState", J.str(skillSet(u, id), "robOrderState"), "agreeOrderState", J.str(skillSet(u, id), "agreeOrderState"),
                    "state", J.str(skillSet(u, id), "state"), "subjectState", out.size() == 0 ? "YES" : "NO"));
        }
        return out;
    }

    private static JsonArray options(State st, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject o : J.objs(st.list("rechargeSet"))) if (J.str(o, "type").equals(type)) out.add(o);
        return out;
    }

    private static JsonObject rates(State st) {
        JsonElement e = st.data.get("rechargeRates");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : J.obj("ordinaryRate", 1, "exchangeRate", 1);
    }
}
