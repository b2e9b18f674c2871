/*
 * Stand-in for the school's HTTP servers: the API host (Init.SERVICEIP + ":80"), the TIM user
 * action host (url_tim_useraction) and the domain record's other hosts, all served by one
 * com.sun.net.httpserver on 127.0.0.1:80 with a path router. Not part of the app.
 */
package com.obteria.standin.http;

import com.obteria.standin.Json;
import com.obteria.standin.Store;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes by exact path (the app's url_* string values); each area registers its paths
 * (UserHandler, TimHandler, ContactHandler ...). GET and POST are treated alike. Unknown path:
 * HTTP 404. Business errors: HTTP 200 with the error JSON (ApiError). Other failures: HTTP 500.
 */
public class ApiServer {

    private final Store store;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
    private HttpServer server;
    private ExecutorService executor;
    private final boolean log = Boolean.getBoolean("standin.log");

    public ApiServer(Store store) {
        this.store = store;
        new UserHandler(store).register(this);
        new TimHandler(store).register(this);
        new ContactHandler(store).register(this);
        MessageHandler messages = new MessageHandler(store);
        messages.register(this);
        new GroupHandler(store).register(this);
        new HomeHandler(store).register(this);
        RecommendHandler recommend = new RecommendHandler(store);
        recommend.register(this);
        new BjqHandler(store, recommend).register(this);
        new NoticeHandler(store, messages).register(this);
        new CourseHandler(store, messages).register(this);
        new ProfileHandler(store).register(this);
        VersionHandler.of(store).register(this);
    }

    public Store store() {
        return store;
    }

    /** The endpoint of a path, or null. */
    public Endpoint endpoint(String path) {
        return routes.get(path);
    }

    /** Adds (or replaces) the endpoint of a path. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public synchronized void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 64);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        String who = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Request req = Request.from(ex);
            Endpoint endpoint = routes.get(req.path);
            if (endpoint == null) {
                reply = Reply.json(404, Json.error(404, "没有这个接口: " + req.path));
            } else {
                try {
                    reply = endpoint.handle(req);
                } catch (ApiError e) {
                    reply = Reply.json(Json.error(e.code, e.getMessage()));
                }
            }
            if (log) {
                System.out.println("[stand-in http] " + who + " " + req.params() + " -> " + reply.status + " " + reply.body);
            }
        } catch (Exception e) {
            System.err.println("[stand-in http] " + who + " failed");
            e.printStackTrace();
            reply = Reply.json(500, Json.error(500, String.valueOf(e)));
        }
        byte[] bytes = reply.raw != null ? reply.raw : reply.body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
