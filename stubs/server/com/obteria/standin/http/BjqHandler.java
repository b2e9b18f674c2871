/*
 * Stand-in for the SSO verify service (url_sso_login on Domain.sso_url) and the class-circle
 * (班级圈, BJQ) service on Domain.hdxx_url: topics, comments, likes, attachments, all kept in memory
 * (seeded from seed.json "bjq_topics"). Each topic is announced to the class's other members as a
 * class-circle message (message_type 16) among the public messages (RecommendHandler). Not part
 * of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SSO: data={appFlg,inputname,username(3DES),pwd=MD5(password),isPortal} → {"ut","user":{
 * "schoolClasses":[{classId,className,classCode,gradeCode}],"headPhoto"}} (SSOAuthorParser).
 * BJQ calls need the cookie ut=<the SSO ut>; replies carry {"code":200,"msg"} (BJQCodeMsg) and
 * "data"/"map" (BaseBjqParser); a refused call is {"code":4xx,"msg"} without data.
 */
public class BjqHandler {

    static final int PAGE = 10;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final Store store;
    private final RecommendHandler recommend;
    /** topics, newest last (kept in creation order) */
    private final List<JsonObject> topics = new ArrayList<JsonObject>();
    /** uploaded attachment id → the file, served at its thumb address (/bjq/attach?id=) */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextId;
    private long lastMillis;

    public BjqHandler(Store store, RecommendHandler recommend) {
        this.store = store;
        this.recommend = recommend;
        load();
        store.onLoad(new Runnable() {
            public void run() {
                load();
            }
        });
    }

