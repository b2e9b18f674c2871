/*
 * Stand-in for the school server's recommendations (public messages, message_type 5) and the
 * resource host (优教, pls_url): the description of a recommended item's resource and its files.
 * State from seed.json "recommend", reloaded on reset. Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.standin.Json;
import com.obteria.standin.Seed;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * url_push_publish_msg: the public messages addressed to user_id newer than
 * public_message_sync_at (their position is their stamp) → {public_message_sync_at,
 * public_messages:[{message_id, message_type, sender_id, created_at, text = details as a JSON
 * array}]}. url_get_resourse (userName, rcode) / url_get_resourse2 (ids, teachernumber): the
 * resource's files as ResParser reads them (&lt;VCOM&gt;&lt;file path=…/&gt;&lt;/VCOM&gt;, none for an unknown
 * code); the user must exist. Files are served at /resource/files/&lt;name&gt; (a 1×1 PNG or GIF, a small page for .htm).
 * Each public message is announced to its receivers by the notification {"type":"105","value":[{"id"}]}
 * (PublishMsgBiz pulls); the seed's are kept for their receivers' next push login (Store.keep).
 */
public class RecommendHandler {

    static final String FILES = "/resource/files/";
    private final Store store;
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Map<String, List<String>> resources = new LinkedHashMap<String, List<String>>();
    /** parent account → its students {studentNumber, gradeCode, studyStageCode, apps[]} (the SSO's records) */
    private JsonObject students = new JsonObject();
    private ApiServer api;

    public RecommendHandler(Store store) {
        this.store = store;
        store.onLoad(new Runnable() {
            public void run() {
                load();
            }
        });
    }

    private synchronized void load() {
        messages.clear();
        resources.clear();
        JsonObject rec = Seed.load().recommend;
        if (rec == null) return;
        students = rec.has("students") ? rec.getAsJsonObject("students") : new JsonObject();
        if (rec.has("public_messages")) {
            for (JsonElement e : rec.getAsJsonArray("public_messages")) {
                messages.add(e.getAsJsonObject());
                for (JsonElement to : e.getAsJsonObject().getAsJsonArray("to")) {
                    UserRec u = store.userById(to.getAsString());
                    if (u != null) store.keep(u.name, notice(e.getAsJsonObject().get("id").getAsString()));
                }
            }
        }
        if (rec.has("resources")) {
            for (Map.Entry<String, JsonElement> e : rec.getAsJsonObject("resources").entrySet()) {
                List<String> files = new ArrayList<String>();
                for (JsonElement f : e.getValue().getAsJsonArray()) {
                    files.add(f.getAsString());
                    if (api != null) serveFile(f.getAsString());
                }
                resources.put(e.getKey(), files);
            }
        }
    }

