/*
 * Stand-in for the school server's chat endpoints (/message/..., /upload and the uploaded files
 * under /cache): sending, forwarding, the pull by sync stamp that the push processors make, and
 * the file store of uploads. Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.GroupRec;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;
import com.obteria.standin.push.Notices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Callers: MessageApi (sendText: initBasicParams + receiver_id, receiver_type 1 person / 2 group,
 * message_type, text, audio, picture={"source_image_url","thumb_image_url"}; upload: multipart
 * part "picture"; forwardMessageToFriend/Group: user_name, device…, friend_id / group_id,
 * message_id), PushApi.getP2pMessages / getGroupMessages (signed, p2p_message_sync_at /
 * group_message_sync_at). Every stored message gets a message_id and a sync stamp (increasing);
 * a pull hands out the messages to the caller (a group's: to its members but the sender) newer
 * than the stamp it sends, with the newest stamp; the receivers get a push notice (Notices.chat).
 * The message_type the pull sends (the push notice's type) does not filter.
 */
public class MessageHandler {

    /** prefix the server puts before upload paths (the app strips it: MessageApi.REGULAR) */
    static final String UPLOAD_PREFIX = "/uxin";

    private final Store store;
    private ApiServer api;
    /** message_id → message, in send order */
    private final Map<String, Msg> messages = new LinkedHashMap<String, Msg>();
    /** served path (without UPLOAD_PREFIX) → bytes */
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private long lastStamp;
    private int nextId = 1;

    static final class Msg {
        String id, senderId, senderType, receiverId, groupId, type, text, audio, picture, createdAt;
        long stamp;
    }

