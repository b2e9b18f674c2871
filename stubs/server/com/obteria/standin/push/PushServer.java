/*
 * Stand-in for the push ("长连接") server: a websocket server (Java-WebSocket WebSocketServer) on
 * 127.0.0.2:80, path /notification/listenWebSocket. It takes the client's login, answers its
 * heartbeat pings, and pushes frames to a signed-in user's connections; what a user's app has not
 * acked yet (Store.keep) is sent again at the user's next login.
 * Not part of the app.
 */
package com.obteria.standin.push;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obteria.standin.Json;
import com.obteria.standin.Seed.UserRec;
import com.obteria.standin.Store;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Frames are JSON text {"type":…,"value":…} both ways (sb/ChangLianJie, ListenterClient):
 * <ul>
 * <li>client {"type":"login","value":{"user_name","device_identifier","device_type","version"}}:
 * the connection belongs to that user from now on (recorded); an unknown user gets
 * {"type":"error","value":[{"code":"1001","message":…}]}, a frame without user_name code 1002;
 * the user's open connections from another device_identifier get code 1000 (signed in elsewhere)
 * and are no longer the user's.
 * Then the user's notifications not yet acked (Store.unacked) follow, one notify frame each.</li>
 * <li>client {"type":"ping","value":<user id>} → {"type":"ping","value":"<server ms>"}.</li>
 * <li>client {"type":"ack","value":[{"notification":…}]} → recorded; the notifications are no longer
 * kept for the connection's user.</li>
 * <li>anything else (the empty frame a client without user sends, bad JSON) is ignored.</li>
 * </ul>
 */
public class PushServer extends WebSocketServer implements Store.Notifier {

    public static final String PATH = "/notification/listenWebSocket";

