/*
 * Stand-in for the school server's profile changes (url_modify_profile, url_set_header, the TIM
 * user action at=9 for real name / job) and logout (url_logout). Not part of the app.
 */
package com.obteria.standin.http;

import com.obteria.standin.Json;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileHandler {

    private final Store store;
    private ApiServer api;
    private final Map<String, byte[]> headers = new LinkedHashMap<String, byte[]>();
    private final List<String> logouts = new ArrayList<String>();

    public ProfileHandler(Store store) {
        this.store = store;
        store.onLoad(new Runnable() {
            public void run() {
                synchronized (ProfileHandler.this) {
                    headers.clear();
                    logouts.clear();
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
                synchronized (ProfileHandler.this) {
                    logouts.add(u.name + "/" + req.require("device_identifier"));
                }
                return Reply.json(Json.status("1", "已退出"));
            }
        });
        final Endpoint tim = api.endpoint(TimHandler.PATH);
        api.route(TimHandler.PATH, new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return "9".equals(req.param("at")) ? userAction(req) : tim.handle(req);
            }
        });
    }

    /** The logouts received ("user_name/device_identifier"). */
    public synchronized List<String> logouts() {
        return new ArrayList<String>(logouts);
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

    /** ut, at=9 with tn (Base64 of the GBK real name) or job (the job key) → {"result":"1"}. */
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
            synchronized (store) {
                u.post = req.param("job");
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