    public MessageHandler(Store store) {
        this.store = store;
        store.onLoad(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        });
    }

    synchronized void clear() {
        messages.clear();
        // the routes of dropped files stay and answer "not found"
        files.clear();
        nextId = 1;
    }

    public void register(ApiServer api) {
        this.api = api;
        // url_send_message
        api.route("/message/sendMessage", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return send(req);
            }
        });
        // url_forward_message_to_friend / _group
        api.route("/message/forwardMessageToFriend", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return forward(req, false);
            }
        });
        api.route("/message/forwardMessageToGroup", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return forward(req, true);
            }
        });
        // url_push_single_chat / url_push_group_chat
        api.route("/message/getLatestP2PMessages", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return pull(req, false);
            }
        });
        api.route("/message/getLatestGroupMessages", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return pull(req, true);
            }
        });
        // url_upload
        api.route("/upload", new Endpoint() {
            @Override
            public Reply handle(Request req) throws ApiError {
                return upload(req);
            }
        });
    }

    // ---------------------------------------------------------------- send, forward

    Reply send(Request req) throws ApiError {
        UserRec caller = Auth.caller(req, store, true);
        String type = req.require("message_type");
        String text = req.param("text", "");
        String audio = req.param("audio", "");
        String picture = req.param("picture", "");
        if (picture.length() > 0) {
            try {
                JsonObject p = Json.parseObject(picture);
                if (!p.has("source_image_url") || !p.has("thumb_image_url")) {
                    throw new IllegalArgumentException();
                }
                picture = Json.GSON.toJson(p);
            } catch (RuntimeException e) {
                throw new ApiError(ApiError.PARAM, "图片参数错误");
            }
        }
        if (text.trim().length() == 0 && audio.length() == 0 && picture.length() == 0) {
            throw new ApiError(ApiError.PARAM, "消息内容不能为空");
        }
        boolean group = "2".equals(req.require("receiver_type"));
        Msg m = new Msg();
        m.senderId = caller.id;
        m.senderType = caller.user_type;
        m.type = type;
        m.text = text;
        m.audio = audio;
        m.picture = picture;
        address(m, caller, req.require("receiver_id"), group);
        store(m);
        Notices.chat(store, m.senderId, m.receiverId, m.groupId, m.type, m.id);
        return Reply.json(echo(m));
    }

    Reply forward(Request req, boolean group) throws ApiError {
        UserRec caller = Auth.caller(req, store, false);
        Msg src;
        synchronized (this) {
            src = messages.get(req.require("message_id"));
            if (src == null) {
                // a notice's copy for the caller (deliver)
                src = messages.get("notice " + req.require("message_id") + " " + caller.id);
            }
        }
        if (src == null || !canSee(caller, src)) {
            throw new ApiError(ApiError.NOT_FOUND, "消息不存在");
        }
        Msg m = new Msg();
        m.senderId = caller.id;
        m.senderType = caller.user_type;
        m.type = src.type;
        m.text = src.text;
        m.audio = src.audio;
        m.picture = src.picture;
        address(m, caller, req.require(group ? "group_id" : "friend_id"), group);
        store(m);
        Notices.chat(store, m.senderId, m.receiverId, m.groupId, m.type, m.id);
        return Reply.json(echo(m));
    }

    /** Receiver checks: a person that exists, or a group the sender belongs to. */
    private void address(Msg m, UserRec caller, String receiverId, boolean group) throws ApiError {
        if (group) {
            GroupRec g = store.group(receiverId);
            if (g == null) {
                throw new ApiError(ApiError.NOT_FOUND, "群组不存在");
            }
            synchronized (store) {
                if (!g.members.contains(caller.id)) {
                    throw new ApiError(ApiError.NOT_FOUND, "你不是该群成员");
                }
            }
            m.groupId = g.id;
        } else if (store.userById(receiverId) == null) {
            throw new ApiError(ApiError.NO_USER, "接收人不存在");
        }
        m.receiverId = receiverId;
    }

    private boolean canSee(UserRec u, Msg m) {
        if (m.groupId != null) {
            GroupRec g = store.group(m.groupId);
            synchronized (store) {
                return g != null && g.members.contains(u.id);
            }
        }
        return u.id.equals(m.senderId) || u.id.equals(m.receiverId);
    }

    private synchronized Msg store(Msg m) {
        m.id = String.valueOf(nextId++);
        m.stamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = m.stamp;
        m.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(m.stamp));
        messages.put(m.id, m);
        return m;
    }

    /**
     * A notice's copy for one receiver (NoticeHandler): pulled like a one-to-one message, under
     * the notice's id (the receiver posts its read statistic with it).
     */
    void deliver(String noticeId, UserRec sender, String receiverId, String type, String text, String createdAt) {
        Msg m = new Msg();
        m.id = noticeId;
        m.senderId = sender.id;
        m.senderType = sender.user_type;
        m.receiverId = receiverId;
        m.type = type;
        m.text = text;
        m.audio = "";
        m.picture = "";
        m.createdAt = createdAt;
        synchronized (this) {
            m.stamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            lastStamp = m.stamp;
            messages.put("notice " + noticeId + " " + receiverId, m);
        }
    }

    /** What MessageSendParser reads. */
    private static JsonObject echo(Msg m) {
        JsonObject o = Json.obj("sender_id", m.senderId, "receiver_id", m.receiverId,
                "receiver_type", m.groupId != null ? "2" : "1", "message_id", m.id,
                "message_type", m.type, "text", m.text, "created_at", m.createdAt);
        if (m.groupId != null) {
            Json.put(o, "group_id", m.groupId);
        }
        return o;
    }

    // ---------------------------------------------------------------- pull

    Reply pull(Request req, boolean group) throws ApiError {
        UserRec caller = Auth.caller(req, store, true);
        String key = group ? "group_message_sync_at" : "p2p_message_sync_at";
        long since;
        try {
            since = Long.parseLong(req.param(key, "0").trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        List<Msg> all;
        synchronized (this) {
            all = new ArrayList<Msg>(messages.values());
        }
        JsonArray list = new JsonArray();
        long newest = since;
        for (Msg m : all) {
            if (m.stamp <= since || caller.id.equals(m.senderId) || (m.groupId != null) != group) {
                continue;
            }
            if (group ? !canSee(caller, m) : !caller.id.equals(m.receiverId)) {
                continue;
            }
            list.add(bean(m));
            newest = Math.max(newest, m.stamp);
        }
        return Reply.json(Json.obj(key, String.valueOf(newest), group ? "group_messages" : "p2p_messages", list));
    }

    /** What MessageBeanParser reads (no nulls: it reads absent keys as ""). */
    private static JsonObject bean(Msg m) {
        JsonObject o = Json.obj("message_id", m.id, "message_type", m.type, "sender_id", m.senderId,
                "sender_type", m.senderType == null ? "" : m.senderType, "receiver_id", m.receiverId,
                "text", m.text, "audio", m.audio, "created_at", m.createdAt);
        if (m.groupId != null) {
            Json.put(o, "group_id", m.groupId);
        }
        if (m.picture.length() > 0) {
            Json.put(o, "picture", Json.parseObject(m.picture));
        }
        return o;
    }

    // ---------------------------------------------------------------- upload, files

    /**
     * multipart/form-data, the file in part "picture" → text "/uxin/cache/upload/<n>.<ext>"; the
     * file is then served (GET) at that path and at it without "/uxin".
     */
    Reply upload(Request req) throws ApiError {
        Part part = filePart(req, "picture");
        String ext = "";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0 && part.fileName.length() - dot <= 6) {
            ext = part.fileName.substring(dot);
        }
        final String path;
        synchronized (this) {
            path = "/cache/upload/" + (files.size() + 1) + "_" + System.nanoTime() + ext;
            files.put(path, part.data);
        }
        Endpoint serve = new Endpoint() {
            @Override
            public Reply handle(Request r) throws ApiError {
                byte[] data;
                synchronized (MessageHandler.this) {
                    data = files.get(path);
                }
                if (data == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "文件不存在");
                }
                return Reply.bytes("application/octet-stream", data);
            }
        };
        api.route(path, serve);
        api.route(UPLOAD_PREFIX + path, serve);
        return Reply.text(UPLOAD_PREFIX + path);
    }

    /** The stored bytes of a served path (with or without the prefix), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path.startsWith(UPLOAD_PREFIX) ? path.substring(UPLOAD_PREFIX.length()) : path);
    }

    static final class Part {
        String fileName;
        byte[] data;
    }

    /** The multipart request's non-empty file part of that name; else the error. */
    static Part filePart(Request req, String name) throws ApiError {
        String type = req.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(ApiError.PARAM, "不是文件上传");
        }
        String boundary = type.substring(b + 9).replace("\"", "").trim();
        Part part = findFile(req.body, boundary, name);
        if (part == null || part.data.length == 0) {
            throw ApiError.missing(name);
        }
        return part;
    }

    private static Part findFile(byte[] body, String boundary, String name) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headStart > body.length || headEnd < 0) {
                return null;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                return null;
            }
            if (head.contains("name=\"" + name + "\"") && head.contains("filename=\"")) {
                Part p = new Part();
                int f = head.indexOf("filename=\"") + 10;
                p.fileName = head.substring(f, head.indexOf('"', f));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
                p.data = out.toByteArray();
                return p;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