    private final Store store;
    /** connection → user name it logged in as */
    private final Map<WebSocket, String> users = new ConcurrentHashMap<WebSocket, String>();
    /** connection → device_identifier of its login */
    private final Map<WebSocket, String> devices = new ConcurrentHashMap<WebSocket, String>();
    /** connections opened on another path: ignored, then closed */
    private final Map<WebSocket, String> refused = new ConcurrentHashMap<WebSocket, String>();
    private final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "standin-push-closer");
            t.setDaemon(true);
            return t;
        }
    });
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final boolean log = Boolean.getBoolean("standin.log");

    public PushServer(InetSocketAddress address, Store store) {
        super(address);
        this.store = store;
        store.setNotifier(this);
        // The client pings (heartbeat frames and WS pings); the server does not ping back.
        setConnectionLostTimeout(0);
    }

    /** Waits until the server listens; throws what kept it from binding. */
    public void awaitStarted(long millis) throws Exception {
        if (!started.await(millis, TimeUnit.MILLISECONDS)) {
            throw new IllegalStateException("push stand-in did not start within " + millis + " ms");
        }
        if (startError != null) {
            throw startError;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        String path = resource == null ? "" : resource.split("\\?", 2)[0];
        if (!PATH.equals(path)) {
            // Only the one path is served. Closed a moment later: Java-WebSocket 1.3.4 fails
            // when a connection is closed inside onOpen, before its handshake is done.
            refused.put(conn, resource);
            final WebSocket c = conn;
            final String r = resource;
            closer.schedule(new Runnable() {
                @Override
                public void run() {
                    c.close(CloseFrame.POLICY_VALIDATION, "no websocket at " + r);
                }
            }, 100, TimeUnit.MILLISECONDS);
            return;
        }
        if (log) {
            System.out.println("[stand-in push] open " + conn.getRemoteSocketAddress());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
        devices.remove(conn);
        refused.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself (binding the port ...)
            startError = ex;
            started.countDown();
        }
        if (log || conn == null) {
            System.err.println("[stand-in push] error: " + ex);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (log) {
            System.out.println("[stand-in push] <- " + message);
        }
        if (refused.containsKey(conn)) {
            return;
        }
        JsonObject frame;
        try {
            JsonElement e = JsonParser.parseString(message);
            if (!e.isJsonObject()) {
                return;
            }
            frame = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = frame.has("type") && frame.get("type").isJsonPrimitive() ? frame.get("type").getAsString() : "";
        JsonElement value = frame.get("value");
        if ("login".equals(type)) {
            login(conn, value);
        } else if ("ping".equals(type)) {
            store.recordPing(value == null || value.isJsonNull() ? ""
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            send(conn, Json.obj("type", "ping", "value", String.valueOf(System.currentTimeMillis())));
        } else if ("ack".equals(type)) {
            store.recordAck(users.get(conn), value == null ? "null" : value.toString());
        }
    }

    private void login(WebSocket conn, JsonElement value) {
        JsonObject v = null;
        if (value != null && value.isJsonObject()) {
            v = value.getAsJsonObject();
        } else if (value != null && value.isJsonPrimitive()) {
            try {
                v = JsonParser.parseString(value.getAsString()).getAsJsonObject();
            } catch (RuntimeException ignored) {
                v = null;
            }
        }
        String name = v != null && v.has("user_name") && v.get("user_name").isJsonPrimitive()
                ? v.get("user_name").getAsString() : "";
        if (name.length() == 0) {
            sendError(conn, "1002", "参数错误");
            return;
        }
        UserRec u = store.userByName(name);
        if (u == null) {
            sendError(conn, "1001", "用户不存在或已停用");
            return;
        }
        String device = v.has("device_identifier") && v.get("device_identifier").isJsonPrimitive()
                ? v.get("device_identifier").getAsString() : "";
        for (Map.Entry<WebSocket, String> e : users.entrySet()) {
            if (e.getKey() != conn && e.getValue().equals(u.name) && !device.equals(devices.get(e.getKey()))) {
                users.remove(e.getKey());
                sendError(e.getKey(), "1000", "帐号已在别处登录");
            }
        }
        users.put(conn, u.name);
        devices.put(conn, device);
        store.recordPushLogin(u.name);
        for (String notification : store.unacked(u.name)) {
            send(conn, frame(notification));
        }
    }

    private void sendError(WebSocket conn, String code, String message) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(Json.obj("code", code, "message", message));
        send(conn, Json.obj("type", "error", "value", list));
    }

    private void send(WebSocket conn, JsonObject frame) {
        String text = Json.GSON.toJson(frame);
        if (log) {
            System.out.println("[stand-in push] -> " + text);
        }
        try {
            conn.send(text);
        } catch (RuntimeException e) {
            // closed meanwhile
        }
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        closer.shutdownNow();
        super.stop(timeout);
    }

    /**
     * The notify frame of one stored item: {"type":"notify","value":[{"notification":n}]},
     * value a real array, n the notification object ({"type":code,"value":…}). The client acks it
     * with the same object (recorded by onMessage). Returns the connections reached.
     */
    @Override
    public int notifyUser(String userName, String notificationJson) {
        if (log) {
            System.out.println("[stand-in push] notify " + userName + " " + notificationJson);
        }
        return sendTo(userName, Json.GSON.toJson(frame(notificationJson)));
    }

    private static JsonObject frame(String notificationJson) {
        com.google.gson.JsonArray value = new com.google.gson.JsonArray();
        value.add(Json.obj("notification", JsonParser.parseString(notificationJson)));
        return Json.obj("type", "notify", "value", value);
    }

    /** Sends a text frame to every open connection the user logged in on; returns how many. */
    public int sendTo(String userName, String frame) {
        int n = 0;
        for (Map.Entry<WebSocket, String> e : users.entrySet()) {
            if (e.getValue().equalsIgnoreCase(userName) && e.getKey().isOpen()) {
                try {
                    e.getKey().send(frame);
                    n++;
                } catch (RuntimeException ignored) {
                    // closed meanwhile
                }
            }
        }
        return n;
    }

    /** Users with an open, logged-in connection. */
    public java.util.List<String> connectedUsers() {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (Map.Entry<WebSocket, String> e : users.entrySet()) {
            if (e.getKey().isOpen() && !out.contains(e.getValue())) {
                out.add(e.getValue());
            }
        }
        return out;
    }
}
