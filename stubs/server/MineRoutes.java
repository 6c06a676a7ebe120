// Stand-in for the app's backend: the mine-area paths of the local server (the dark room of banned users,
// the real-person verification tokens and results, the youth-mode appeal).
package com.gartemex.siyu.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MineRoutes {
    private MineRoutes() {
    }

    static void register(LocalServer s) {
        State st = s.state();
        // The dark room: the bans an operator entered (data "darkRoom"), newest first, with the banned user's names.
        s.route("GET", "user/userSet/darkRoom", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : J.objs(st.list("darkRoom"))) {
                JsonObject u = st.userBy("phone", J.str(d, "phone"));
                if (u == null) continue;
                out.add(0, J.obj("fid", d.get("fid"), "userId", J.str(u, "userId"), "userCode", J.str(u, "userCode"),
                        "displayId", J.str(u, "displayId"), "nickName", J.str(u, "nickName"), "createTime", d.get("createTime")));
            }
            return r.page(out);
        });
        s.route("GET", "user/userSet/getDarkDetailed", r -> {
            JsonObject d = st.find("darkRoom", "fid", r.need("darkId", "参数错误"));
            JsonObject u = d == null ? null : st.userBy("phone", J.str(d, "phone"));
            if (u == null) throw new LocalServer.ApiError(1, "记录不存在");
            return J.obj("userCode", J.str(u, "userCode"), "displayId", J.str(u, "displayId"), "day", d.get("day"), "reason", J.str(d, "reason"));
        });
        // Real-person verification: the server asks the verification service for a token; the service (a stand-in here)
        // passes nobody, so a result asked for is "not passed".
        s.route("POST", "user/userIdApply/getBizToken", r -> {
            JsonObject u = r.me();
            r.need("familyName", "请输入姓名");
            r.need("idCardNo", "请输入身份证号");
            String bizId = st.nextId();
            st.log("bizTokens").add(J.obj("bizId", bizId, "userId", J.str(u, "userId"), "familyName", r.s("familyName"),
                    "idCardNo", r.s("idCardNo"), "passed", false));
            return J.obj("requestId", st.token(), "verifyToken", st.token(), "bizId", bizId);
        });
        s.route("POST", "user/userIdApply/getBizResult", r -> {
            JsonObject u = r.me();
            for (JsonObject b : st.log("bizTokens")) {
                if (!J.str(b, "bizId").equals(r.s("bizId")) || !J.str(b, "userId").equals(J.str(u, "userId"))) continue;
                if (!J.yes(b, "passed")) throw new LocalServer.ApiError(1, "认证未通过");
                u.addProperty("familyName", J.str(b, "familyName"));
                u.addProperty("idCardNo", J.str(b, "idCardNo"));
                u.addProperty("identityApplyState", "2");
                return J.obj("bizId", r.s("bizId"), "identityApplyState", 2);
            }
            throw new LocalServer.ApiError(1, "认证记录不存在");
        });
        // Youth-mode appeal: the real name and ID number must match the ones the account was verified with.
        s.route("POST", "user/user/teenVerification", r -> {
            JsonObject u = r.me();
            String name = r.need("userName", "请输入姓名"), id = r.need("idCard", "请输入身份证号");
            if (J.str(u, "idCardNo").isEmpty()) throw new LocalServer.ApiError(1, "该账号未实名认证");
            if (!name.equals(J.str(u, "familyName")) || !id.equalsIgnoreCase(J.str(u, "idCardNo")))
                throw new LocalServer.ApiError(1, "姓名或身份证号与实名信息不一致");
            return J.obj("userId", J.str(u, "userId"));
        });
    }
}
