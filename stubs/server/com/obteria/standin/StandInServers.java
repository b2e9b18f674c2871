/*
 * Stand-in for the school's servers as a whole: starts, stops and resets the in-process stand-ins
 * the app talks to during tests and the start runner — the HTTP API/TIM server on 127.0.0.1:80
 * (ApiServer), the push websocket server on 127.0.0.2:80 (PushServer) and the media FTP server on
 * 127.0.0.1:21 (FtpStandIn) — over one in-memory
 * Store seeded from stubs/server/seed.json. Not part of the app.
 */
package com.obteria.standin;

import com.obteria.standin.ftp.FtpStandIn;
import com.obteria.standin.http.ApiServer;
import com.obteria.standin.push.PushServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point. All methods are static, safe to call repeatedly and from any thread:
 * <pre>
 *   StandInServers.start();   // once per JVM; later calls do nothing
 *   StandInServers.reset();   // fresh state from the seed (e.g. in a test's @Before)
 *   StandInServers.stop();    // optional; start() again works
 * </pre>
 * One JVM has one set of servers (the ports are fixed: the app calls ":80"). Robolectric loads
 * test classes in a sandbox class loader of its own, possibly several; a copy of this class loaded
 * there hands every call to the copy of the outermost class loader that has it, so all sandboxes
 * share the same servers and state. That is why the methods here take and return only JDK types.
 * Server threads are daemons: they do not keep a JVM alive.
 */
public final class StandInServers {

    public static final String API_HOST = "127.0.0.1";
    public static final String PUSH_HOST = "127.0.0.2";
    public static final int PORT = 80;
    public static final int FTP_PORT = 21;

    private static final long START_TIMEOUT_MS = 10000;

    private static Store store;
    private static ApiServer api;
    private static PushServer push;
    private static FtpStandIn ftp;

