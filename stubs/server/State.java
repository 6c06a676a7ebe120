// Stand-in for the app's backend: the in-memory state of the local server (users, sms codes, logins,
// follows, visits, rooms, posts, orders, wallets...). Public so tests can read and set it.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {
    /** A code sent to a phone: the code, the codeType the app asked for, when it was made. */
    public static final class Sms {
        public final String code;
        public final String type;
        public final long time;

        Sms(String code, String type, long time) {
            this.code = code;
            this.type = type;
            this.time = time;
        }
    }

    public static final long SMS_TTL_MS = 10 * 60 * 1000L;

    final LocalServer server;
    JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private long seq = 10000;

    /** userId -> user, in the shape of the app's UserBean (plus phone-linked login fields). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** userId -> md5 of the password, as the app sends it. */
    public final Map<String, String> passwords = new HashMap<>();
    /** phone -> the last code sent. */
    public final Map<String, Sms> sms = new HashMap<>();
    /** phone -> time it was last proven by an sms code (allows loginAndRegist for that phone). */
    public final Map<String, Long> verifiedPhones = new HashMap<>();
    /** login token -> userId. */
    public final Map<String, String> tokens = new HashMap<>();
    /** IM account (user's imCode) -> IM token, given by chat/yunXin/{userId}. */
    public final Map<String, String> imTokens = new HashMap<>();
    /** userId -> ids the user follows; userId -> ids the user blocked. */
    public final Map<String, Set<String>> following = new HashMap<>();
    public final Map<String, Set<String>> blocked = new HashMap<>();
    /** Profile visits: {userId (visitor), targetId, time}. */
    public final List<JsonObject> visits = new ArrayList<>();
    /** Rooms by showId (seeded from data "rooms", then changed by the app). */
    public final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** Posts (dynamics) and their comments by id; likes as "userId:targetId". */
    public final Map<String, JsonObject> posts = new LinkedHashMap<>();
    public final Map<String, JsonObject> comments = new LinkedHashMap<>();
    public final Set<String> likes = new LinkedHashSet<>();
    /** Play orders by orderId; uploaded files by name (name -> {type, bytes}). */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final Map<String, Object[]> files = new HashMap<>();
    /** userId -> wallet {gold, jewel, integral, currency ...}; money records. */
    public final Map<String, JsonObject> wallets = new HashMap<>();
    public final List<JsonObject> bills = new ArrayList<>();
    /** Recharges asked by user/pay/initiatePay, by payId; WAITING until confirmPayment. */
    public final Map<String, JsonObject> payments = new LinkedHashMap<>();
    /** Other things users leave (feedback, reports, collects, settings...), by kind. */
    public final Map<String, List<JsonObject>> logs = new HashMap<>();

    State(LocalServer server, JsonObject data) {
        this.server = server;
        setData(data);
    }

    void setData(JsonObject d) {
        data = d;
        full(d);
        for (JsonObject seed : J.objs(d.get("users"))) {
            if (!J.str(seed, "phone").isEmpty() && userBy("phone", J.str(seed, "phone")) != null) continue;
            JsonObject u = newUser(J.str(seed, "phone"));
            String pwd = J.str(seed, "password");
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) if (!e.getKey().equals("password") && !e.getKey().equals("userId")) u.add(e.getKey(), e.getValue().deepCopy());
            if (!J.list(u.get("skillArray")).isEmpty()) u.addProperty("gameApplyState", "YES"); // a god has skills
            if (!pwd.isEmpty()) passwords.put(J.str(u, "userId"), J.md5(pwd));
            if (seed.has("wallet")) wallet(J.str(u, "userId")).add("jewel", seed.get("wallet"));
            // the IM cloud knows the account's profile from the start (as the backend tells it at sign-up)
            com.netease.nimlib.standin.NimServer.updateUserInfo(J.str(u, "imCode"), J.str(u, "nickName"), J.str(u, "avatar"), null);
        }
        for (JsonObject r : J.objs(d.get("rooms"))) {
            JsonObject room = r.deepCopy();
            if (!room.has("showId")) room.addProperty("showId", nextId());
            String host = J.str(room, "hostPhone");
            JsonObject hu = host.isEmpty() ? null : userBy("phone", host);
            if (hu != null) {
                room.addProperty("hostUserId", J.str(hu, "userId"));
                room.addProperty("hostName", J.str(hu, "nickName"));
                hu.addProperty("roomId", J.str(room, "showId"));
            }
            if (!room.has("imCode")) room.addProperty("imCode", "room" + J.str(room, "showId"));
            if (!room.has("createTime")) room.addProperty("createTime", System.currentTimeMillis());
            rooms.putIfAbsent(J.str(room, "showId"), room);
        }
    }

    /** The operator's files (values "files/...") are served by this server: they become its full addresses. */
    private JsonElement full(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(full(x.getValue()));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, full(e.getAsJsonArray().get(i)));
        return e.isJsonPrimitive() && e.getAsString().startsWith("files/") ? new com.google.gson.JsonPrimitive(server.baseUrl() + e.getAsString()) : e;
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** The code last sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    public synchronized String newCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new Sms(code, type, System.currentTimeMillis()));
        return code;
    }

    /** Checks and (when use) spends the code; a wrong or old code -> code 1 with a message. */
    synchronized void checkCode(String phone, String code, boolean use) {
        Sms s = sms.get(phone);
        if (s == null || code == null || !s.code.equals(code.trim())) throw new LocalServer.ApiError(1, "验证码错误");
        if (System.currentTimeMillis() - s.time > SMS_TTL_MS) throw new LocalServer.ApiError(1, "验证码已过期，请重新获取");
        verifiedPhones.put(phone, System.currentTimeMillis());
        if (use) sms.remove(phone);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    public JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (value.equals(J.str(u, field))) return u;
        return null;
    }

    JsonObject needUser(String id) {
        JsonObject u = user(id);
        if (u == null) throw new LocalServer.ApiError(1, "用户不存在");
        return u;
    }

    JsonObject newUser(String phone) {
        String id = nextId();
        JsonObject u = J.obj("userId", id, "userCode", String.valueOf(100000 + Long.parseLong(id) - 10000),
                "phone", phone, "nickName", "", "avatar", "", "gender", "MALE", "birthday", 0, "autograph", "",
                "imCode", "sy" + id, "imState", "OFF_LINE", "state", "NORMAL", "gameApplyState", "NO",
                "identityApplyState", "0", "hometown", "", "occupation", "", "school", "", "interest", "",
                "loginAddress", "", "createTime", System.currentTimeMillis());
        u.addProperty("displayId", J.str(u, "userCode"));
        users.put(id, u);
        return u;
    }

    /** What the login paths answer: saveLoginInfo reads userId and token. */
    JsonObject login(JsonObject u) {
        String t = token();
        String id = J.str(u, "userId");
        tokens.put(t, id);
        return J.obj("isRegister", true, "userId", id, "token", t, "imCode", J.str(u, "imCode"), "phone", J.str(u, "phone"),
                "nickName", J.str(u, "nickName"), "avatar", J.str(u, "avatar"), "gender", J.str(u, "gender"));
    }

    Set<String> follows(String id) {
        return following.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    List<String> fans(String id) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : following.entrySet()) if (e.getValue().contains(id)) out.add(e.getKey());
        return out;
    }

    /** A user as another user (viewerId, may be null) sees it: counts, follow states, skills. */
    public JsonObject view(JsonObject u, String viewerId) {
        JsonObject v = u.deepCopy();
        String id = J.str(u, "userId");
        if (!id.equals(viewerId)) for (String k : new String[]{"phone", "idCardNo", "familyName", "qqUnionid", "wxUnionid", "registrationId", "hotFollow"}) v.remove(k);
        v.addProperty("followNumber", follows(id).size());
        v.addProperty("followersNumber", fans(id).size());
        boolean iFollow = viewerId != null && follows(viewerId).contains(id);
        boolean followsMe = viewerId != null && follows(id).contains(viewerId);
        // as the app reads them (follow lists, profiles, cards): followersState = I follow them, followState = they follow me
        v.addProperty("followState", followsMe ? "YES" : "NO");
        v.addProperty("followersState", iFollow ? "YES" : "NO");
        v.addProperty("blockState", viewerId != null && blocked.getOrDefault(viewerId, new LinkedHashSet<>()).contains(id) ? "YES" : "NO");
        int foot = 0, arrive = 0;
        for (JsonObject x : visits) {
            if (J.str(x, "userId").equals(id)) foot++;
            if (J.str(x, "targetId").equals(id)) arrive++;
        }
        v.addProperty("footNumber", String.valueOf(foot));
        v.addProperty("arriveNumber", String.valueOf(arrive));
        JsonArray skills = new JsonArray();
        for (String sid : J.list(u.get("skillArray"))) {
            JsonObject s = skill(sid);
            if (s != null) skills.add(s);
        }
        v.add("skillVos", skills);
        v.addProperty("openSkillNumber", String.valueOf(skills.size()));
        if (skills.size() > 0 && !v.has("mainSkill")) v.addProperty("mainSkill", J.str(skills.get(0).getAsJsonObject(), "name"));
        JsonArray names = new JsonArray();
        for (String iid : J.list(u.get("interest"))) {
            JsonObject s = skill(iid);
            names.add(s == null ? iid : J.str(s, "name"));
        }
        v.add("interestNames", names);
        return v;
    }

    JsonArray views(Iterable<JsonObject> us, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject u : us) a.add(view(u, viewerId));
        return a;
    }

    /** An array of the operator data (empty when absent). */
    public JsonArray list(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public JsonObject find(String key, String field, String value) {
        for (JsonObject o : J.objs(list(key))) if (J.str(o, field).equals(value)) return o;
        return null;
    }

    JsonObject skill(String id) {
        JsonObject s = find("skills", "showId", id);
        return s != null ? s : find("skills", "skillId", id);
    }

    public JsonObject wallet(String userId) {
        return wallets.computeIfAbsent(userId, k -> J.obj("userId", k, "gold", 0, "jewel", 0, "integral", 0,
                "integralTotal", 0, "currency", 0, "currencyProfit", 0, "boxFragment", 0));
    }

    /** Marks a waiting recharge paid (as a pay callback would) and credits the wallet. */
    public synchronized JsonObject confirmPayment(String payId) {
        JsonObject p = payments.get(payId);
        if (p == null || !J.str(p, "state").equals("WAITING")) return p;
        p.addProperty("state", "PAID");
        boolean jewel = J.str(p, "orderType").contains("JEWEL");
        JsonObject w = wallet(J.str(p, "userId"));
        String field = jewel ? "jewel" : "currency";
        w.addProperty(field, J.num(w, field) + J.num(p, "orderMoney"));
        bills.add(J.obj("showId", nextId(), "userId", J.str(p, "userId"), "kind", "RECHARGE", "type", jewel ? "JEWEL" : "FICTITIOUS",
                "money", J.num(p, "orderMoney"), "payType", J.str(p, "payType"), "typeName", "充值", "mark", jewel ? "钻石" : "思遇币", "createTime", System.currentTimeMillis()));
        return p;
    }

    public List<JsonObject> log(String kind) {
        return logs.computeIfAbsent(kind, k -> new ArrayList<>());
    }
}
