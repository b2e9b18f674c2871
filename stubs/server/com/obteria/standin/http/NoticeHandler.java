/*
 * Stand-in for the school server's notice and homework endpoints: sending notices / publishing
 * notice themes (url_send_for_unxin, url_send_individuation_sms), the read statistics
 * (url_msg_static, url_post_static, /message/getStatisticalInfos), the notice themes the push
 * processors pull (url_push_queryHomework, url_push_queryComment), comments (/homework/comment,
 * /homework/deleteComment) and the message templates (url_get_message_tpltype,
 * url_get_message_tpl_by_id). Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A sent notice is stored once with its receivers (the listed users and the members of the listed
 * groups, the sender left out), each receiver's read and sign state, and its comments. The reply
 * carries what NoticeSendParser / NoticeThemeSendParser read. url_push_queryHomework hands out the
 * stored notices by id; each receiver is pushed the new notice (see deliver); comments are announced by push 508 (HWDetailBiz pulls url_push_queryComment). Reads come from receivers only; a comment is deleted
 * by its author only.
 */
public class NoticeHandler {

    private final Store store;
    private final MessageHandler messages;
    private final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
    private int nextId = 90001;
    private int nextComment = 1;

    static final class Notice {
        String id, senderId, type, text, subject, createdAt;
        final Set<String> receivers = new LinkedHashSet<String>();
        final Set<String> read = new LinkedHashSet<String>();
        final Set<String> signed = new LinkedHashSet<String>();
        final Map<String, JsonObject> comments = new LinkedHashMap<String, JsonObject>();
    }

    /** Template types (id, pid, user_type, type_name) and their texts, as the school server keeps them. */
    private static final String[][] TPL_TYPES = {
            {"1", "0", "1", "学校通知"}, {"11", "1", "1", "放假通知"}, {"12", "1", "1", "家长会"}};
    private static final String[][] TPLS = {
            {"11", "国庆节放假七天，请家长注意孩子安全。"}, {"11", "元旦放假一天。"},
            {"12", "本周五下午三点召开家长会，请准时参加。"}};

    public NoticeHandler(Store store, MessageHandler messages) {
        this.store = store;
        this.messages = messages;
        store.onLoad(new Runnable() {
            @Override
            public void run() {
                synchronized (NoticeHandler.this) {
                    notices.clear();
                    nextId = 90001;
                    nextComment = 1;
                }
            }
        });
    }

