// Stand-in for the app's backend: account paths of the local server (sms codes, the login ways,
// registration, binding, passwords, profile, position, follows, blocks, visits, IM account, settings).
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        s.route("GET", "user/smsCode/getCode", r -> {
            String phone = phone(r);
            st.newCode(phone, r.s("codeType"));
            return J.obj("phone", phone, "codeType", r.s("codeType"));
        });
        s.route("GET", "user/smsCode/validateSmsCode", r -> {
            st.checkCode(phone(r), r.s("verifyCode"), false);
            return J.obj("phone", r.s("phone"), "valid", true);
        });
        s.route("POST", "user/user/loginBySms", r -> {
            String phone = phone(r);
            st.checkCode(phone, r.need("smsCode", "请输入验证码"), true);
            JsonObject u = st.userBy("phone", phone);
            return u == null ? J.obj("isRegister", false, "phone", phone) : loginOk(st, r, u);
        });
        s.route("POST", "user/user/loginByPwd", r -> {
            String phone = phone(r);
            JsonObject u = st.userBy("phone", phone);
            if (u == null) return J.obj("isRegister", false, "phone", phone);
            String pwd = st.passwords.get(J.str(u, "userId"));
            if (pwd == null) throw new LocalServer.ApiError(1, "该账号未设置密码，请使用验证码登录");
            if (!pwd.equalsIgnoreCase(r.s("password"))) throw new LocalServer.ApiError(1, "密码错误");
            return loginOk(st, r, u);
        });
        s.route("POST", "user/user/loginByQq", r -> third(st, r, "qqUnionid", r.need("qqUnionId", "QQ授权失败")));
        s.route("POST", "user/user/loginByWeiChat", r -> third(st, r, "wxUnionid", r.need("wxUnionId", "微信授权失败")));
        s.route("GET", "user/user/checkPhone", r -> setStatus(st, st.userBy("phone", phone(r)), r.s("phone")));
        s.route("GET", "user/user/getSetStatus", r -> setStatus(st, r.me(), null));
        s.route("GET", "user/user/checkNickName", r -> {
            checkNick(st, r.need("nickName", "请输入昵称"), r.meOrNull());
            return J.obj("nickName", r.s("nickName"));
        });
        s.route("POST", "user/user/loginAndRegist", r -> {
            String phone = phone(r);
            Long ok = st.verifiedPhones.get(phone);
            if (ok == null || System.currentTimeMillis() - ok > 30 * 60 * 1000L) throw new LocalServer.ApiError(1, "请先验证手机号");
            String qq = r.s("qqUnionid"), wx = r.s("wxUnionid");
            JsonObject u = st.userBy("phone", phone);
            if (u != null) {
                if (qq.isEmpty() && wx.isEmpty()) throw new LocalServer.ApiError(1, "该手机号已注册");
            } else {
                String nick = r.need("nickName", "请输入昵称");
                checkNick(st, nick, null);
                u = st.newUser(phone);
                u.addProperty("nickName", nick);
                u.addProperty("avatar", r.s("avatar"));
                u.addProperty("birthday", (long) r.d("birthday", 0));
                u.addProperty("gender", r.has("gender") ? r.s("gender") : "MALE");
                u.addProperty("registerChannel", r.s("registerChannel"));
            }
            if (!qq.isEmpty()) bind(st, u, "qq", qq, r.has("qqNickName") ? r.s("qqNickName") : r.s("nickName"));
            if (!wx.isEmpty()) bind(st, u, "wx", wx, r.has("wxNickName") ? r.s("wxNickName") : r.s("nickName"));
            return loginOk(st, r, u);
        });
        s.route("PUT", "user/user/bindWaChatOrQq", r -> {
            JsonObject u = st.needUser(r.need("userId", "请先登录"));
            bind(st, u, r.s("bindType").equals("2") ? "qq" : "wx", r.need("unionId", "授权失败"), r.s("nickName"));
            return J.obj("userId", J.str(u, "userId"));
        });
        s.route("PUT", "user/user/removeWaChatOrQq", r -> {
            JsonObject u = r.me();
            String k = r.s("removeType").equals("2") ? "qq" : "wx";
            u.remove(k + "Unionid");
            u.remove(k + "NickName");
            return J.obj("userId", J.str(u, "userId"));
        });
        s.route("POST", "user/user/updatePwdBySms", r -> {
            String phone = phone(r);
            JsonObject u = st.userBy("phone", phone);
            if (u == null) throw new LocalServer.ApiError(1, "该手机号未注册");
            String pwd = r.need("password", "请输入密码");
            st.checkCode(phone, r.need("smsCode", "请输入验证码"), true);
            st.passwords.put(J.str(u, "userId"), pwd);
            return J.obj("userId", J.str(u, "userId"));
        });
        s.route("PUT", "user/user/traderPassword/{}", r -> {
            JsonObject u = st.needUser(r.var(0));
            st.passwords.put(J.str(u, "userId"), r.need("password", "请输入密码"));
            return J.obj("userId", J.str(u, "userId"));
        });
        s.route("GET", "user/user/checkOldPhone", r -> {
            JsonObject u = r.me();
            String phone = r.has("phone") ? r.s("phone") : J.str(u, "phone");
            if (!phone.equals(J.str(u, "phone"))) throw new LocalServer.ApiError(1, "手机号与当前绑定的不一致");
            st.checkCode(phone, r.need("smsCode", "请输入验证码"), true);
            return J.obj("phone", phone);
        });
        s.route("PUT", "user/user/updatePhone", r -> {
            JsonObject u = r.me();
            String phone = phone(r);
            JsonObject other = st.userBy("phone", phone);
            if (other != null && other != u) throw new LocalServer.ApiError(1, "该手机号已被其他账号绑定");
            st.checkCode(phone, r.need("smsCode", "请输入验证码"), true);
            u.addProperty("phone", phone);
            return J.obj("phone", phone);
        });
        s.route("GET", "user/user/applyLogout", r -> {
            JsonObject u = r.me();
            String id = J.str(u, "userId");
            boolean openOrders = false;
            for (JsonObject o : st.orders.values())
                if ((J.str(o, "userId").equals(id) || J.str(o, "playerUserId").equals(id)) && !PlayRoutes.closed(o)) openOrders = true;
            JsonObject w = st.wallet(id);
            boolean rich = J.num(w, "jewel") > 0 || J.num(w, "currency") > 0 || J.num(w, "gold") > 0;
            return J.obj("loginOut", "1", "seal", J.str(u, "state").equals("PROHIBIT") ? "0" : "1", "wealthy", rich ? "0" : "1",
                    "unFinishOrder", openOrders ? "0" : "1", "unFinishShop", "1");
        });
        s.route("GET", "user/user/unsubscribe", r -> {
            JsonObject u = r.me();
            String id = J.str(u, "userId");
            st.checkCode(J.str(u, "phone"), r.need("smsCode", "请输入验证码"), true);
            st.users.remove(id);
            st.passwords.remove(id);
            st.tokens.values().removeAll(Collections.singleton(id));
            st.following.remove(id);
            for (java.util.Set<String> f : st.following.values()) f.remove(id);
            return J.obj("userId", id, "userCode", J.str(u, "userCode"), "avatar", J.str(u, "avatar"), "userName", J.str(u, "nickName"));
        });
        s.route("GET", "user/user/firstRecharge", r -> {
            boolean first = true;
            for (JsonObject b : st.bills) if (J.str(b, "userId").equals(r.myId()) && J.str(b, "kind").equals("RECHARGE")) first = false;
            return J.obj("isFirst", first, "firstRecharge", first ? "YES" : "NO");
        });
        // IM account of a user: account = the user's imCode, with a token kept per account.
        s.route("GET", "chat/yunXin/info", r -> {
            JsonArray out = new JsonArray();
            for (String acc : J.list(r.el("accIds"))) {
                JsonObject u = st.userBy("imCode", acc);
                if (u == null) u = st.user(acc);
                if (u == null) continue;
                out.add(J.obj("accId", J.str(u, "imCode"), "account", J.str(u, "imCode"), "userId", J.str(u, "userId"),
                        "nickName", J.str(u, "nickName"), "name", J.str(u, "nickName"), "avatar", J.str(u, "avatar"),
                        "gender", J.str(u, "gender"), "userCode", J.str(u, "userCode")));
            }
            return out;
        });
        s.route("GET", "chat/yunXin/{}", r -> {
            r.meOrNull();
            JsonObject u = st.needUser(r.var(0));
            String acc = J.str(u, "imCode");
            String t = st.imTokens.computeIfAbsent(acc, k -> st.token());
            // the IM service (stubs/nim) learns the account and its token, as the IM cloud would from the backend
            com.netease.nimlib.standin.NimServer.registerAccount(acc, t, J.str(u, "nickName"), J.str(u, "avatar"));
            return J.obj("accId", acc, "imToken", t, "userId", J.str(u, "userId"));
        });
        // Profile.
        s.route("GET", "user/userInfo/data/{}", r -> {
            JsonObject me = r.meOrNull();
            return st.view(st.needUser(r.var(0)), me == null ? r.var(0) : J.str(me, "userId"));
        });
        s.route("GET", "user/userInfo/info", r -> {
            JsonObject me = r.meOrNull();
            String myId = me == null ? null : J.str(me, "userId");
            String target = r.has("targetId") ? r.s("targetId") : myId;
            JsonObject u = st.needUser(target);
            if (myId != null && !myId.equals(target)) {
                st.visits.removeIf(v -> J.str(v, "userId").equals(myId) && J.str(v, "targetId").equals(target));
                st.visits.add(0, J.obj("userId", myId, "targetId", target, "time", System.currentTimeMillis()));
            }
            return st.view(u, myId);
        });
        s.route("PUT", "user/userInfo", r -> {
            JsonObject u = r.me();
            for (String k : new String[]{"autograph", "occupation", "birthday", "constellation", "school", "hometown", "interest"})
                if (r.p.has(k)) u.add(k, r.p.get(k).isJsonArray() ? new com.google.gson.JsonPrimitive(String.join(",", J.list(r.p.get(k)))) : r.p.get(k));
            return st.view(u, J.str(u, "userId"));
        });
        s.route("POST", "user/userInfoApply", r -> {
            JsonObject u = r.me();
            String type = r.s("type"), url = r.s("resourcesUrl");
            switch (type) {
                case "NICKNAME":
                    checkNick(st, r.need("nickName", "请输入昵称"), u);
                    u.addProperty("nickName", r.s("nickName"));
                    break;
                case "AVATAR":
                    u.addProperty("avatar", url);
                    break;
                case "VIDEO":
                    u.addProperty("videoUrl", url);
                    break;
                case "VOICE":
                    u.addProperty("voiceUrl", url);
                    u.addProperty("voiceLength", r.i("sourceUrl", r.i("voiceLength", 0)));
                    break;
                default:
                    break;
            }
            if (!url.isEmpty()) {
                JsonObject f = J.obj("showId", st.nextId(), "type", type, "resourcesUrl", url, "sourceUrl", r.s("sourceUrl"), "state", "PASS");
                media(u).add(f);
                if (type.equals("IMAGE")) imgs(u).add(url);
                return f;
            }
            return J.obj("nickName", J.str(u, "nickName"));
        });
        s.route("DELETE", "user/userInfoApply/media/{}/{}", r -> {
            JsonObject u = st.needUser(r.var(0));
            JsonArray list = media(u);
            for (int i = 0; i < list.size(); i++) {
                JsonObject f = list.get(i).getAsJsonObject();
                if (!J.str(f, "showId").equals(r.var(1))) continue;
                list.remove(i);
                String url = J.str(f, "resourcesUrl");
                imgs(u).remove(new com.google.gson.JsonPrimitive(url));
                if (url.equals(J.str(u, "voiceUrl"))) u.addProperty("voiceUrl", "");
                if (url.equals(J.str(u, "videoUrl"))) u.addProperty("videoUrl", "");
                return f;
            }
            throw new LocalServer.ApiError(1, "资料不存在");
        });
        s.route("PUT", "user/userInfo/position", r -> {
            JsonObject u = r.me();
            for (String k : new String[]{"latitude", "longitude", "loginAddress", "loginProvince"}) if (r.has(k)) u.add(k, r.p.get(k));
            return J.obj("userId", J.str(u, "userId"));
        });
        s.route("PUT", "user/userInfo/setFollow", r -> {
            JsonObject u = r.me();
            List<String> ids = J.list(r.el("hotFollow"));
            for (String id : ids) if (st.skill(id) == null) throw new LocalServer.ApiError(1, "技能不存在: " + id);
            u.addProperty("hotFollow", String.join(",", ids));
            LinkedHashSet<String> interest = new LinkedHashSet<>(J.list(u.get("interest")));
            interest.addAll(ids);
            u.addProperty("interest", String.join(",", interest));
            return J.obj("hotFollow", String.join(",", ids));
        });
        // Follows and blocks.
        s.route("POST", "user/userRelation/followUser", r -> {
            String me = r.myId(), other = r.need("followUserId", "参数错误");
            st.needUser(other);
            if (me.equals(other)) throw new LocalServer.ApiError(1, "不能关注自己");
            st.follows(me).add(other);
            return J.obj("followState", "YES", "followUserId", other);
        });
        s.route("PUT", "user/userRelation/cancel", r -> {
            String other = r.need("followUserId", "参数错误");
            st.follows(r.myId()).remove(other);
            return J.obj("followState", "NO", "followUserId", other);
        });
        s.route("POST", "user/userRelation/setRelation", r -> {
            String me = r.myId(), other = r.need("targetId", "参数错误");
            st.needUser(other);
            java.util.Set<String> b = st.blocked.computeIfAbsent(me, k -> new LinkedHashSet<>());
            if (r.s("operationType").equals("CANCEL")) b.remove(other);
            else b.add(other);
            return J.obj("targetId", other, "blockState", b.contains(other) ? "YES" : "NO");
        });
        s.route("POST", "user/userRelation/collection/follow", r -> {
            String me = r.myId(), type = r.s("relationType"), word = r.s("word");
            List<String> ids;
            if (type.equals("FOLLOWERS_STATE")) ids = st.fans(me);
            else if (type.equals("BLOCK_STATE")) ids = new ArrayList<>(st.blocked.getOrDefault(me, new LinkedHashSet<>()));
            else if (type.equals("FOLLOW_STATE")) ids = new ArrayList<>(st.follows(me));
            else {
                LinkedHashSet<String> all = new LinkedHashSet<>(st.follows(me));
                all.addAll(st.fans(me));
                ids = new ArrayList<>(all);
                if (!word.isEmpty()) ids = new ArrayList<>(st.users.keySet());
            }
            List<JsonObject> out = new ArrayList<>();
            for (String id : ids) {
                JsonObject u = st.user(id);
                if (u == null || id.equals(me) && !type.isEmpty()) continue;
                if (!word.isEmpty() && !J.str(u, "nickName").contains(word) && !J.str(u, "userCode").equals(word) && !id.equals(word)) continue;
                out.add(st.view(u, me));
            }
            JsonObject res = J.obj("followNumber", st.follows(me).size(), "followersNumber", st.fans(me).size());
            res.add("relationData", r.page(out));
            return res;
        });
        // Visits ("foot"): FOOTPRINT = whom I visited, VISITOR = who visited me.
        s.route("POST", "user/userFoot/collection", r -> {
            String me = r.myId();
            boolean visitors = r.s("type").equals("VISITOR");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : st.visits) {
                if (!J.str(v, visitors ? "targetId" : "userId").equals(me)) continue;
                JsonObject u = st.user(J.str(v, visitors ? "userId" : "targetId"));
                if (u == null) continue;
                JsonObject view = st.view(u, me);
                view.add("updateTime", v.get("time"));
                out.add(view);
            }
            return r.page(out);
        });
        s.route("DELETE", "user/userFoot/cleanUp", r -> {
            String me = r.myId();
            st.visits.removeIf(v -> J.str(v, "userId").equals(me));
            return J.obj("userId", me);
        });
        // Per-user settings (message tips, invisibility...): whatever the app puts, it reads back.
        s.route("GET", "user/userSet/{}", r -> userSet(st, st.needUser(r.var(0))));
        s.route("PUT", "user/userSet", r -> {
            JsonObject set = userSet(st, r.me());
            for (Map.Entry<String, JsonElement> e : r.p.entrySet()) if (!e.getKey().equals("userId") && !e.getKey().equals("token")) set.add(e.getKey(), e.getValue());
            return set;
        });
        LocalServer.Handler keep = r -> {
            String kind = r.path.replaceAll("^/+", "");
            JsonObject o = r.p.deepCopy();
            o.addProperty("showId", st.nextId());
            o.addProperty("createTime", System.currentTimeMillis());
            o.addProperty("userId", r.myId());
            st.log(kind).add(o);
            return o;
        };
        s.route("POST", "user/userFeedback", keep);
        s.route("POST", "user/userReport", r -> {
            r.need("content", "请选择举报原因");
            if (r.s("type").equals("USER") && r.s("blockState").equals("YES"))
                st.blocked.computeIfAbsent(r.myId(), k -> new LinkedHashSet<>()).add(st.needUser(r.s("targetId")).get("userId").getAsString());
            return keep.handle(r);
        });
        s.route("POST", "user/userIdApply", r -> {
            JsonObject u = r.me();
            r.need("familyName", "请输入姓名");
            r.need("idCardNo", "请输入身份证号");
            u.addProperty("identityApplyState", "1");
            u.addProperty("familyName", r.s("familyName"));
            u.addProperty("idCardNo", r.s("idCardNo"));
            return keep.handle(r);
        });
    }

    private static JsonObject loginOk(State st, LocalServer.Req r, JsonObject u) {
        if (J.str(u, "state").equals("PROHIBIT")) throw new LocalServer.ApiError(4, "账号已被冻结");
        if (r.has("registrationId")) u.addProperty("registrationId", r.s("registrationId"));
        for (String k : new String[]{"loginAddress", "longitude", "latitude"}) if (r.has(k)) u.add(k, r.p.get(k));
        u.addProperty("imState", "ON_LINE");
        return st.login(u);
    }

    private static Object third(State st, LocalServer.Req r, String field, String unionId) {
        JsonObject u = st.userBy(field, unionId);
        return u == null ? J.obj("isRegister", false) : loginOk(st, r, u);
    }

    private static void bind(State st, JsonObject u, String kind, String unionId, String nick) {
        JsonObject other = st.userBy(kind + "Unionid", unionId);
        if (other != null && other != u) throw new LocalServer.ApiError(1, "该" + (kind.equals("qq") ? "QQ" : "微信") + "已绑定其他账号");
        if (!J.str(u, kind + "Unionid").isEmpty() && !J.str(u, kind + "Unionid").equals(unionId))
            throw new LocalServer.ApiError(1, "该手机号已绑定" + (kind.equals("qq") ? "QQ" : "微信"));
        u.addProperty(kind + "Unionid", unionId);
        u.addProperty(kind + "NickName", nick);
    }

    private static JsonObject setStatus(State st, JsonObject u, String phone) {
        if (u == null) return J.obj("bindPhone", false, "phone", phone, "isBindQq", false, "isBindWaChat", false, "isSetPwd", false);
        return J.obj("bindPhone", true, "userId", J.str(u, "userId"), "phone", J.str(u, "phone"),
                "isBindQq", !J.str(u, "qqUnionid").isEmpty(), "isBindWaChat", !J.str(u, "wxUnionid").isEmpty(),
                "qqNickName", J.str(u, "qqNickName"), "wxNickName", J.str(u, "wxNickName"),
                "isSetPwd", st.passwords.containsKey(J.str(u, "userId")), "identityApplyState", J.str(u, "identityApplyState"));
    }

    private static void checkNick(State st, String nick, JsonObject me) {
        if (nick.trim().isEmpty()) throw new LocalServer.ApiError(1, "请输入昵称");
        if (nick.length() > 16) throw new LocalServer.ApiError(1, "昵称过长");
        for (JsonElement w : st.list("bannedWords")) if (nick.contains(w.getAsString())) throw new LocalServer.ApiError(1, "昵称含有敏感词");
        JsonObject other = st.userBy("nickName", nick.trim());
        if (other != null && other != me) throw new LocalServer.ApiError(1, "昵称已存在");
    }

    private static String phone(LocalServer.Req r) {
        String p = r.need("phone", "请输入手机号");
        if (!p.matches("1\\d{10}")) throw new LocalServer.ApiError(1, "手机号格式不正确");
        return p;
    }

    private static JsonArray media(JsonObject u) {
        if (!u.has("infoFileApplyList")) u.add("infoFileApplyList", new JsonArray());
        return u.getAsJsonArray("infoFileApplyList");
    }

    private static JsonArray imgs(JsonObject u) {
        if (!u.has("imgUrlList")) u.add("imgUrlList", new JsonArray());
        return u.getAsJsonArray("imgUrlList");
    }

    private static JsonObject userSet(State st, JsonObject u) {
        List<JsonObject> sets = st.log("userSet");
        for (JsonObject o : sets) if (J.str(o, "userId").equals(J.str(u, "userId"))) return o;
        // the app reads "ON"/"OFF"; invisibility needs a VIP grade and a title grade of 3 (shown in the privacy page)
        boolean vip = J.num(u, "vipGrade") >= 3 && J.num(u, "titleGrade") >= 3;
        JsonObject o = J.obj("userId", J.str(u, "userId"), "voiceTips", "ON", "shockTips", "ON", "chatRoomShow", "ON",
                "invisibleType", "SHOW", "footprintState", "OFF", "imState", "OFF", "vipGrade", "3", "titleGrade", "3",
                "vipJurisdiction", vip ? "ON" : "OFF");
        sets.add(o);
        return o;
    }
}
