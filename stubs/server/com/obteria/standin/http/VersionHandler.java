/*
 * Stand-in for the app store's version service the client's update check asks (UxinVersionService:
 * server_version_host + url_get_new_versionNo / url_get_version_detail), with each release's
 * notes page and APK file. State from seed.json "app_versions", reloaded on reset; a test
 * publishes a newer release with StandInServers.publishVersion. Not part of the app.
 */
package com.obteria.standin.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obteria.standin.Json;
import com.obteria.standin.Seed;
import com.obteria.standin.Store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Form params identifier (the app's package) and platform ("3", Android). url_get_new_versionNo →
 * {version_no, version_name} of the highest version_no (a versionCode, compared as a number);
 * url_get_version_detail (+ version_no) → {version_no, version_name, download_url, release_url},
 * absolute on the host the request was sent to. An unknown app or version is an error. The APK
 * (/version/download/&lt;package&gt;_&lt;no&gt;.apk) is a small zip naming the package and version; the
 * notes page is /version/release/&lt;package&gt;_&lt;no&gt;.html. Both answer 404 once the release is gone.
 */
public class VersionHandler {

    private static final Map<Store, VersionHandler> BY_STORE = new WeakHashMap<Store, VersionHandler>();

    /** package → versionCode → {version_no, version_name, notes} */
    private final Map<String, TreeMap<Long, JsonObject>> releases = new LinkedHashMap<String, TreeMap<Long, JsonObject>>();
    private ApiServer api;

    /** The store's one handler (its releases outlive a server restart, like the store's state). */
    public static synchronized VersionHandler of(Store store) {
        VersionHandler h = BY_STORE.get(store);
        if (h == null) {
            h = new VersionHandler();
            BY_STORE.put(store, h);
            final VersionHandler handler = h;
            store.onLoad(new Runnable() {
                public void run() {
                    handler.load();
                }
            });
            h.load();
        }
        return h;
    }

    private synchronized void load() {
        releases.clear();
        JsonObject seed = Seed.load().app_versions;
        if (seed == null) return;
        for (Map.Entry<String, JsonElement> app : seed.entrySet()) {
            for (JsonElement r : app.getValue().getAsJsonArray()) {
                JsonObject o = r.getAsJsonObject();
                add(app.getKey(), o.get("version_no").getAsString(), o.get("version_name").getAsString(),
                        o.has("notes") ? o.get("notes").getAsString() : "");
            }
        }
    }

    /** Puts a release of the app on the store (replacing one with the same version_no). */
    public synchronized void publish(String identifier, String versionNo, String versionName, String notes) {
        add(identifier, versionNo, versionName, notes);
    }

    private void add(String identifier, String versionNo, String versionName, String notes) {
        TreeMap<Long, JsonObject> app = releases.get(identifier);
        if (app == null) {
            app = new TreeMap<Long, JsonObject>();
            releases.put(identifier, app);
        }
        app.put(Long.parseLong(versionNo), Json.obj("version_no", versionNo, "version_name", versionName, "notes", notes));
        if (api != null) {
            routeFiles(identifier, versionNo);
        }
    }

    public synchronized void register(ApiServer api) {
        this.api = api;
        api.route("/version/getNewVersionNo", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                JsonObject r = app(req).lastEntry().getValue();
                return Reply.json(Json.obj("version_no", r.get("version_no").getAsString(),
                        "version_name", r.get("version_name").getAsString()));
            }
        });
        api.route("/version/getVersionDetail", new Endpoint() {
            public Reply handle(Request req) throws ApiError {
                return detail(req);
            }
        });
        for (Map.Entry<String, TreeMap<Long, JsonObject>> app : releases.entrySet()) {
            for (JsonObject r : app.getValue().values()) {
                routeFiles(app.getKey(), r.get("version_no").getAsString());
            }
        }
    }

    private synchronized TreeMap<Long, JsonObject> app(Request req) throws ApiError {
        String identifier = req.require("identifier");
        if (!"3".equals(req.require("platform"))) {
            throw new ApiError(ApiError.PARAM, "不支持的平台: " + req.param("platform"));
        }
        TreeMap<Long, JsonObject> app = releases.get(identifier);
        if (app == null || app.isEmpty()) {
            throw new ApiError(ApiError.NOT_FOUND, "没有这个应用: " + identifier);
        }
        return app;
    }

    private synchronized Reply detail(Request req) throws ApiError {
        String identifier = req.require("identifier");
        String versionNo = req.require("version_no");
        JsonObject r;
        try {
            r = app(req).get(Long.parseLong(versionNo.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.PARAM, "版本号不是数字: " + versionNo);
        }
        if (r == null) {
            throw new ApiError(ApiError.NOT_FOUND, "没有这个版本: " + versionNo);
        }
        String base = "http://" + req.host;
        return Reply.json(Json.obj("version_no", r.get("version_no").getAsString(),
                "version_name", r.get("version_name").getAsString(),
                "download_url", base + apkPath(identifier, versionNo),
                "release_url", base + pagePath(identifier, versionNo)));
    }

    static String apkPath(String identifier, String versionNo) {
        return "/version/download/" + identifier + "_" + versionNo + ".apk";
    }

    static String pagePath(String identifier, String versionNo) {
        return "/version/release/" + identifier + "_" + versionNo + ".html";
    }

    private void routeFiles(final String identifier, final String versionNo) {
        api.route(apkPath(identifier, versionNo), new Endpoint() {
            public Reply handle(Request req) {
                JsonObject r = release(identifier, versionNo);
                return r == null ? gone() : Reply.bytes("application/vnd.android.package-archive", apk(identifier, r));
            }
        });
        api.route(pagePath(identifier, versionNo), new Endpoint() {
            public Reply handle(Request req) {
                JsonObject r = release(identifier, versionNo);
                return r == null ? gone() : Reply.bytes("text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\">"
                        + "<title>新版更新</title></head><body><h3>" + r.get("version_name").getAsString() + "</h3><p>"
                        + r.get("notes").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private synchronized JsonObject release(String identifier, String versionNo) {
        TreeMap<Long, JsonObject> app = releases.get(identifier);
        return app == null ? null : app.get(Long.parseLong(versionNo));
    }

    private static Reply gone() {
        return new Reply(404, "text/plain; charset=UTF-8", "没有这个版本");
    }

    /** The release's package file: a zip whose manifest entry names the package and version. */
    static byte[] apk(String identifier, JsonObject r) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(buf);
            // Unlike a real Android APK, this zip holds only a plain-text META-INF/MANIFEST.MF
            // entry and has no AndroidManifest.xml, classes.dex or signature, so Android's package
            // installer cannot parse or install it; a client can only download it and read its
            // bytes.
            ZipEntry e = new ZipEntry("META-INF/MANIFEST.MF");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(("Manifest-Version: 1.0\nPackage: " + identifier + "\nVersion-Code: "
                    + r.get("version_no").getAsString() + "\nVersion-Name: " + r.get("version_name").getAsString()
                    + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
