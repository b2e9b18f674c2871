/*
 * Stand-in for the school server's request decoding: one HTTP request with its query and form
 * parameters (application/x-www-form-urlencoded, as the app's Volley and HttpClient send them).
 * Not part of the app.
 */
package com.obteria.standin.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parameters: the query string first, then the form body (a body value wins). */
public final class Request {

    public final String method;
    public final String path;
    /** Host header without port ("127.0.0.1", "sso.school-link.example" ...) */
    public final String host;
    public final Headers headers;
    public final byte[] body;
    private final Map<String, String> params;

    Request(String method, String path, String host, Headers headers, byte[] body, Map<String, String> params) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.headers = headers;
        this.body = body;
        this.params = params;
    }

    static Request from(HttpExchange ex) throws IOException {
        Headers h = ex.getRequestHeaders();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> params = new LinkedHashMap<String, String>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            decodeForm(rawQuery, "UTF-8", params);
        }
        String type = h.getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            String charset = charsetOf(type);
            decodeForm(new String(body, "ISO-8859-1"), charset, params);
        }
        String host = h.getFirst("Host");
        if (host != null && host.indexOf(':') >= 0 && !host.startsWith("[")) {
            host = host.substring(0, host.indexOf(':'));
        }
        return new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), host, h, body, params);
    }

    /** The parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or the default when absent or empty. */
    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.length() == 0 ? def : v;
    }

    /** The parameter; a missing or empty one is the error 1002. */
    public String require(String name) throws ApiError {
        String v = params.get(name);
        if (v == null || v.length() == 0) {
            throw ApiError.missing(name);
        }
        return v;
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && v.length() > 0;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static void decodeForm(String raw, String charset, Map<String, String> into)
            throws UnsupportedEncodingException {
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
