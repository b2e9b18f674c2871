/*
 * Stand-in for the school server's profile changes (url_modify_profile, url_set_header, the TIM
 * user actions at=5 user info, at=6 job list, at=9 real name / job), logout (url_logout) and the
 * function introduction (settings_function_introduce and its page). Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileHandler {

    private final Store store;
    private ApiServer api;
    private final Map<String, byte[]> headers = new LinkedHashMap<String, byte[]>();

    public ProfileHandler(Store store) {
        this.store = store;
        store.onLoad(new Runnable() {
            public void run() {
                synchronized (ProfileHandler.this) {
                    headers.clear();
                }
            }
        });
    }

    /** Register after TimHandler: at=9 is handled here, other actions go on to its endpoint. */
    public void register(final ApiServer api) {
        this.api = api;
        api.route("/user/modifyProfile", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return modifyProfile(req);
            }
        });
        api.route("/user/setHeaderImage", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return setHeader(req);
            }
        });
        api.route("/user/logout", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                UserRec u = Auth.caller(req, store, false);
                store.recordLogout(u, req.require("device_identifier"));
                return Reply.json(Json.status("1", "已退出"));
            }
        });
        final Endpoint tim = api.endpoint(TimHandler.PATH);
        api.route(TimHandler.PATH, new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                String at = req.param("at", "");
                return "9".equals(at) ? userAction(req) : "5".equals(at) ? userInfo(req)
                        : "6".equals(at) ? dictionary(req) : tim.handle(req);
            }
        });
        api.route("/setting/functionIntroduce", new Endpoint() {
            public Reply handle(Request req) {
                return Reply.json(Json.obj("intro_url", INTRO));
            }
        });
        api.route(INTRO + "new.html", new Endpoint() {
            public Reply handle(Request req) {
                return Reply.bytes("text/html; charset=UTF-8", introPage().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Where the function introduction lives (GongNengJieShaoActivity loads intro_url + "new.html"). */
    static final String INTRO = "/setting/intro/";

    private String introPage() {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>功能介绍</title></head><body><h3>功能介绍</h3><ul>");
        for (String f : new String[] {"通知：老师向家长发送通知和作业", "聊天：与老师、家长单聊和群聊", "通讯录：学校、班级的联系人和群组", "设置：个人资料、提醒方式、缓存管理"}) {
            b.append("<li>").append(f).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    /**
     * ut (at=5) → {"result":"1","data":[{"groupname","jobtype","truename"}]}: the token user's
     * branch (none kept here: ""), the key of their post in the job dictionary, their real name.
     */
    Reply userInfo(Request req) {
        UserRec u = store.userForUt(req.param("ut"));
        if (u == null) {
            return TimHandler.fail("登录已失效，请重新登录");
        }
        String jobKey = "";
        for (Map.Entry<String, String> e : store.jobs().entrySet()) {
            if (e.getValue().equals(u.post)) {
                jobKey = e.getKey();
            }
        }
        JsonArray data = new JsonArray();
        synchronized (store) {
            data.add(Json.obj("groupname", "", "jobtype", jobKey, "truename", u.real_name == null ? "" : u.real_name));
        }
        return Reply.json(Json.obj("result", "1", "data", data));
    }

    /** ut, k=job (at=6) → {"result":"1","data":[{key:name},…]}: the job dictionary, one entry per object. */
    Reply dictionary(Request req) {
        if (store.userForUt(req.param("ut")) == null) {
            return TimHandler.fail("登录已失效，请重新登录");
        }
        if (!"job".equals(req.param("k"))) {
            return TimHandler.fail("不支持的字典 k=" + req.param("k"));
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> e : store.jobs().entrySet()) {
            data.add(Json.obj(e.getKey(), e.getValue()));
        }
        return Reply.json(Json.obj("result", "1", "data", data));
    }

    /**
     * Signed: user_name, time, security_sign, device_*, real_name, nick_name, verify_when_follow,
     * sex, sign → {"profile":{own record}} (UserParser) with the stored changes.
     */
    Reply modifyProfile(Request req) throws ApiError {
        UserRec u = Auth.caller(req, store, true);
        String sign = req.param("sign");
        if (sign == null) {
            throw ApiError.missing("sign");
        }
        if (sign.length() > 24) {
            throw new ApiError(ApiError.PARAM, "签名太长");
        }
        synchronized (store) {
            u.sign = sign;
            if (req.has("real_name")) u.real_name = req.param("real_name");
            if (req.param("nick_name") != null) u.nick_name = req.param("nick_name");
            if (req.has("sex")) u.sex = req.param("sex");
            if (req.has("verify_when_follow")) u.verify_when_follow = req.param("verify_when_follow");
        }
        return Reply.json(Json.obj("profile", Json.ownProfile(u, store)));
    }

    /** ut, at=9 with tn (Base64 of the GBK real name) or job (a key of the job dictionary) → {"result":"1"}. */
    Reply userAction(Request req) {
        UserRec u = store.userForUt(req.param("ut"));
        if (u == null) {
            return TimHandler.fail("登录已失效，请重新登录");
        }
        if (req.has("tn")) {
            String name;
            try {
                name = new String(Base64.getDecoder().decode(req.param("tn")), Charset.forName("GBK"));
            } catch (IllegalArgumentException e) {
                return TimHandler.fail("姓名格式错误");
            }
            if (name.trim().length() == 0) {
                return TimHandler.fail("姓名不能为空");
            }
            synchronized (store) {
                u.real_name = name;
            }
        } else if (req.has("job")) {
            String job = store.jobs().get(req.param("job"));
            if (job == null) {
                return TimHandler.fail("职务不存在");
            }
            synchronized (store) {
                u.post = job;
            }
        } else {
            return TimHandler.fail("缺少修改内容");
        }
        return Reply.json(Json.obj("result", "1", "msg", ""));
    }

    /**
     * multipart: user_name, device_*, time, file part "header_image" → {"profile":{own record}}
     * whose header_image_url serves the stored image (GET).
     */
    Reply setHeader(Request req) throws ApiError {
        String type = req.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(ApiError.PARAM, "不是文件上传");
        }
        String boundary = type.substring(b + 9).replace("\"", "").trim();
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            int n = chunk.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) {
                continue;
            }
            String name = chunk.substring(n + 6, chunk.indexOf('"', n + 6));
            String data = chunk.substring(head + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            parts.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] user = parts.get("user_name");
        if (user == null || user.length == 0) {
            throw ApiError.missing("user_name");
        }
        UserRec u = store.userByName(new String(user, StandardCharsets.UTF_8));
        if (u == null) {
            throw new ApiError(ApiError.NO_USER, "用户不存在");
        }
        byte[] image = parts.get("header_image");
        if (image == null || image.length == 0) {
            throw ApiError.missing("header_image");
        }
        final String path;
        synchronized (this) {
            path = "/header/" + u.id + "_" + (headers.size() + 1) + ".jpg";
            headers.put(path, image);
        }
        api.route(path, new Endpoint() {
            public Reply handle(Request r) throws ApiError {
                byte[] data;
                synchronized (ProfileHandler.this) {
                    data = headers.get(path);
                }
                if (data == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "文件不存在");
                }
                return Reply.bytes("image/jpeg", data);
            }
        });
        synchronized (store) {
            u.header_image_url = path;
        }
        return Reply.json(Json.obj("profile", Json.ownProfile(u, store)));
    }
}
