/*
 * Stand-in for the party-education course platform (必修课, "bxk"): the course messages it sends
 * to its learners (message_type 19, pulled like one-to-one messages), the course pages and their
 * videos, praise and learned state (url_bxk_baseurl), play-time reports (url_bxk_upload_playtime)
 * and the study plan / statistics pages (url_study_plan, url_study_statistics).
 * State from seed.json "courses", reloaded on reset. Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.standin.Json;
import com.obteria.standin.Seed;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * <ul>
 * <li>Seed {items:[{id,title,titletip,time (学时, minutes),start,end (yyyy-MM-dd),duration_ms}],
 * messages:[{id (numeric),created_at,to:[user id],courses:[course id]}], sender:{id,user_type}}: each
 * message is stored for its receivers in MessageHandler with text = the course elements the app
 * reads (ReqCourseUtils): [{id, courseUrl, page, content:{title,titletip}, time, start, end (ms)}],
 * and announced by {"type":"119","value":[{"id"}]} at the receiver's next push login (Store.keep).</li>
 * <li>GET /bxk/course?id=… (the app adds userid, username, start, end, time, titledisplay): the
 * course page for the user of the "ut" cookie (TIM token), else a "please sign in" page. It links
 * the video /bxk/video/&lt;id&gt;.mp4?ad=&lt;study record&gt;&amp;xb=&lt;1 resume&gt;&amp;pt=&lt;ms&gt;&amp;tz=0
 * (no seeking) and shows the learned state, the time studied and the praise count.</li>
 * <li>/bxk/video/&lt;id&gt;.mp4: the stand-in media "standin-video duration_ms=N".</li>
 * <li>POST /bxk/service, JSON {"element":"iq","from":user id,"type":"get|set","id","xmlns",
 * "child":"{oper,courseId[,is]}"}: praise (get) → child {nums,is}; praise_new (set) stores the
 * user's praise → child {nums,is:"1"}; course_update (set, is "1") stores the course as learned.
 * Errors: {"code":…,"msg":…} (the app's rule: a top-level code is a failure).</li>
 * <li>POST /bxk/uploadPlayTime at=2, ad, e (position ms), l (played ms), tl (duration ms) →
 * {"result":"1"} / {"result":"0","msg"}: adds l to the record, keeps e as resume point; e ≥ tl
 * completes the video (resume from the start again).</li>
 * <li>GET /bxk/studyPlan?userid, /bxk/studyStatistics?userid (&amp;username, post): the user's
 * courses with their state; the totals.</li>
 * </ul>
 */
public class CourseHandler {

    static final String PATH = "/bxk/";

    private final Store store;
    private final MessageHandler messages;
    private ApiServer api;

    private final Map<String, JsonObject> courses = new LinkedHashMap<String, JsonObject>();
    /** user id → course ids sent to the user, in order */
    private final Map<String, Set<String>> assigned = new LinkedHashMap<String, Set<String>>();
    /** course id → user ids that praised it */
    private final Map<String, Set<String>> praise = new LinkedHashMap<String, Set<String>>();
    /** ad code → study record */
    private final Map<String, Study> studies = new LinkedHashMap<String, Study>();

    static final class Study {
        String ad, userId, courseId;
        long played, position, duration;
        boolean videoDone, learned;
    }

    public CourseHandler(Store store, MessageHandler messages) {
        this.store = store;
        this.messages = messages;
        store.onLoad(new Runnable() {
            public void run() {
                load();
            }
        });
    }

    private synchronized void load() {
        courses.clear();
        assigned.clear();
        praise.clear();
        studies.clear();
        JsonObject seed = Seed.load().courses;
        if (seed == null || !seed.has("items")) {
            return;
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(c.get("id").getAsString(), c);
            if (api != null) {
                serveVideo(c);
            }
        }
        UserRec sender = new UserRec();
        JsonObject s = seed.has("sender") ? seed.getAsJsonObject("sender") : new JsonObject();
        sender.id = s.has("id") ? s.get("id").getAsString() : "1";
        sender.user_type = s.has("user_type") ? s.get("user_type").getAsString() : "0";
        if (!seed.has("messages")) {
            return;
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray elements = new JsonArray();
            List<String> ids = new ArrayList<String>();
            for (JsonElement id : m.getAsJsonArray("courses")) {
                JsonObject c = courses.get(id.getAsString());
                if (c != null) {
                    elements.add(element(c));
                    ids.add(id.getAsString());
                }
            }
            for (JsonElement to : m.getAsJsonArray("to")) {
                Set<String> mine = assigned.get(to.getAsString());
                if (mine == null) {
                    mine = new LinkedHashSet<String>();
                    assigned.put(to.getAsString(), mine);
                }
                mine.addAll(ids);
                messages.deliver(m.get("id").getAsString(), sender, to.getAsString(), "19",
                        Json.GSON.toJson(elements), m.get("created_at").getAsString());
                UserRec u = store.userById(to.getAsString());
                if (u != null) {
                    JsonArray value = new JsonArray();
                    value.add(Json.obj("id", m.get("id").getAsString()));
                    store.keep(u.name, Json.GSON.toJson(Json.obj("type", "119", "value", value)));
                }
            }
        }
    }

