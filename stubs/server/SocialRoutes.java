// Stand-in for the app's backend: posts (dynamics), comments, likes, gifts sent to users or posts,
// rankings and collections (favourites) of the local server.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        s.route("POST", "blog/blogInfo", r -> {
            JsonObject me = r.me();
            JsonArray files = r.p.has("fileBos") && r.p.get("fileBos").isJsonArray() ? r.p.getAsJsonArray("fileBos") : new JsonArray();
            if (!r.has("content") && files.size() == 0) throw new LocalServer.ApiError(1, "请输入内容");
            for (JsonElement w : st.list("bannedWords")) if (r.s("content").contains(w.getAsString())) throw new LocalServer.ApiError(1, "内容含有敏感词");
            String id = st.nextId();
            List<String> urls = new ArrayList<>();
            for (JsonObject f : J.objs(files)) urls.add(J.str(f, "resourcesUrl"));
            JsonObject p = J.obj("id", id, "userId", J.str(me, "userId"), "content", r.s("content"),
                    "type", r.has("type") ? r.s("type") : "ORDINARY", "showAddressState", r.s("showAddressState"),
                    "address", r.s("showAddressState").equals("NO") ? "" : r.s("address"), "storeLat", r.d("storeLat", 0), "storeLon", r.d("storeLon", 0),
                    "skillId", r.s("skillId"), "files", files, "resourcesUrl", String.join(",", urls), "createTime", System.currentTimeMillis());
            st.posts.put(id, p);
            return post(st, p, J.str(me, "userId"));
        });
        // The feed (HomeDynamicViewModel): FOCUS = people I follow, NEAR = by distance, else newest.
        s.route("POST", "blog/blogInfo/playWithBlogAll", r -> {
            JsonObject me = r.meOrNull();
            String myId = me == null ? null : J.str(me, "userId"), type = r.s("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.posts.values()) {
                if (type.equals("FOCUS") && (myId == null || !st.follows(myId).contains(J.str(p, "userId")))) continue;
                if (type.equals("RECOMMEND_SUPER") && !isGod(st, J.str(p, "userId"))) continue;
                if (type.equals("VIDEO") && !J.str(p, "type").equals("VIDEO")) continue;
                out.add(0, p);
            }
            if (type.equals("NEAR") && me != null) {
                double la = J.num(me, "latitude"), lo = J.num(me, "longitude");
                out.sort((a, b) -> Double.compare(d2(a, la, lo), d2(b, la, lo)));
            }
            return posts(st, r, out, myId);
        });
        s.route("POST", "blog/blogInfo/userAll", r -> {
            JsonObject me = r.meOrNull();
            String who = r.has("blogUserId") ? r.s("blogUserId") : J.str(me, "userId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.posts.values()) if (J.str(p, "userId").equals(who)) out.add(0, p);
            return posts(st, r, out, me == null ? null : J.str(me, "userId"));
        });
        s.route("POST", "blog/blogInfo/nextVideo", r -> {
            JsonObject me = r.meOrNull();
            List<String> seen = J.list(r.el("ids"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : st.posts.values()) if (J.str(p, "type").equals("VIDEO") && !seen.contains(J.str(p, "id"))) out.add(0, p);
            return posts(st, r, out, me == null ? null : J.str(me, "userId"));
        });
        s.route("POST", "blog/blogInfo/detail", r -> {
            JsonObject me = r.meOrNull();
            String myId = me == null ? null : J.str(me, "userId");
            JsonObject p = needPost(st, r.s("id"));
            p.addProperty("viewNum", (long) J.num(p, "viewNum") + 1);
            JsonObject d = J.obj("detailVo", post(st, p, myId), "id", J.str(p, "id"), "viewNum", String.valueOf((long) J.num(p, "viewNum")),
                    "isVideo", J.str(p, "type").equals("VIDEO") ? "YES" : "NO");
            d.add("commentVos", comments(st, J.str(p, "id"), "", myId));
            JsonArray give = new JsonArray();
            for (String like : st.likes) if (like.endsWith(":" + J.str(p, "id")) && st.user(like.split(":")[0]) != null) give.add(st.view(st.user(like.split(":")[0]), myId));
            d.add("giveVos", give);
            JsonArray rewards = new JsonArray(), rewardUsers = new JsonArray();
            for (JsonObject g : st.log("gift")) if (J.str(g, "parentId").equals(J.str(p, "id"))) {
                rewards.add(g);
                JsonObject u = st.user(J.str(g, "userId"));
                if (u != null && !rewardUsers.contains(st.view(u, myId))) rewardUsers.add(st.view(u, myId));
            }
            d.add("giftRewardDetailVos", rewards);
            d.add("giftRewardAvatarVos", rewardUsers);
            return d;
        });
        // DELETE blog/blogInfo/{blogId}/{userId} (the share dialogs).
        s.route("DELETE", "blog/blogInfo/{}/{}", r -> {
            JsonObject p = needPost(st, r.var(0));
            if (!J.str(p, "userId").equals(r.var(1)) || !r.var(1).equals(r.myId())) throw new LocalServer.ApiError(1, "只能删除自己的动态");
            st.posts.remove(r.var(0));
            return J.obj("id", r.var(0));
        });
        s.route("PUT", "blog/blogInfo/comment", r -> {
            JsonObject me = r.me();
            JsonObject p = needPost(st, r.s("blogId"));
            String text = r.need("content", "请输入评论内容");
            JsonObject target = r.has("targetId") ? st.user(r.s("targetId")) : null;
            String id = st.nextId();
            JsonObject c = J.obj("id", id, "blogId", J.str(p, "id"), "userId", J.str(me, "userId"), "content", text,
                    "type", r.has("type") ? r.s("type") : "BLOG", "parentId", r.s("parentId"), "targetId", r.s("targetId"),
                    "targetNickName", target == null ? "" : J.str(target, "nickName"), "address", r.s("address"),
                    "storeLat", r.d("storeLat", 0), "storeLon", r.d("storeLon", 0), "createTime", System.currentTimeMillis());
            st.comments.put(id, c);
            interact(st, p, me, "COMMENT", "评论了你的动态");
            return comment(st, c, J.str(me, "userId"));
        });
        LocalServer.Handler commentList = r -> {
            JsonObject me = r.meOrNull();
            String blog = r.has("blogId") ? r.s("blogId") : r.s("id");
            needPost(st, blog);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : comments(st, blog, "", me == null ? null : J.str(me, "userId"))) list.add(e.getAsJsonObject());
            return r.page(list);
        };
        s.route("POST", "blog/blogInfo/userCommentAll", commentList);
        // The replies under one comment (DynamicCommentListActivity: id = the comment's id), oldest first.
        s.route("POST", "blog/blogInfo/userSendCommentAll", r -> {
            JsonObject me = r.meOrNull();
            JsonObject c = st.comments.get(r.s("id"));
            if (c == null) throw new LocalServer.ApiError(1, "评论不存在");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : comments(st, J.str(c, "blogId"), J.str(c, "id"), me == null ? null : J.str(me, "userId"))) list.add(0, e.getAsJsonObject());
            return r.page(list);
        });
        s.route("POST", "blog/blogInfo/userGiveAll", r -> {
            JsonObject me = r.meOrNull();
            List<JsonObject> out = new ArrayList<>();
            for (String like : st.likes) {
                String[] k = like.split(":");
                if (k[1].equals(r.s("blogId")) && st.user(k[0]) != null) out.add(0, st.view(st.user(k[0]), me == null ? null : J.str(me, "userId")));
            }
            return r.page(out);
        });
        // Like or unlike a post (type BLOG) or a comment/reply (commentId): toggles.
        s.route("PUT", "blog/blogInfo/giveLike", r -> {
            String me = r.myId();
            String target = r.s("type").equals("BLOG") || !r.has("commentId") ? r.s("id") : r.s("commentId");
            if (!st.posts.containsKey(target) && !st.comments.containsKey(target)) throw new LocalServer.ApiError(1, "内容不存在");
            String key = me + ":" + target;
            boolean on = !st.likes.remove(key);
            if (on) st.likes.add(key);
            if (on && st.posts.containsKey(target)) interact(st, st.posts.get(target), r.me(), "GIVE", "赞了你的动态");
            return J.obj("give", on ? "YES" : "NO", "giveNum", likes(st, target));
        });
        // Gifts: the sender pays jewels, the receiver gets the same in gold (income).
        s.route("POST", "chat/giftReceiveLog", r -> {
            JsonObject me = r.me();
            sendGift(st, r, me, r.need("targetId", "请选择送礼对象"));
            return r.has("parentId") && st.posts.containsKey(r.s("parentId")) ? post(st, st.posts.get(r.s("parentId")), J.str(me, "userId")) : st.wallet(J.str(me, "userId"));
        });
        s.route("POST", "chat/giftReceiveLog/batch", r -> {
            JsonObject me = r.me();
            List<String> targets = J.list(r.el("targetIds"));
            if (targets.isEmpty()) throw new LocalServer.ApiError(1, "请选择送礼对象");
            JsonObject gift = gift(st, r.s("giftId"));
            for (String t : targets) st.needUser(t);
            // a backpack gift (luckDrawGift 1) comes out of the backpack, others are paid in jewels
            if (r.i("luckDrawGift", 0) == 1) GiftRoutes.takeFromBag(st, J.str(me, "userId"), J.str(gift, "showId"), Math.max(1, r.i("number", 1)) * targets.size());
            else debit(st, J.str(me, "userId"), J.num(gift, "priceQuota") * Math.max(1, r.i("number", 1)) * targets.size(),
                    J.str(gift, "name") + "x" + Math.max(1, r.i("number", 1)) * targets.size());
            for (String t : targets) sendGift(st, r, me, t, false);
            for (String t : targets) GiftRoutes.toRoom(st, me, gift, t, Math.max(1, r.i("number", 1)), r.s("parentId"));
            return st.wallet(J.str(me, "userId"));
        });
        LocalServer.Handler giftList = r -> {
            String me = r.myId();
            boolean blog = r.path.endsWith("blog");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.log("gift")) {
                if (blog ? !J.str(g, "parentId").equals(r.s("parentId")) : !J.str(g, "targetId").equals(r.has("parentId") ? r.s("parentId") : me)) continue;
                JsonObject v = g.deepCopy();
                JsonObject u = st.user(J.str(g, "userId"));
                if (u != null) {
                    v.addProperty("avatar", J.str(u, "avatar"));
                    v.addProperty("nickName", J.str(u, "nickName"));
                    v.add("userInfoVo", st.view(u, me));
                }
                out.add(0, v);
            }
            return r.page(out);
        };
        s.route("POST", "chat/giftReceiveLog/collection/blog", giftList);
        s.route("POST", "chat/giftReceiveLog/collection/receive", giftList);
        // Rankings from the gifts: fortune = who gave most, like/charm = who received most.
        s.route("POST", "chat/ranking/{}", r -> {
            boolean give = r.var(0).equals("fortune");
            long since = System.currentTimeMillis() - (r.s("type").equals("DAY") ? 86400000L : r.s("type").equals("MONTH") ? 30 * 86400000L : 7 * 86400000L);
            Map<String, Double> sum = new HashMap<>();
            for (JsonObject g : st.log("gift")) {
                if (J.num(g, "createTime") < since) continue;
                if (r.has("roomId") && !J.str(g, "roomId").equals(r.s("roomId"))) continue;
                sum.merge(J.str(g, give ? "userId" : "targetId"), J.num(g, "priceQuota") * J.num(g, "number"), Double::sum);
            }
            List<Map.Entry<String, Double>> es = new ArrayList<>(sum.entrySet());
            es.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Double> e : es) {
                JsonObject u = st.user(e.getKey());
                if (u == null) continue;
                JsonObject v = st.view(u, null);
                v.addProperty("value", e.getValue());
                v.addProperty("number", e.getValue());
                v.addProperty("numberTotal", e.getValue());
                v.addProperty("ranking", out.size() + 1);
                out.add(v);
            }
            return r.page(out);
        });
        // Collections (favourite rooms FM, goods ...).
        s.route("POST", "user/userCollect", r -> {
            String me = r.myId(), type = r.need("type", "参数错误"), id = r.need("targetId", "参数错误");
            if (!ContentRoutes.collected(st, me, type, id)) st.log("collect").add(J.obj("userId", me, "type", type, "targetId", id, "createTime", System.currentTimeMillis()));
            return J.obj("targetId", id, "collectState", "YES");
        });
        s.route("DELETE", "user/userCollect/delete", r -> {
            String me = r.myId(), type = r.s("type"), id = r.s("targetId");
            st.log("collect").removeIf(c -> J.str(c, "userId").equals(me) && J.str(c, "type").equals(type) && J.str(c, "targetId").equals(id));
            return J.obj("targetId", id, "collectState", "NO");
        });
        // App messages (log "appMsg", userId = receiver): interactions on one's posts (BLOG) and orders (ORDER).
        s.route("POST", "user/userNotice/appMsg/collection", r -> {
            String me = r.myId(), type = r.s("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.log("appMsg"))
                if (J.str(m, "userId").equals(me) && (type.isEmpty() || J.str(m, "type").equals(type))) out.add(0, m);
            return r.page(out);
        });
        s.route("PUT", "user/userNotice/look/msg/{}", r -> {
            String me = r.myId();
            for (JsonObject m : st.log("appMsg"))
                if (J.str(m, "showId").equals(r.var(0)) && J.str(m, "userId").equals(me)) {
                    m.addProperty("lookState", "ALREADY_READING");
                    return m;
                }
            throw new LocalServer.ApiError(1, "消息不存在");
        });
        // The chat's god bar: the other side's (IM account) chat shield (屏蔽 of their order settings), main skill, profile and open order with me.
        s.route("POST", "play/userSkill/quickOrder", r -> {
            JsonObject me = r.me(), other = st.userBy("imCode", r.need("playerImCode", "参数错误"));
            if (other == null) throw new LocalServer.ApiError(1, "用户不存在");
            JsonObject out = J.obj("shieldState", J.str(PlayRoutes.orderSet(other), "shieldState"));
            List<String> skills = J.list(other.get("skillArray"));
            JsonObject k = skills.isEmpty() ? null : st.skill(skills.get(0));
            if (k != null && !J.str(other, "userId").equals(J.str(me, "userId"))) {
                JsonObject skill = k.deepCopy();
                for (JsonObject us : J.objs(other.get("skillSettings"))) if (J.str(us, "skillId").equals(J.str(k, "showId"))) skill.add("money", us.get("money"));
                skill.addProperty("skillId", J.str(k, "showId"));
                skill.addProperty("skillName", J.str(k, "name"));
                skill.addProperty("skillIcon", J.str(k, "iconUrl"));
                skill.addProperty("userId", J.str(other, "userId"));
                out.add("skillVo", skill);
                out.add("userInfoVo", st.view(other, J.str(me, "userId")));
            }
            List<JsonObject> open = openOrders(st, J.str(me, "userId"), J.str(other, "userId"));
            if (!open.isEmpty()) out.add("skillOrderVo", PlayRoutes.order(st, open.get(0)));
            return out;
        });
        // Orders still running between the user and the IM account of a chat, as OrderMsgBean.
        s.route("GET", "play/order/waitinglist/{}/{}", r -> {
            JsonObject other = st.userBy("imCode", r.var(1));
            JsonArray out = new JsonArray();
            if (other == null) return out;
            for (JsonObject o : openOrders(st, r.var(0), J.str(other, "userId"))) {
                JsonObject k = st.skill(J.str(o, "skillId"));
                out.add(J.obj("showId", J.str(o, "showId"), "type", "ORDER", "targetId", J.str(o, "showId"), "newsTitle", J.str(k, "name"),
                        "tips", J.str(st.user(J.str(o, "userId")), "nickName") + "的订单", "updateTime", J.num(o, "createTime"), "infoJson", PlayRoutes.order(st, o)));
            }
            return out;
        });
    }

    private static List<JsonObject> openOrders(State st, String a, String b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.orders.values()) {
            String u = J.str(o, "userId"), p = J.str(o, "playerUserId"), state = J.str(o, "state");
            boolean between = u.equals(a) && p.equals(b) || u.equals(b) && p.equals(a);
            if (between && (state.equals("WAITING_LIST") || state.equals("TO_BE_SERVED") || state.equals("IN_SERVICE"))) out.add(0, o);
        }
        return out;
    }

    /** An interaction on a post: an unread BLOG app message for its author (none for one's own posts). */
    public static void interact(State st, JsonObject post, JsonObject from, String msgType, String tips) {
        String owner = J.str(post, "userId");
        if (owner.equals(J.str(from, "userId"))) return;
        long now = System.currentTimeMillis();
        st.log("appMsg").add(J.obj("showId", st.nextId(), "userId", owner, "type", "BLOG", "msgType", msgType, "targetId", J.str(post, "id"),
                "newsTitle", J.str(from, "nickName") + tips, "tips", tips, "lookState", "NOT_READING", "createTime", now, "updateTime", now,
                "infoJson", J.obj("id", J.str(post, "id"), "userId", owner, "type", msgType, "createTime", now,
                        "launchUserInfo", st.view(from, owner), "blogInfoVo", post(st, post, owner))));
    }

    static JsonObject gift(State st, String id) {
        JsonObject g = st.find("gifts", "showId", id);
        if (g == null) throw new LocalServer.ApiError(1, "礼物不存在");
        return g;
    }

    static void debit(State st, String userId, double jewels, String mark) {
        JsonObject w = st.wallet(userId);
        if (J.num(w, "jewel") < jewels) throw new LocalServer.ApiError(1, "钻石余额不足，请先充值");
        w.addProperty("jewel", J.num(w, "jewel") - jewels);
        st.bills.add(J.obj("showId", st.nextId(), "userId", userId, "kind", "GIFT", "type", "JEWEL", "typeName", "送礼", "mark", mark, "money", -jewels, "createTime", System.currentTimeMillis()));
    }

    private static void sendGift(State st, LocalServer.Req r, JsonObject me, String target) {
        sendGift(st, r, me, target, true);
    }

    private static void sendGift(State st, LocalServer.Req r, JsonObject me, String target, boolean pay) {
        st.needUser(target);
        JsonObject g = gift(st, r.s("giftId"));
        int n = Math.max(1, r.i("number", 1));
        double price = J.num(g, "priceQuota") * n;
        if (pay) debit(st, J.str(me, "userId"), price, J.str(g, "name") + "x" + n);
        JsonObject w = st.wallet(target);
        w.addProperty("gold", J.num(w, "gold") + price);
        st.bills.add(J.obj("showId", st.nextId(), "userId", target, "kind", "GIFT_IN", "type", "GOLD", "typeName", "收到礼物",
                "mark", J.str(g, "name") + "x" + n, "money", price, "createTime", System.currentTimeMillis()));
        st.log("gift").add(J.obj("showId", st.nextId(), "giftId", J.str(g, "showId"), "giftName", J.str(g, "name"), "showImg", J.str(g, "showImg"),
                "number", n, "priceQuota", J.num(g, "priceQuota"), "userId", J.str(me, "userId"), "targetId", target,
                "parentId", r.s("parentId"), "roomId", r.s("roomId"), "type", r.s("type"), "createTime", System.currentTimeMillis()));
    }

    private static boolean isGod(State st, String userId) {
        JsonObject u = st.user(userId);
        return u != null && ContentRoutes.gods(st).contains(u);
    }

    private static double d2(JsonObject p, double la, double lo) {
        double a = J.num(p, "storeLat") - la, b = J.num(p, "storeLon") - lo;
        return a * a + b * b;
    }

    private static JsonObject needPost(State st, String id) {
        JsonObject p = st.posts.get(id);
        if (p == null) throw new LocalServer.ApiError(1, "动态不存在或已删除");
        return p;
    }

    private static int likes(State st, String target) {
        int n = 0;
        for (String l : st.likes) if (l.endsWith(":" + target)) n++;
        return n;
    }

    private static JsonArray posts(State st, LocalServer.Req r, List<JsonObject> list, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.page(list)) out.add(post(st, e.getAsJsonObject(), viewer));
        return out;
    }

    /** A post as DynamicBean: author fields, counters and the viewer's like/follow state. */
    static JsonObject post(State st, JsonObject p, String viewer) {
        JsonObject v = p.deepCopy();
        String id = J.str(p, "id");
        JsonObject u = st.user(J.str(p, "userId"));
        if (u != null) {
            v.addProperty("userAvatar", J.str(u, "avatar"));
            v.addProperty("userNickName", J.str(u, "nickName"));
            v.addProperty("userCode", J.str(u, "userCode"));
            v.addProperty("sex", J.str(u, "gender"));
            v.add("birthday", u.get("birthday"));
            v.addProperty("decorateAvatarUrl", J.str(u, "decorateAvatarUrl"));
            v.addProperty("greatGod", isGod(st, J.str(u, "userId")) ? 1 : 0);
        }
        JsonObject skill = st.skill(J.str(p, "skillId"));
        if (skill != null) {
            v.addProperty("skillName", J.str(skill, "name"));
            v.add("money", skill.get("money"));
            v.add("chargingType", skill.get("chargingType"));
        }
        int comments = 0;
        for (JsonObject c : st.comments.values()) if (J.str(c, "blogId").equals(id)) comments++;
        int rewards = 0;
        double rewardSum = 0;
        for (JsonObject g : st.log("gift")) if (J.str(g, "parentId").equals(id)) {
            rewards++;
            rewardSum += J.num(g, "priceQuota") * J.num(g, "number");
        }
        v.addProperty("discussNum", comments);
        v.addProperty("giveNum", likes(st, id));
        v.addProperty("give", viewer != null && st.likes.contains(viewer + ":" + id) ? "YES" : "NO");
        v.addProperty("focus", viewer != null && st.follows(viewer).contains(J.str(p, "userId")) ? "YES" : "NO");
        v.addProperty("rewardNum", rewards);
        v.addProperty("giveRewardNum", (int) rewardSum);
        return v;
    }

    private static JsonObject comment(State st, JsonObject c, String viewer) {
        JsonObject v = c.deepCopy();
        JsonObject u = st.user(J.str(c, "userId"));
        v.addProperty("userAvatar", J.str(u, "avatar"));
        v.addProperty("userNickName", J.str(u, "nickName"));
        v.addProperty("giveNum", likes(st, J.str(c, "id")));
        v.addProperty("give", viewer != null && st.likes.contains(viewer + ":" + J.str(c, "id")) ? "YES" : "NO");
        v.add("secondVos", comments(st, J.str(c, "blogId"), J.str(c, "id"), viewer));
        return v;
    }

    /** Comments of a post whose parentId is parent ("" = top level), newest first. */
    private static JsonArray comments(State st, String blog, String parent, String viewer) {
        JsonArray out = new JsonArray();
        List<JsonObject> all = new ArrayList<>(st.comments.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i);
            if (J.str(c, "blogId").equals(blog) && J.str(c, "parentId").equals(parent)) out.add(comment(st, c, viewer));
        }
        return out;
    }
}