    private synchronized void load() {
        topics.clear();
        files.clear();
        nextId = 1000;
        lastMillis = 0;
        for (JsonElement e : store.bjqTopics()) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            if (!t.has("commList")) t.add("commList", new JsonArray());
            if (!t.has("plList")) t.add("plList", new JsonArray());
            if (!t.has("cattList")) t.add("cattList", new JsonArray());
            counts(t);
            topics.add(t);
            announce(t, false);
            try {   // new topics come after the seed's
                lastMillis = Math.max(lastMillis, new SimpleDateFormat(TIME).parse(s(t, "createtime")).getTime());
            } catch (ParseException ignored) {
            }
        }
    }

    /** The topic's class-circle message to the other members of its class (pushed for a new topic). */
    private void announce(JsonObject t, boolean push) {
        List<UserRec> to = new ArrayList<UserRec>();
        for (UserRec m : store.users()) {
            if (!m.name.equals(s(t, "username")) && classesOf(m).contains(s(t, "classid"))) to.add(m);
        }
        UserRec poster = store.userByName(s(t, "username"));
        recommend.publish(s(t, "id"), "16", poster == null ? "" : poster.id, s(t, "createtime"), to,
                Json.obj("content", s(t, "content")), push);
    }

    public void register(ApiServer api) {
        api.route("/sso/verifyAuthInfo", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return verify(req);
            }
        });
        route(api, "/bjq/loadTopics", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return loadTopics(r, u);
            }
        });
        route(api, "/bjq/getNewestStatus", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return newestStatus(r);
            }
        });
        route(api, "/bjq/getNewest", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return newest(r, u);
            }
        });
        route(api, "/bjq/uploadAttach", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return upload(r);
            }
        });
        api.route("/bjq/attach", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                byte[] data;
                synchronized (BjqHandler.this) {
                    data = files.get(req.require("id"));
                }
                if (data == null) throw new ApiError(ApiError.NOT_FOUND, "文件不存在");
                return Reply.bytes("application/octet-stream", data);
            }
        });
        route(api, "/bjq/sendTopic", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return sendTopic(r, u);
            }
        });
        route(api, "/bjq/sendComment", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return sendComment(r, u);
            }
        });
        route(api, "/bjq/likeTopic", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return like(r, u);
            }
        });
        route(api, "/bjq/deleteTopic", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return deleteTopic(r, u);
            }
        });
        route(api, "/bjq/deleteComment", new Bjq() {
            JsonObject call(Request r, UserRec u) throws ApiError {
                return deleteComment(r, u);
            }
        });
    }

    abstract static class Bjq {
        abstract JsonObject call(Request r, UserRec u) throws ApiError;
    }

    static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void route(ApiServer api, String path, final Bjq bjq) {
        api.route(path, new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                UserRec u = store.userForUt(cookie(req, "ut"));
                if (u == null) {
                    return Reply.json(Json.obj("code", 401, "msg", "未登录或登录已过期"));
                }
                synchronized (BjqHandler.this) {
                    JsonObject out = bjq.call(req, u);
                    if (!out.has("code")) {
                        out.addProperty("code", 200);
                        out.addProperty("msg", "成功");
                    }
                    return Reply.json(out);
                }
            }
        });
    }

    static String cookie(Request req, String name) {
        List<String> all = req.headers.get("Cookie");
        if (all == null) return null;
        for (String line : all) {
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static JsonObject refuse(int code, String msg) {
        return Json.obj("code", code, "msg", msg);
    }

    // ---------------------------------------------------------------- SSO

    Reply verify(Request req) throws ApiError {
        JsonObject data = Json.parseObject(req.require("data"));
        String name = data.has("inputname") ? data.get("inputname").getAsString() : "";
        String pwd = data.has("pwd") ? data.get("pwd").getAsString() : "";
        for (UserRec u : store.accountsFor(name)) {
            if (u.password != null && Auth.md5(u.password).equalsIgnoreCase(pwd)) {
                JsonArray classes = new JsonArray();
                for (String cid : classesOf(u)) {
                    classes.add(Json.obj("classId", cid, "className", className(u, cid),
                            "classCode", cid, "gradeCode", gradeOf(u, cid)));
                }
                JsonObject user = Json.obj("schoolClasses", classes, "headPhoto", u.header_image_url == null ? "" : u.header_image_url);
                return Reply.json(Json.obj("ut", store.utFor(u), "user", user));
            }
        }
        return Reply.json(Json.obj("ut", "", "msg", "用户名或密码错误"));
    }

    /** The classes of the user's class groups (group_type GG with a class_id). */
    private Set<String> classesOf(UserRec u) {
        Set<String> out = new LinkedHashSet<String>();
        for (GroupRec g : store.groupsOf(u.id)) {
            if (g.class_id != null && g.class_id.length() > 0) out.add(g.class_id);
        }
        return out;
    }

    private String className(UserRec u, String cid) {
        for (GroupRec g : store.groupsOf(u.id)) if (cid.equals(g.class_id)) return g.name;
        return cid;
    }

    private String gradeOf(UserRec u, String cid) {
        for (GroupRec g : store.groupsOf(u.id)) if (cid.equals(g.class_id) && g.grade_id != null) return g.grade_id;
        return "";
    }

    private void checkClass(UserRec u, String classId) throws ApiError {
        if (!classesOf(u).contains(classId)) throw new ApiError(ApiError.NOT_FOUND, "不是该班级成员");
    }

    // ---------------------------------------------------------------- topics

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static void counts(JsonObject t) {
        t.addProperty("replynum", t.getAsJsonArray("commList").size());
        t.addProperty("likenum", t.getAsJsonArray("plList").size());
    }

    /** Now, but at least a second after the last time given out, so times stay distinct and ordered. */
    private String now() {
        lastMillis = Math.max(System.currentTimeMillis() / 1000 * 1000, lastMillis + 1000);
        return new SimpleDateFormat(TIME).format(new Date(lastMillis));
    }

    /** classId, aDate (older than), bDate (newer than), method getUser|getList → a page of 10, newest first. */
    JsonObject loadTopics(Request r, UserRec u) throws ApiError {
        String classId = r.require("classId");
        checkClass(u, classId);
        String a = r.param("aDate", null), b = r.param("bDate", null);
        boolean own = "getUser".equals(r.param("method"));
        List<JsonObject> hit = new ArrayList<JsonObject>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            JsonObject t = topics.get(i);
            String ct = s(t, "createtime");
            if (!classId.equals(s(t, "classid")) || (own && !u.name.equals(s(t, "username")))) continue;
            if (a != null && ct.compareTo(a) >= 0) continue;
            if (b != null && ct.compareTo(b) <= 0) continue;
            hit.add(t);
        }
        JsonArray items = new JsonArray();
        for (int i = 0; i < hit.size() && i < PAGE; i++) items.add(hit.get(i));
        return Json.obj("data", Json.obj("items", items), "map", Json.obj("more", hit.size() > PAGE));
    }

    /** ids (comma list), aDate → [{id, commList, plList}] of the comments/likes made after aDate. */
    JsonObject newestStatus(Request r) throws ApiError {
        String a = r.param("aDate", "");
        JsonArray out = new JsonArray();
        for (String id : r.require("ids").split(",")) {
            JsonObject t = topic(id.trim());
            if (t == null) continue;
            out.add(Json.obj("id", t.get("id"), "commList", after(t.getAsJsonArray("commList"), a),
                    "plList", after(t.getAsJsonArray("plList"), a)));
        }
        return Json.obj("data", out);
    }

    private static JsonArray after(JsonArray list, String a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), "createtime").compareTo(a) > 0) out.add(e);
        }
        return out;
    }

    /** classId, aDate → the class's newest topic if newer than aDate, else refused (no data). */
    JsonObject newest(Request r, UserRec u) throws ApiError {
        String classId = r.require("classId");
        checkClass(u, classId);
        String a = r.param("aDate", "");
        for (int i = topics.size() - 1; i >= 0; i--) {
            JsonObject t = topics.get(i);
            if (classId.equals(s(t, "classid")) && s(t, "createtime").compareTo(a) > 0) {
                return Json.obj("data", t);
            }
        }
        return refuse(404, "没有新动态");
    }

    /** multipart with a "file" part → {"map":{"msgId"}}; the file is kept */
    JsonObject upload(Request r) throws ApiError {
        byte[] data = MessageHandler.filePart(r, "file").data;
        String id = String.valueOf(++nextId);
        files.put(id, data);
        return Json.obj("data", Json.obj("id", id), "map", Json.obj("msgId", id));
    }

    JsonObject sendTopic(Request r, UserRec u) throws ApiError {
        String content = r.param("says.content", "");
        JsonArray att = new JsonArray();
        for (int i = 0; r.has("says.cattList[" + i + "].id"); i++) {
            JsonObject a = attachment(r.param("says.cattList[" + i + "].id"));
            if (a == null) return refuse(404, "附件不存在");
            att.add(a);
        }
        if (content.trim().isEmpty() && att.size() == 0) return refuse(400, "内容不能为空");
        List<String> classes = new ArrayList<String>();
        for (int i = 0; r.has("says.classidList[" + i + "]"); i++) {
            String c = r.param("says.classidList[" + i + "]");
            checkClass(u, c);
            classes.add(c);
        }
        if (classes.isEmpty()) throw ApiError.missing("says.classidList[0]");
        for (String c : classes) {
            JsonObject t = Json.obj("id", ++nextId, "classid", c, "username", u.name, "truename", u.real_name,
                    "createtime", now(), "content", content, "cattList", att.deepCopy(),
                    "commList", new JsonArray(), "plList", new JsonArray());
            counts(t);
            topics.add(t);
            announce(t, true);
        }
        return new JsonObject();
    }

    JsonObject sendComment(Request r, UserRec u) throws ApiError {
        JsonObject t = topic(r.require("comments.resourceid"));
        if (t == null) return refuse(404, "动态不存在");
        String content = r.param("comments.content", "");
        if (content.trim().isEmpty()) return refuse(400, "评论不能为空");
        JsonObject c = Json.obj("id", String.valueOf(++nextId), "classid", s(t, "classid"), "content", content,
                "resourceid", s(t, "id"), "pid", r.param("comments.pid", "0"),
                "reusername", r.param("comments.reusername", ""), "retruename", r.param("comments.retruename", ""),
                "username", u.name, "truename", u.real_name, "createtime", now());
        t.getAsJsonArray("commList").add(c);
        counts(t);
        return Json.obj("data", c);
    }

    JsonObject like(Request r, UserRec u) throws ApiError {
        JsonObject t = topic(r.require("says.id"));
        if (t == null) return refuse(404, "动态不存在");
        for (JsonElement e : t.getAsJsonArray("plList")) {
            if (u.name.equals(s(e.getAsJsonObject(), "username"))) return refuse(409, "已经赞过了");
        }
        JsonObject l = Json.obj("id", String.valueOf(++nextId), "resourceid", s(t, "id"), "username", u.name,
                "truename", u.real_name, "createtime", now());
        t.getAsJsonArray("plList").add(l);
        counts(t);
        return Json.obj("data", l);
    }

    JsonObject deleteTopic(Request r, UserRec u) throws ApiError {
        JsonObject t = topic(r.require("says.id"));
        if (t == null) return refuse(404, "动态不存在");
        if (!u.name.equals(s(t, "username"))) return refuse(403, "只能删除自己的动态");
        topics.remove(t);
        return new JsonObject();
    }

    JsonObject deleteComment(Request r, UserRec u) throws ApiError {
        JsonObject t = topic(r.require("comments.resourceid"));
        if (t == null) return refuse(404, "动态不存在");
        String id = r.require("comments.id");
        JsonArray list = t.getAsJsonArray("commList");
        for (int i = 0; i < list.size(); i++) {
            JsonObject c = list.get(i).getAsJsonObject();
            if (id.equals(s(c, "id"))) {
                if (!u.name.equals(s(c, "username"))) return refuse(403, "只能删除自己的评论");
                list.remove(i);
                counts(t);
                return new JsonObject();
            }
        }
        return refuse(404, "评论不存在");
    }

    private JsonObject topic(String id) {
        for (JsonObject t : topics) {
            if (s(t, "id").equals(id)) return t;
        }
        return null;
    }

    /** {id, thumb}: the address the BJQ host serves the uploaded file at; null for an unknown id */
    private JsonObject attachment(String id) {
        if (!files.containsKey(id)) return null;
        return Json.obj("id", id, "thumb", store.domain().get("hdxx_url") + "/bjq/attach?id=" + id);
    }
}