    public void register(ApiServer api) {
        this.api = api;
        load();
        api.route("/message/getLatestPublicMessages", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return publicMessages(req);
            }
        });
        api.route("/sso/interface/queryStudent.jsp", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return queryStudent(Json.parseObject(req.require("data")));
            }
        });
        api.route("/sso/interface/queryUserBuyState.jsp", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return buyState(Json.parseObject(req.require("data")));
            }
        });
        api.route("/resource/getResource", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return describe(req.require("userName"), new String[] {req.require("rcode")});
            }
        });
        api.route("/resource/getResourceByIds", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return describe(req.require("teachernumber"), req.require("ids").split(","));
            }
        });
    }

    private void serveFile(final String name) {
        api.route(FILES + name, new Endpoint() {
            public Reply handle(Request req) {
                if (name.endsWith(".gif")) return Reply.bytes("image/gif", GIF);
                if (name.endsWith(".htm")) return new Reply(200, "text/html; charset=UTF-8", "<html><body>" + name + "</body></html>");
                return Reply.bytes(name.endsWith(".png") ? "image/png" : "application/octet-stream", PNG);
            }
        });
    }

    /**
     * A public message the server sends itself (BjqHandler: a class-circle topic, message_type 16)
     * to the receivers' next pull. Each of them gets the 105 notice that makes the app pull
     * (PublishMsgBiz): pushed now with push, else at the receiver's next push login.
     */
    synchronized void publish(String id, String type, String senderId, String createdAt, List<UserRec> to,
                              JsonElement details, boolean push) {
        JsonArray ids = new JsonArray();
        for (UserRec u : to) ids.add(u.id);
        messages.add(Json.obj("id", id, "type", type, "sender_id", senderId, "created_at", createdAt, "to", ids,
                "details", details));
        for (UserRec u : to) {
            if (push) {
                store.notifyUser(u.name, notice(id));
            } else {
                store.keep(u.name, notice(id));
            }
        }
    }

    private static String notice(String messageId) {
        JsonArray value = new JsonArray();
        value.add(Json.obj("id", messageId));
        return Json.GSON.toJson(Json.obj("type", "105", "value", value));
    }

    synchronized Reply publicMessages(Request req) throws ApiError {
        String userId = req.require("user_id");
        if (store.userById(userId) == null) throw new ApiError(ApiError.NO_USER, "用户不存在");
        long since = 0;
        try {
            since = Long.parseLong(req.param("public_message_sync_at", "0").trim());
        } catch (NumberFormatException ignored) {
            // never synced
        }
        JsonArray list = new JsonArray();
        long newest = since;
        for (int i = 0; i < messages.size(); i++) {
            JsonObject m = messages.get(i);
            if (i + 1 <= since || !m.getAsJsonArray("to").contains(new com.google.gson.JsonPrimitive(userId))) continue;
            list.add(Json.obj("message_id", m.get("id").getAsString(), "message_type", m.get("type").getAsString(),
                    "sender_id", m.get("sender_id").getAsString(), "sender_type", "", "receiver_id", userId,
                    "text", Json.GSON.toJson(m.get("details")), "audio", "", "created_at", m.get("created_at").getAsString()));
            newest = i + 1;
        }
        return Reply.json(Json.obj("public_message_sync_at", String.valueOf(newest), "public_messages", list));
    }

    /** data {parentAccount, queryType=detailByParent} → {result 1, rtnArray [{student, studyStage}]}; else result 0 + error */
    synchronized Reply queryStudent(JsonObject data) {
        String parent = data.has("parentAccount") ? data.get("parentAccount").getAsString() : "";
        if (!"detailByParent".equals(data.has("queryType") ? data.get("queryType").getAsString() : "")
                || !students.has(parent)) {
            return Reply.json(Json.obj("result", 0, "error", "未找到学生信息"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : students.getAsJsonArray(parent)) {
            JsonObject s = e.getAsJsonObject();
            out.add(Json.obj("student", Json.obj("studentNumber", s.get("studentNumber").getAsString(),
                    "gradeCode", s.get("gradeCode").getAsString()),
                    "studyStage", Json.obj("studyStageCode", s.get("studyStageCode").getAsString())));
        }
        return Reply.json(Json.obj("result", 1, "rtnArray", out, "cardType", "", "patCard", ""));
    }

    /** data {username, studentNumber} → {studentGrantApps [...]} of that parent's student (none when they do not match) */
    synchronized Reply buyState(JsonObject data) {
        String parent = data.has("username") ? data.get("username").getAsString() : "";
        String number = data.has("studentNumber") ? data.get("studentNumber").getAsString() : "";
        JsonArray apps = new JsonArray();
        if (students.has(parent)) {
            for (JsonElement e : students.getAsJsonArray(parent)) {
                if (number.equals(e.getAsJsonObject().get("studentNumber").getAsString())) {
                    apps = e.getAsJsonObject().getAsJsonArray("apps");
                }
            }
        }
        return Reply.json(Json.obj("studentGrantApps", apps));
    }

    synchronized Reply describe(String userName, String[] codes) throws ApiError {
        if (store.userByName(userName) == null) throw new ApiError(ApiError.NO_USER, "用户不存在");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><VCOM>");
        for (String code : codes) {
            List<String> files = resources.get(code.trim());
            if (files == null) continue;
            for (String f : files) {
                xml.append("<file path=\"http://127.0.0.1").append(FILES).append(f).append("\"/>");
            }
        }
        return new Reply(200, "text/xml; charset=UTF-8", xml.append("</VCOM>").toString());
    }

    /** a 1×1 GIF */
    static final byte[] GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");

    /** a 1×1 PNG */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
}
