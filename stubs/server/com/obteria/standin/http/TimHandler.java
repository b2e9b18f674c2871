/*
 * Stand-in for the TIM user-action service (url_tim_useraction = http://127.0.0.1/tim/userAction):
 * the "at" parameter picks the action; replies are {"result":"1",…} or {"result":"0","msg":…}.
 * Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.util.Map;

/** at=4 login (TimSystemApi.login), at=12 address-book areas (legacy fetchAreaList). */
public class TimHandler {

    public static final String PATH = "/tim/userAction";

    private final Store store;

    public TimHandler(Store store) {
        this.store = store;
    }

    public void register(ApiServer api) {
        api.route(PATH, new Endpoint() {
            @Override
            public Reply handle(Request req) {
                String at = req.param("at", "");
                if ("4".equals(at)) {
                    return login(req);
                } else if ("12".equals(at)) {
                    return areas(req);
                }
                return fail("不支持的操作 at=" + at);
            }
        });
    }

    static Reply fail(String msg) {
        return Reply.json(Json.obj("result", "0", "msg", msg));
    }

    /**
     * u (account as typed: user name or mobile), p (password as typed) → {"result":"1","ut",
     * "isjump":"0","jumpurl":""} with a new token for the first account that the password
     * opens, or {"result":"0","msg":…} (the app shows msg).
     */
    Reply login(Request req) {
        String u = req.param("u");
        String p = req.param("p");
        if (u == null || u.length() == 0 || p == null || p.length() == 0) {
            return fail("请输入帐号和密码");
        }
        java.util.List<UserRec> accounts = store.accountsFor(u);
        if (accounts.isEmpty()) {
            return fail("帐号不存在");
        }
        for (UserRec a : accounts) {
            if (p.equals(a.password)) {
                String ut = store.newUt(a);
                return Reply.json(Json.obj("result", "1", "ut", ut, "isjump", "0", "jumpurl", ""));
            }
        }
        return fail("用户名或密码错误");
    }

    /**
     * ut, ac (area code; "-1" = the token user's own unit) → {"result":"1","data":[{code:name},…]}:
     * the sub-areas and schools directly under it (AreaListParser).
     */
    Reply areas(Request req) {
        UserRec user = store.userForUt(req.param("ut"));
        if (user == null) {
            return fail("登录已失效，请重新登录");
        }
        String code = req.param("ac", "-1");
        if ("-1".equals(code)) {
            code = user.school_id;
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> e : store.unitsUnder(code).entrySet()) {
            data.add(Json.obj(e.getKey(), e.getValue()));
        }
        return Reply.json(Json.obj("result", "1", "data", data));
    }
}