    public void register(ApiServer api) {
        Endpoint send = new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return send(req);
            }
        };
        api.route("/message/sendMessageForUxin", send);
        api.route("/message/sendIndividuationSms", send);
        api.route("/message/getStatisticalInfo", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return statistic(req);
            }
        });
        api.route("/message/postStatisticalInfo", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return postRead(req);
            }
        });
        api.route("/message/getStatisticalInfos", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return statistics(req);
            }
        });
        api.route("/homework/queryHomework", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return themes(req);
            }
        });
        api.route("/homework/queryComment", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return comments(req);
            }
        });
        api.route("/homework/comment", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return comment(req);
            }
        });
        api.route("/homework/deleteComment", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return deleteComment(req);
            }
        });
        api.route("/message/getMessageTplType", new Endpoint() {
            @Override
            public Reply handle(Request req) {
                JsonArray a = new JsonArray();
                for (String[] t : TPL_TYPES) {
                    a.add(Json.obj("id", t[0], "pid", t[1], "user_type", t[2], "type_name", t[3]));
                }
                return Reply.json(Json.obj("msg_tpl_type", a));
            }
        });
        api.route("/message/getMessageTplById", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                String type = req.require("type_id");
                JsonArray a = new JsonArray();
                for (String[] t : TPLS) {
                    if (t[0].equals(type)) {
                        a.add(Json.obj("content", t[1]));
                    }
                }
                return Reply.json(Json.obj("msg_tpls", a));
            }
        });
    }

    // ---------------------------------------------------------------- send

    Reply send(Request req) throws ApiError {
        UserRec sender = store.userById(req.require("sender_id"));
        if (sender == null) {
            throw new ApiError(ApiError.NO_USER, "用户不存在");
        }
        String type = req.require("message_type");
        String text = req.param("text", "");
        if (!hasContent(text)) {
            throw new ApiError(ApiError.PARAM, "内容不能为空");
        }
        Notice n = new Notice();
        for (String id : ids(req.param("receiver_user_ids"))) {
            if (store.userById(id) == null) {
                throw new ApiError(ApiError.NO_USER, "接收人不存在");
            }
            n.receivers.add(id);
        }
        for (String gid : ids(req.param("receiver_group_ids"))) {
            GroupRec g = store.group(gid);
            synchronized (store) {
                if (g == null || !g.members.contains(sender.id)) {
                    throw new ApiError(ApiError.NOT_FOUND, "群组不存在");
                }
                n.receivers.addAll(g.members);
            }
        }
        n.receivers.remove(sender.id);
        if (n.receivers.isEmpty()) {
            throw new ApiError(ApiError.PARAM, "请选择接收人");
        }
        n.senderId = sender.id;
        n.type = type;
        n.text = text;
        n.subject = req.param("subject", "");
        n.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        synchronized (this) {
            n.id = String.valueOf(nextId++);
            notices.put(n.id, n);
        }
        deliver(n, sender);
        String receivers = join(n.receivers);
        return Reply.json(Json.obj("sender_id", n.senderId, "sender_type", sender.user_type,
                "receiver_id", receivers, "receiver_type", req.param("receiver_type", "1"),
                "message_id", n.id, "message_type", n.type, "recivers", receivers, "text", n.text,
                "created_at", n.createdAt));
    }

    /** Plain text, or the app's content JSON {"content","url":[…]}: either must say something. */
    private static boolean hasContent(String text) {
        if (text.trim().length() == 0) {
            return false;
        }
        try {
            JsonObject o = Json.parseObject(text);
            String c = o.has("content") && !o.get("content").isJsonNull() ? o.get("content").getAsString() : "";
            boolean attach = o.has("url") && o.get("url").isJsonArray() && o.getAsJsonArray("url").size() > 0;
            return c.trim().length() > 0 || attach;
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * Each receiver gets a copy among its one-to-one messages, announced by 100 + type
     * (SingleChatBiz pulls url_push_single_chat: 106 for a 提醒, and MessageToOtherBusinessDBO files
     * a type-10 board notice as a theme).
     */
    private void deliver(Notice n, UserRec sender) {
        for (String id : n.receivers) {
            messages.deliver(n.id, sender, id, n.type, n.text, n.createdAt);
            com.obteria.standin.push.Notices.chat(store, sender.id, id, null, n.type, n.id);
        }
    }

    private void announce(Notice n, String code, String except) {
        JsonArray value = new JsonArray();
        value.add(Json.obj("id", n.id));
        List<String> to = new ArrayList<String>(n.receivers);
        to.add(n.senderId);
        for (String id : to) {
            UserRec u = store.userById(id);
            if (u != null && !id.equals(except)) {
                store.notifyUser(u.name, Json.GSON.toJson(Json.obj("type", code, "value", value)));
            }
        }
    }

    // ---------------------------------------------------------------- statistics

    private synchronized Notice notice(String id) throws ApiError {
        Notice n = id == null ? null : notices.get(id.trim());
        if (n == null) {
            throw new ApiError(ApiError.NOT_FOUND, "消息不存在");
        }
        return n;
    }

    Reply statistic(Request req) throws ApiError {
        Notice n = notice(req.require("message_id"));
        JsonArray a = new JsonArray();
        synchronized (this) {
            for (String r : n.receivers) {
                a.add(Json.obj("receiver_id", r, "message_id", n.id, "message_source", req.param("message_source", "1"),
                        "create_at", n.createdAt, "is_read", n.read.contains(r), "is_sign", n.signed.contains(r)));
            }
        }
        return Reply.json(Json.obj("statistical_info", a));
    }

    Reply postRead(Request req) throws ApiError {
        Notice n = notice(req.require("message_id"));
        String who = req.require("reciver_id");
        synchronized (this) {
            if (!n.receivers.contains(who)) {
                throw new ApiError(ApiError.NOT_FOUND, "不是该消息的接收人");
            }
            if ("1".equals(req.param("is_read"))) {
                n.read.add(who);
            }
            if ("1".equals(req.param("is_sign"))) {
                n.signed.add(who);
            }
        }
        return Reply.json(Json.status("1", "成功"));
    }

    Reply statistics(Request req) throws ApiError {
        JsonArray all = new JsonArray();
        for (String id : ids(req.require("message_ids"))) {
            Notice n;
            synchronized (this) {
                n = notices.get(id);
            }
            if (n == null) {
                continue;
            }
            JsonArray one = new JsonArray();
            synchronized (this) {
                for (String r : n.receivers) {
                    one.add(Json.obj("message_id", n.id, "receiver_id", r, "is_read", n.read.contains(r) ? "1" : "0"));
                }
            }
            all.add(one);
        }
        return Reply.json(Json.obj("statistical_infos", all));
    }

    // ---------------------------------------------------------------- themes and comments

    Reply themes(Request req) throws ApiError {
        JsonArray a = new JsonArray();
        for (String id : ids(req.require("message_ids"))) {
            Notice n;
            synchronized (this) {
                n = notices.get(id);
            }
            if (n != null) {
                a.add(Json.obj("id", n.id, "message_id", n.id, "parent_id", n.senderId, "message_type", n.type,
                        "created_at", n.createdAt, "recivers", join(n.receivers), "content", n.text,
                        "is_marking", "0", "cost_time", "0", "red_flower", "0", "is_appraised", "0"));
            }
        }
        return Reply.json(Json.obj("hw_msgs", a));
    }

    Reply comments(Request req) throws ApiError {
        Notice n = notice(req.require("message_id"));
        JsonArray a = new JsonArray();
        synchronized (this) {
            for (JsonObject c : n.comments.values()) {
                JsonObject o = c.deepCopy();
                o.addProperty("type", 3);
                a.add(o);
            }
        }
        return Reply.json(Json.obj("hw_msgs", a));
    }

    Reply comment(Request req) throws ApiError {
        Notice n = notice(req.require("message_id"));
        String user = req.require("user_id");
        String content = req.require("content");
        if (!hasContent(content)) {
            throw new ApiError(ApiError.PARAM, "评论内容不能为空");
        }
        JsonObject c;
        synchronized (this) {
            if (!user.equals(n.senderId) && !n.receivers.contains(user)) {
                throw new ApiError(ApiError.NOT_FOUND, "不是该消息的接收人");
            }
            c = Json.obj("parise_id", String.valueOf(nextComment++), "message_id", n.id, "user_id", user,
                    "relation_user_id", req.param("relation_user_id", ""), "relation_id", req.param("relation_id", ""),
                    "content", content, "create_at",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            n.comments.put(c.get("parise_id").getAsString(), c);
        }
        announce(n, "508", user);
        return Reply.json(c);
    }

    Reply deleteComment(Request req) throws ApiError {
        String id = req.require("comment_id");
        String user = req.require("user_id");
        Notice owner = null;
        synchronized (this) {
            for (Notice n : notices.values()) {
                JsonObject c = n.comments.get(id);
                if (c != null) {
                    if (!user.equals(c.get("user_id").getAsString())) {
                        throw new ApiError(ApiError.PARAM, "只能删除自己的评论");
                    }
                    n.comments.remove(id);
                    owner = n;
                    break;
                }
            }
        }
        if (owner == null) {
            throw new ApiError(ApiError.NOT_FOUND, "评论不存在");
        }
        announce(owner, "508", user);
        return Reply.json(Json.status("1", "删除成功"));
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<String>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (s.trim().length() > 0) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static String join(Set<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }
}
