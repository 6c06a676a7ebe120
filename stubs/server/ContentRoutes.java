// Stand-in for the app's backend: paths answered from the operator data file (app settings, banners,
// app versions, skills, gifts, schools, system texts, H5 pages), plus file upload/download, home page
// and the room list.
package com.gartemex.siyu.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        s.route("GET", "user/appSet/collection/all", r -> st.list("appSet"));
        s.route("GET", "user/banner/collection/all", r -> banners(st, r.s("typeEnum")));
        s.route("GET", "user/user/banner/collection", r -> banners(st, r.s("typeEnum")));
        s.route("GET", "user/banner/{}", r -> {
            JsonObject b = st.find("banners", "showId", r.var(0));
            if (b == null) throw new LocalServer.ApiError(1, "广告不存在");
            return b;
        });
        // App version check: the newest version for os (default android) above the version sent, or null.
        LocalServer.Handler version = r -> {
            String os = r.has("os") ? r.s("os") : "android";
            JsonObject best = null;
            for (JsonObject v : J.objs(st.list("appVersions"))) {
                if (!J.str(v, "os").isEmpty() && !J.str(v, "os").equalsIgnoreCase(os)) continue;
                if (best == null || cmp(J.str(v, "version"), J.str(best, "version")) > 0) best = v;
            }
            if (best == null || r.has("version") && cmp(J.str(best, "version"), r.s("version")) <= 0) return null;
            return best;
        };
        s.route("GET", "user/appVersion/newest", version);
        s.route("GET", "user/appVersion/collection/all", r -> st.list("appVersions"));
        s.route("GET", "user/userGradeTitle/collection/all", r -> st.list("gradeTitles"));
        s.route("GET", "user/sys/areaAll", r -> st.list("areas"));
        s.route("GET", "user/sysUniversity/collection/all", r -> st.list("schools"));
        s.route("GET", "user/appHelpCenter/collection/all", r -> st.list("helpCenter"));
        s.route("GET", "user/appHelpCenter/{}", r -> st.find("helpCenter", "showId", r.var(0)));
        s.route("POST", "user/sys/body/{}", r -> sysText(st, r.var(0)));
        s.route("GET", "user/sys/body/{}", r -> sysText(st, r.var(0)));
        s.route("GET", "user/sys/html", r -> {
            JsonElement page = st.data.has("html") ? st.data.getAsJsonObject("html").get(r.s("id")) : null;
            String html = page == null ? "<html><body>" + r.s("id") + "</body></html>" : page.getAsString();
            return new LocalServer.Raw("text/html", html.getBytes(StandardCharsets.UTF_8));
        });
        // The image/text moderation service: a made-up token, then a check against the banned words (pictures: ImageCensor).
        s.route("GET", "user/sys/baidu/auth", r -> J.obj("accessToken", st.token(), "expiresIn", 2592000));
        // This stub judges text only by a substring match against the operator's bannedWords, and
        // it only ever answers conclusionType 1 (compliant) or 2 (not compliant); empty text is
        // always compliant. The Baidu text censor it stands in for judges with its own models as
        // well as custom word lists, and it can also answer 3 (suspected) or 4 (review failed).
        LocalServer.Handler censor = r -> {
            String text = r.s("text");
            for (JsonElement w : st.list("bannedWords"))
                if (!text.isEmpty() && text.contains(w.getAsString()))
                    return raw(J.obj("conclusion", "不合规", "conclusionType", 2));
            return raw(J.obj("conclusion", "合规", "conclusionType", 1));
        };
        s.route("POST", "rest/2.0/solution/v1/img_censor/v2/user_defined", r -> raw(ImageCensor.check(st, r)));
        s.route("POST", "rest/2.0/solution/v1/text_censor/v2/user_defined", censor);
        // Uploads: any multipart file is kept and its URL answered (also as data.url for JSON readers).
        LocalServer.Handler upload = r -> {
            if (r.files.isEmpty()) throw new LocalServer.ApiError(1, "请选择文件");
            List<String> urls = new ArrayList<>();
            for (Object[] f : r.files.values()) {
                String name = st.nextId() + ext((String) f[0]);
                st.files.put(name, new Object[]{type(name), f[1]});
                urls.add(s.baseUrl() + "files/" + name);
            }
            return urls.size() == 1 ? new com.google.gson.JsonPrimitive(urls.get(0)) : J.arr(urls);
        };
        s.route("POST", "file/upload", upload);
        s.route("POST", "uploadFile", upload);
        // an uploaded file, else one of the operator's (the files/ folder beside the data file: gift effects, pictures)
        s.route("GET", "files/{}", r -> {
            Object[] f = st.files.get(r.var(0));
            java.io.File op = new java.io.File(new java.io.File(System.getProperty(LocalServer.DATA_PROPERTY, "stubs/server/data.json")).getAbsoluteFile().getParentFile(), "files/" + r.var(0));
            if (f == null && op.isFile()) f = new Object[]{type(r.var(0)), java.nio.file.Files.readAllBytes(op.toPath())};
            if (f == null) throw new LocalServer.ApiError(404, "文件不存在");
            return new LocalServer.Raw((String) f[0], (byte[]) f[1]);
        });
        // Skills (games) are operator data; hotState YES marks the hot ones.
        s.route("GET", "play/skill/collection/hot", r -> hotSkills(st));
        s.route("GET", "play/skill/collection/all", r -> st.list("skills"));
        s.route("GET", "play/skill/collection/more", r -> st.list("skills"));
        s.route("POST", "play/skill/collection", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : J.objs(st.list("skills"))) if (!r.has("type") || J.str(k, "type").equals(r.s("type"))) out.add(PlayRoutes.applied(st, r.meOrNull(), k));
            return r.page(out);
        });
        s.route("GET", "play/skill/{}", r -> {
            JsonObject k = st.skill(r.var(0));
            if (k == null) throw new LocalServer.ApiError(1, "技能不存在");
            return k;
        });
        s.route("POST", "play/skillGradeSet/collection", r -> {
            JsonObject k = st.skill(r.s("skillId"));
            JsonArray out = new JsonArray(); // the grade's name (dictKey) is read as gradeValue
            if (k != null) for (JsonObject g : J.objs(k.get("gradeSetVos"))) out.add(J.put(g.deepCopy(), "gradeValue", J.str(g, "dictKey")));
            return out;
        });
        s.route("POST", "chat/gift/collection", r -> r.page(J.objs(st.list("gifts"))));
        s.route("GET", "user/userSuperPlayer/collection/hot", r -> {
            List<JsonObject> gods = gods(st);
            gods.sort((a, b) -> st.fans(J.str(b, "userId")).size() - st.fans(J.str(a, "userId")).size());
            JsonObject me = r.meOrNull();
            JsonArray out = st.views(gods, me == null ? null : J.str(me, "userId"));
            // its one caller (RegisterRecommendGodsActivity) reads followState as "I follow them"
            for (JsonElement v : out) v.getAsJsonObject().add("followState", v.getAsJsonObject().get("followersState"));
            return out;
        });
        s.route("GET", "play/home", r -> J.obj("bannerListVos", banners(st, "HOME"), "skillShowListVo", hotSkills(st)));
        s.route("GET", "play/home/nearby/god", r -> {
            JsonObject me = r.meOrNull();
            double lat = me == null ? 0 : J.num(me, "latitude"), lon = me == null ? 0 : J.num(me, "longitude");
            List<JsonObject> gods = gods(st);
            if (me != null) gods.remove(me);
            gods.sort((a, b) -> Double.compare(dist(lat, lon, a), dist(lat, lon, b)));
            JsonArray out = new JsonArray();
            for (JsonObject g : gods) {
                JsonObject v = st.view(g, null);
                String room = J.str(g, "roomId");
                out.add(J.obj("userId", J.str(g, "userId"), "userCode", J.str(g, "userCode"), "nickName", J.str(g, "nickName"),
                        "avatar", J.str(g, "avatar"), "skillName", J.str(v, "mainSkill"),
                        "inChatRoom", !room.isEmpty() && st.rooms.containsKey(room) ? 1 : 0));
            }
            return out;
        });
        // Official notices (operator data) with each user's read state.
        s.route("POST", "user/userNotice/collection", r -> {
            String me = r.myId();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : J.objs(st.list("notices"))) {
                if (r.has("type") && n.has("type") && !J.str(n, "type").equals(r.s("type"))) continue;
                JsonObject v = n.deepCopy();
                v.addProperty("lookState", read(st, me, J.str(n, "showId")) ? "ALREADY_READING" : "NOT_READING");
                out.add(v);
            }
            return r.page(out);
        });
        s.route("PUT", "user/userNotice/look/{}", r -> {
            JsonObject n = st.find("notices", "showId", r.var(0));
            if (n == null) throw new LocalServer.ApiError(1, "公告不存在");
            String me = r.myId();
            if (!read(st, me, r.var(0))) st.log("noticeRead").add(J.obj("userId", me, "id", r.var(0)));
            return n;
        });
        s.route("PUT", "user/userNotice/look/allMsg", r -> {
            String me = r.myId();
            for (JsonObject n : J.objs(st.list("notices"))) if (!read(st, me, J.str(n, "showId"))) st.log("noticeRead").add(J.obj("userId", me, "id", J.str(n, "showId")));
            for (JsonObject m : st.log("appMsg")) if (J.str(m, "userId").equals(me)) m.addProperty("lookState", "ALREADY_READING");
            return J.obj("userId", me);
        });
        s.route("POST", "play/home/search", r -> {
            String w = r.need("word", "请输入关键字");
            JsonArray skills = new JsonArray();
            for (JsonObject k : J.objs(st.list("skills"))) if (J.str(k, "name").contains(w)) skills.add(k);
            List<JsonObject> users = new ArrayList<>();
            JsonObject me = r.meOrNull();
            for (JsonObject u : st.users.values())
                if (J.str(u, "nickName").contains(w) || J.str(u, "userCode").equals(w)) users.add(st.view(u, me == null ? null : J.str(me, "userId")));
            return J.obj("skillShowListVos", skills, "searchUserShowVo", r.page(users));
        });
        // Finding gods of one skill: the filter options of the skill, then the gods who opened it, filtered and sorted.
        s.route("POST", "play/home/selection/skill/{}", r -> {
            JsonObject k = st.skill(r.var(0));
            if (k == null) throw new LocalServer.ApiError(1, "技能不存在");
            JsonArray grades = new JsonArray();
            for (JsonObject g : J.objs(k.get("gradeSetVos"))) grades.add(J.obj("showId", J.str(g, "showId"), "skillId", J.str(k, "showId"), "gradeValue", J.str(g, "dictKey")));
            JsonObject o = J.obj("gradeSetVos", grades, "moneyOptions", st.list("moneyOptions"));
            o.add("attributeVos", k.has("attributeVos") ? k.get("attributeVos") : new JsonArray());
            return o;
        });
        s.route("POST", "play/home/selection/skill/data", r -> r.page(godsOf(st, r, r.need("skillId", "请选择技能"))));
        // The old quick order: the gods of a skill (or of every skill of a type).
        s.route("POST", "play/home/selection", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : J.objs(st.list("skills")))
                if (r.has("skillId") ? J.str(k, "showId").equals(r.s("skillId")) : J.str(k, "type").equals(r.s("type"))) out.addAll(godsOf(st, r, J.str(k, "showId")));
            return J.obj("infoVos", r.page(out));
        });
        s.route("POST", "chat/fmRoom/collection", r -> {
            JsonObject me = r.meOrNull();
            String type = r.s("type"), word = r.s("word");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject room : st.rooms.values()) {
                if (!word.isEmpty() && !J.str(room, "name").contains(word) && !J.str(room, "showId").equals(word)) continue;
                boolean ok;
                switch (type) {
                    case "COLLECTION":
                        ok = me != null && collected(st, J.str(me, "userId"), "FM", J.str(room, "showId"));
                        break;
                    case "RECOMMEND":
                        ok = J.yes(room, "recommend") || !room.has("recommend");
                        break;
                    case "HOT":
                    case "":
                        ok = true;
                        break;
                    default:
                        ok = J.str(room, "type").equals(type);
                }
                if (ok) out.add(room);
            }
            if (type.equals("HOT")) out.sort((a, b) -> (int) (J.num(b, "peopleNumber") - J.num(a, "peopleNumber")));
            JsonArray page = new JsonArray();
            for (JsonElement e : r.page(out)) page.add(RoomRoutes.strip(e.getAsJsonObject()));
            return page;
        });
    }

    private static boolean read(State st, String userId, String id) {
        for (JsonObject x : st.log("noticeRead")) if (J.str(x, "userId").equals(userId) && J.str(x, "id").equals(id)) return true;
        return false;
    }

    static boolean collected(State st, String userId, String type, String targetId) {
        for (JsonObject c : st.log("collect"))
            if (J.str(c, "userId").equals(userId) && J.str(c, "type").equals(type) && J.str(c, "targetId").equals(targetId)) return true;
        return false;
    }

    static List<JsonObject> gods(State st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : st.users.values())
            if (J.yes(u, "superPlayer") || !J.list(u.get("skillArray")).isEmpty()) out.add(u);
        return out;
    }

    /** The gods who opened skill [skillId], as the god lists show them (price of the skill), after the filters the app sent. */
    static List<JsonObject> godsOf(State st, LocalServer.Req r, String skillId) {
        JsonObject skill = st.skill(skillId);
        JsonObject me = r.meOrNull();
        List<String> grades = J.list(r.el("skillGradeIds"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : gods(st)) {
            if (skill == null || !J.list(g.get("skillArray")).contains(J.str(skill, "showId"))) continue;
            String grade = "";
            double price = J.num(skill, "money");
            for (JsonObject us : J.objs(g.get("skillSettings")))
                if (J.str(us, "skillId").equals(J.str(skill, "showId"))) {
                    price = J.num(us, "money");
                    grade = J.str(us, "gradeId");
                }
            if (r.has("gender") && !J.str(g, "gender").equals(r.s("gender"))) continue;
            if (r.has("imState") && !J.str(g, "imState").equals(r.s("imState"))) continue;
            if (r.has("city") && !J.str(g, "loginAddress").contains(r.s("city"))) continue;
            if (!grades.isEmpty() && !grades.contains(grade)) continue;
            if (r.has("minMoney") && price < r.d("minMoney", 0)) continue;
            if (r.has("maxMoney") && price > r.d("maxMoney", 0)) continue;
            JsonObject v = st.view(g, me == null ? null : J.str(me, "userId"));
            v.addProperty("money", price);
            v.addProperty("chargingType", J.str(skill, "chargingType"));
            v.addProperty("skillId", J.str(skill, "showId"));
            out.add(v);
        }
        String by = r.s("skillOrderByType");
        if (by.equals("NEW_PLAY")) out.sort((a, b) -> Double.compare(J.num(b, "createTime"), J.num(a, "createTime")));
        else if (by.equals("SCORE_MAX")) out.sort((a, b) -> Double.compare(J.num(b, "totalScore"), J.num(a, "totalScore")));
        if (r.has("orderByType")) out.sort((a, b) -> (r.s("orderByType").equals("DESC") ? -1 : 1) * Double.compare(J.num(a, "money"), J.num(b, "money")));
        return out;
    }

    private static double dist(double lat, double lon, JsonObject u) {
        double a = J.num(u, "latitude") - lat, b = J.num(u, "longitude") - lon;
        return a * a + b * b;
    }

    private static JsonArray hotSkills(State st) {
        JsonArray out = new JsonArray();
        for (JsonObject k : J.objs(st.list("skills"))) if (J.yes(k, "hotState")) out.add(k);
        return out;
    }

    private static JsonArray banners(State st, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject b : J.objs(st.list("banners")))
            if (type.isEmpty() || J.str(b, "typeEnum").equals(type)) out.add(b);
        return out;
    }

    private static Object sysText(State st, String id) {
        JsonObject texts = st.data.has("sysBody") ? st.data.getAsJsonObject("sysBody") : new JsonObject();
        if (!texts.has(id)) throw new LocalServer.ApiError(1, "未配置");
        return texts.get(id);
    }

    private static LocalServer.Raw raw(JsonObject o) {
        return new LocalServer.Raw("application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Compares dotted versions numerically ("1.10.0" > "1.9"). */
    static int cmp(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static long num(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    private static String ext(String name) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT);
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".aac") || name.endsWith(".mp3") || name.endsWith(".m4a")) return "audio/mpeg";
        return "application/octet-stream";
    }
}