    private StandInServers() {
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts both servers with the seed's state, unless they run already. */
    public static void start() {
        if (forward("start")) {
            return;
        }
        synchronized (StandInServers.class) {
            if (api != null) {
                return;
            }
            if (store == null) {
                store = new Store(Seed.load());
            }
            final Exception[] failure = new Exception[1];
            // Threads inherit the daemon flag of the thread that creates them: the servers'
            // dispatcher, selector and worker threads are made on this daemon thread.
            Thread boot = new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiServer a = new ApiServer(store);
                    PushServer p = null;
                    FtpStandIn f = null;
                    try {
                        a.start(API_HOST, PORT);
                        p = new PushServer(new InetSocketAddress(PUSH_HOST, PORT), store);
                        p.start();
                        p.awaitStarted(START_TIMEOUT_MS);
                        f = new FtpStandIn();
                        f.start(API_HOST, FTP_PORT);
                        api = a;
                        push = p;
                        ftp = f;
                    } catch (Exception e) {
                        failure[0] = e;
                        a.stop();
                        stopQuietly(p);
                        if (f != null) f.stop();
                    }
                }
            }, "standin-boot");
            boot.setDaemon(true);
            boot.start();
            try {
                boot.join(START_TIMEOUT_MS + 5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw new IllegalStateException("stand-in servers could not start on " + API_HOST + ":" + PORT
                        + " / " + PUSH_HOST + ":" + PORT + " (port 80 needs root): " + failure[0], failure[0]);
            }
            if (api == null) {
                throw new IllegalStateException("stand-in servers did not start in time");
            }
        }
    }

    /** Stops both servers (state is kept; start() serves it again). */
    public static void stop() {
        if (forward("stop")) {
            return;
        }
        synchronized (StandInServers.class) {
            if (api != null) {
                api.stop();
                api = null;
            }
            stopQuietly(push);
            push = null;
            if (ftp != null) {
                ftp.stop();
                ftp = null;
            }
        }
    }

    /** Drops all state (accounts, tokens, sessions, push records) and reloads the seed file. */
    public static void reset() {
        if (forward("reset")) {
            return;
        }
        synchronized (StandInServers.class) {
            Seed seed = Seed.load();
            if (store == null) {
                store = new Store(seed);
            } else {
                store.load(seed);
            }
            if (ftp != null) {
                ftp.clear();
            }
        }
    }

    public static boolean isRunning() {
        Object r = call("isRunning");
        if (r != null) {
            return (Boolean) r;
        }
        synchronized (StandInServers.class) {
            return api != null;
        }
    }

    // ------------------------------------------------------------------ what happened (for tests)

    /** User names of successful API log-ins since the last reset, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> logins() {
        Object r = call("logins");
        return r != null ? (List<String>) r : own().logins();
    }

    /** User names of API log-outs (url_logout) since the last reset, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> logouts() {
        Object r = call("logouts");
        return r != null ? (List<String>) r : own().logouts();
    }

    /** User names that logged in on the push server since the last reset, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> pushLogins() {
        Object r = call("pushLogins");
        return r != null ? (List<String>) r : own().pushLogins();
    }

    /** Values of the heartbeat pings the push server answered since the last reset. */
    @SuppressWarnings("unchecked")
    public static List<String> pushPings() {
        Object r = call("pushPings");
        return r != null ? (List<String>) r : own().pings();
    }

    /** The value JSON of each ack frame received since the last reset. */
    @SuppressWarnings("unchecked")
    public static List<String> pushAcks() {
        Object r = call("pushAcks");
        return r != null ? (List<String>) r : own().acks();
    }

    /** The notifications kept for the user that its app has not acked yet, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> pushUnacked(String userName) {
        Object r = call("pushUnacked", new Class<?>[] {String.class}, userName);
        return r != null ? (List<String>) r : own().unacked(userName);
    }

    /** "account/name" of each file uploaded to the FTP stand-in since the last reset. */
    @SuppressWarnings("unchecked")
    public static List<String> ftpFiles() {
        Object r = call("ftpFiles");
        if (r != null) {
            return (List<String>) r;
        }
        FtpStandIn f = ftp;
        return f == null ? new ArrayList<String>() : f.files();
    }

    /** The folder the FTP stand-in keeps its accounts' files in (one sub-folder per account). */
    public static String ftpRoot() {
        Object r = call("ftpRoot");
        if (r != null) {
            return (String) r;
        }
        FtpStandIn f = ftp;
        return f == null ? null : f.root().getAbsolutePath();
    }

    /** Users with an open, logged-in push connection. */
    @SuppressWarnings("unchecked")
    public static List<String> pushConnectedUsers() {
        Object r = call("pushConnectedUsers");
        if (r != null) {
            return (List<String>) r;
        }
        PushServer p = push;
        return p == null ? new ArrayList<String>() : p.connectedUsers();
    }

    /** Sends a text frame to the user's open push connections; returns how many got it. */
    public static int sendPush(String userName, String frame) {
        Object r = call("sendPush", new Class<?>[] {String.class, String.class}, userName, frame);
        if (r != null) {
            return (Integer) r;
        }
        PushServer p = push;
        return p == null ? 0 : p.sendTo(userName, frame);
    }

    /** Puts a release of an app (package name) on the version service (VersionHandler). */
    public static void publishVersion(String identifier, String versionNo, String versionName, String notes) {
        if (root() != StandInServers.class) {
            invoke("publishVersion", new Class<?>[] {String.class, String.class, String.class, String.class},
                    identifier, versionNo, versionName, notes);
            return;
        }
        com.obteria.standin.http.VersionHandler.of(own()).publish(identifier, versionNo, versionName, notes);
    }

    /**
     * The state itself, for code loaded by the same class loader as the servers (the start
     * runner's own code); tests under Robolectric use the JDK-typed methods above.
     */
    public static Store store() {
        synchronized (StandInServers.class) {
            if (store == null) {
                store = new Store(Seed.load());
            }
            return store;
        }
    }

    /** The HTTP server, to add endpoints (same class loader as the servers only). */
    public static ApiServer api() {
        return api;
    }

    private static Store own() {
        return store();
    }

    private static void stopQuietly(PushServer p) {
        if (p != null) {
            try {
                p.stop(1000);
            } catch (Exception ignored) {
                // already stopped
            }
        }
    }

    // ------------------------------------------------------------------ one copy per JVM

    private static volatile Class<?> root;

    /**
     * The copy of this class that owns the servers: the one of the outermost class loader that
     * can load it (Robolectric's sandbox loaders have the test class loader as parent).
     */
    private static Class<?> root() {
        Class<?> r = root;
        if (r == null) {
            r = StandInServers.class;
            ClassLoader own = StandInServers.class.getClassLoader();
            for (ClassLoader p = own == null ? null : own.getParent(); p != null; p = p.getParent()) {
                try {
                    r = Class.forName(StandInServers.class.getName(), false, p);
                } catch (ClassNotFoundException e) {
                    break;
                } catch (LinkageError e) {
                    break;
                }
            }
            root = r;
        }
        return r;
    }

    private static boolean forward(String method) {
        if (root() == StandInServers.class) {
            return false;
        }
        invoke(method, new Class<?>[0]);
        return true;
    }

    /** Result of the root copy's method, or null when this copy is the root. */
    private static Object call(String method) {
        return call(method, new Class<?>[0]);
    }

    private static Object call(String method, Class<?>[] types, Object... args) {
        if (root() == StandInServers.class) {
            return null;
        }
        return invoke(method, types, args);
    }

    private static Object invoke(String method, Class<?>[] types, Object... args) {
        try {
            Method m = root().getMethod(method, types);
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IllegalStateException(t);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers: cannot call " + method, e);
        }
    }
}