    /** One course as the app's course message carries it. */
    private static JsonObject element(JsonObject c) {
        return Json.obj("id", str(c, "id"), "courseUrl", "http://127.0.0.1" + PATH + "course?id=" + str(c, "id"),
                "page", str(c, "page"), "content", Json.obj("title", str(c, "title"), "titletip", str(c, "titletip")),
                "time", str(c, "time"), "start", String.valueOf(millis(str(c, "start"))),
                "end", String.valueOf(millis(str(c, "end"))));
    }

    public void register(ApiServer api) {
        this.api = api;
        load();
        api.route(PATH + "course", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return coursePage(req);
            }
        });
        api.route(PATH + "service", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return service(req);
            }
        });
        api.route(PATH + "uploadPlayTime", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return playTime(req);
            }
        });
        api.route(PATH + "studyPlan", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return studyPage(req, false);
            }
        });
        api.route(PATH + "studyStatistics", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return studyPage(req, true);
            }
        });
    }

    private void serveVideo(final JsonObject c) {
        api.route(PATH + "video/" + str(c, "id") + ".mp4", new Endpoint() {
            public Reply handle(Request req) {
                long ms = c.has("duration_ms") ? c.get("duration_ms").getAsLong() : 0;
                return Reply.bytes("video/mp4", ("standin-video duration_ms=" + ms + "\n").getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    // ---------------------------------------------------------------- pages

    Reply coursePage(Request req) throws ApiError {
        JsonObject c;
        synchronized (this) {
            c = courses.get(req.param("id", ""));
        }
        if (c == null) {
            return html(404, "课程不存在", "<p>课程不存在</p>");
        }
        UserRec user = store.userForUt(BjqHandler.cookie(req, "ut"));
        if (user == null) {
            return html(401, str(c, "title"), "<p>请先登录</p>");
        }
        Study st = study(user.id, str(c, "id"));
        StringBuilder b = new StringBuilder();
        synchronized (this) {
            b.append("<h1>").append(esc(str(c, "title"))).append("</h1><p>").append(esc(str(c, "titletip")))
                    .append("</p><p>学时：").append(esc(str(c, "time"))).append(" 分钟</p>")
                    .append("<p>学员：").append(esc(user.real_name)).append("</p>")
                    .append("<p>学习状态：").append(st.learned ? "已完成" : st.played > 0 ? "学习中" : "未学习").append("</p>")
                    .append("<p>累计学习：").append(st.played / 1000).append(" 秒</p>")
                    .append("<p>点赞：").append(praisers(str(c, "id")).size()).append("</p>");
            boolean resume = st.position > 0;
            b.append("<a id=\"video\" href=\"http://").append(req.host).append(PATH).append("video/")
                    .append(str(c, "id")).append(".mp4?ad=").append(st.ad).append("&amp;xb=").append(resume ? "1" : "0")
                    .append("&amp;pt=").append(st.position).append("&amp;tz=0\">播放视频</a>");
        }
        return html(200, str(c, "title"), b.toString());
    }

    Reply studyPage(Request req, boolean totals) throws ApiError {
        UserRec user = store.userById(req.require("userid"));
        if (user == null) {
            return html(404, "学习", "<p>用户不存在</p>");
        }
        StringBuilder b = new StringBuilder();
        int done = 0;
        long played = 0;
        List<String> mine;
        synchronized (this) {
            mine = new ArrayList<String>(assigned.containsKey(user.id) ? assigned.get(user.id) : new LinkedHashSet<String>());
            for (String id : mine) {
                Study st = study(user.id, id);
                done += st.learned ? 1 : 0;
                played += st.played;
                b.append("<li><a href=\"http://").append(req.host).append(PATH).append("course?id=").append(id).append("\">")
                        .append(esc(str(courses.get(id), "title"))).append("</a> ")
                        .append(st.learned ? "已完成" : st.played > 0 ? "学习中" : "未学习").append("</li>");
            }
        }
        String body = totals
                ? "<p>" + esc(user.real_name) + "</p><p>已完成课程：" + done + "/" + mine.size() + "</p><p>累计学习：" + played / 1000 + " 秒</p>"
                : "<ul>" + b + "</ul>";
        return html(200, totals ? "学习统计" : "学习计划", body);
    }

    // ---------------------------------------------------------------- praise, learned state

    Reply service(Request req) {
        JsonObject iq;
        JsonObject child;
        try {
            iq = Json.parseObject(new String(req.body, StandardCharsets.UTF_8));
            child = Json.parseObject(iq.get("child").getAsString());
        } catch (RuntimeException e) {
            return refuse("400", "请求格式错误");
        }
        if (!"iq".equals(str(iq, "element"))) {
            return refuse("400", "请求格式错误");
        }
        UserRec user = store.userById(str(iq, "from"));
        if (user == null) {
            return refuse("401", "用户不存在");
        }
        String courseId = str(child, "courseId");
        String oper = str(child, "oper");
        String type = str(iq, "type");
        synchronized (this) {
            if (!courses.containsKey(courseId)) {
                return refuse("404", "课程不存在");
            }
            Set<String> by = praisers(courseId);
            JsonObject out = Json.obj("oper", oper, "courseId", courseId);
            if ("praise".equals(oper) && "get".equals(type)) {
                Json.put(out, "nums", String.valueOf(by.size()));
                Json.put(out, "is", by.contains(user.id) ? "1" : "0");
            } else if ("praise_new".equals(oper) && "set".equals(type)) {
                if (!by.add(user.id)) {
                    return refuse("409", "已点赞");
                }
                Json.put(out, "nums", String.valueOf(by.size()));
                Json.put(out, "is", "1");
            } else if ("course_update".equals(oper) && "set".equals(type) && "1".equals(str(child, "is"))) {
                study(user.id, courseId).learned = true;
                Json.put(out, "is", "1");
            } else {
                return refuse("400", "不支持的操作 " + oper);
            }
            return Reply.json(Json.obj("element", "iq", "from", "server", "to", user.id, "type", "result",
                    "id", str(iq, "id"), "xmlns", str(iq, "xmlns"), "child", out));
        }
    }

    // ---------------------------------------------------------------- play time

    Reply playTime(Request req) {
        if (!"2".equals(req.param("at", ""))) {
            return TimHandler.fail("不支持的操作 at=" + req.param("at", ""));
        }
        long e, l, tl;
        try {
            e = Long.parseLong(req.param("e", "").trim());
            l = Long.parseLong(req.param("l", "").trim());
            tl = Long.parseLong(req.param("tl", "0").trim());
        } catch (NumberFormatException ex) {
            return TimHandler.fail("参数错误");
        }
        if (e < 0 || l <= 0 || tl < 0) {
            return TimHandler.fail("参数错误");
        }
        synchronized (this) {
            Study st = studies.get(req.param("ad", ""));
            if (st == null) {
                return TimHandler.fail("学习记录不存在");
            }
            st.played += l;
            if (tl > 0) {
                st.duration = tl;
            }
            if (st.duration > 0 && e >= st.duration) {
                st.videoDone = true;
                st.position = 0;
            } else {
                st.position = e;
            }
        }
        return Reply.json(Json.obj("result", "1", "msg", "ok"));
    }

    // ---------------------------------------------------------------- helpers

    private synchronized Study study(String userId, String courseId) {
        for (Study s : studies.values()) {
            if (s.userId.equals(userId) && s.courseId.equals(courseId)) {
                return s;
            }
        }
        Study s = new Study();
        s.ad = "AD" + (studies.size() + 1) + courseId;
        s.userId = userId;
        s.courseId = courseId;
        studies.put(s.ad, s);
        return s;
    }

    private Set<String> praisers(String courseId) {
        Set<String> by = praise.get(courseId);
        if (by == null) {
            by = new LinkedHashSet<String>();
            praise.put(courseId, by);
        }
        return by;
    }

    private static Reply refuse(String code, String msg) {
        return Reply.json(Json.obj("code", code, "msg", msg));
    }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long millis(String day) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            return f.parse(day).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
