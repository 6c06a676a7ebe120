// Stand-in for the app's backend: the main screen's paths (the message centre's unread counts) and what the
// backend pushes to the main screen through the IM service (a grab order offered to gods, a frozen account).
package com.gartemex.siyu.server;

import com.google.gson.JsonObject;
import com.netease.nimlib.standin.NimServer;

public final class MainRoutes {
    /** The IM session the global notices come in (the app's ShowDialogType.COMPREHENSIVE). */
    public static final String NOTICE_SESSION = "COMPREHENSIVE";

    private MainRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        // Unread counts and newest entries: interaction (BLOG) and ORDER app messages (log "appMsg": userId is the
        // receiver, lookState ALREADY_READING once read), SYSTEM and NOTICE notices (operator data, read log "noticeRead").
        s.route("GET", "user/userNotice/appMsg/count", r -> {
            String me = r.myId();
            JsonObject out = new JsonObject();
            count(out, "blogNum", "newBlogMsgVo", st, me, "BLOG");
            count(out, "orderNum", "newOrderMsgVo", st, me, "ORDER");
            count(out, "newsNum", "systemNoticeVo", st, me, "SYSTEM");
            count(out, "noticeNum", "newNoticeVo", st, me, "NOTICE");
            return out;
        });
    }

    private static void count(JsonObject out, String numKey, String newestKey, State st, String me, String type) {
        int unread = 0;
        JsonObject newest = null;
        boolean notice = type.equals("SYSTEM") || type.equals("NOTICE");
        for (JsonObject m : notice ? J.objs(st.list("notices")) : st.log("appMsg")) {
            if (!J.str(m, "type").equals(type) || (notice ? m.has("userId") : true) && !J.str(m, "userId").equals(me)) continue;
            boolean read = notice ? noticeRead(st, me, J.str(m, "showId")) : J.str(m, "lookState").equals("ALREADY_READING");
            if (!read) unread++;
            if (newest == null || J.num(m, "createTime") >= J.num(newest, "createTime")) newest = m;
        }
        out.addProperty(numKey, unread);
        if (newest != null) out.add(newestKey, newest);
    }

    private static boolean noticeRead(State st, String userId, String id) {
        for (JsonObject x : st.log("noticeRead")) if (J.str(x, "userId").equals(userId) && J.str(x, "id").equals(id)) return true;
        return false;
    }

    /**
     * Offers an order that has no god yet (state WAITING_LIST) to the gods online who have its skill: a global
     * notice tagged ORDERTAG; the god who grabs it takes it with PUT play/order/accept. Returns how many got it.
     */
    public static int offerToGods(State st, String orderId) {
        synchronized (st) {
            JsonObject o = st.orders.get(orderId);
            if (o == null || !J.str(o, "playerUserId").isEmpty() || !J.str(o, "state").equals("WAITING_LIST")) return 0;
            JsonObject skill = st.skill(J.str(o, "skillId"));
            JsonObject notice = J.obj("tag", "ORDERTAG", "showId", orderId, "orderId", orderId, "serviceItemId", J.str(o, "skillId"),
                    "skillName", J.str(skill, "name"), "sex", J.str(st.user(J.str(o, "userId")), "gender"),
                    "money", J.str(o, "orderMoney"), "chargingType", J.str(o, "chargingType"), "buyNumber", (int) J.num(o, "buyNumber"));
            int sent = 0;
            for (JsonObject u : st.users.values()) {
                if (J.str(u, "userId").equals(J.str(o, "userId")) || !J.list(u.get("skillArray")).contains(J.str(o, "skillId"))) continue;
                if (NimServer.sendCustomNotification(NOTICE_SESSION, J.str(u, "imCode"), notice.toString())) sent++;
            }
            return sent;
        }
    }

    /** The operator freezes an account: it can no longer log in (code 4), and its client is told ACCOUNT_FROZEN. */
    public static void freeze(State st, String userId) {
        synchronized (st) {
            JsonObject u = st.needUser(userId);
            u.addProperty("state", "PROHIBIT");
            NimServer.sendCustomNotification(NOTICE_SESSION, J.str(u, "imCode"), J.obj("code", "ACCOUNT_FROZEN").toString());
        }
    }
}
