// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley.toolbox;

import android.webkit.CookieManager;

import com.android.volley.VolleyLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Bridges WebView cookies to the queue: every request sends the cookies the WebView's
 * android.webkit.CookieManager holds for its URL, and setCookies also copies the named cookies of
 * a URL out of it, so that later requests to the same host send them too. A named cookie the
 * WebView no longer has is forgotten.
 */
public class VolleyCookieManager {

    /** host -> (cookie name -> value) */
    private static final Map<String, Map<String, String>> COOKIES =
            new HashMap<String, Map<String, String>>();

    public static void setCookies(String url, String[] names) {
        String host = hostOf(url);
        if (host == null || names == null) {
            return;
        }
        String all;
        try {
            all = CookieManager.getInstance().getCookie(url);
        } catch (RuntimeException e) { // no WebView available on this device
            VolleyLog.e(e, "cannot read WebView cookies for %s", url);
            return;
        }
        Map<String, String> found = new HashMap<String, String>();
        if (all != null) {
            for (String part : all.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    found.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        synchronized (COOKIES) {
            Map<String, String> kept = COOKIES.get(host);
            if (kept == null) {
                kept = new LinkedHashMap<String, String>();
                COOKIES.put(host, kept);
            }
            for (String name : names) {
                String value = found.get(name);
                if (value != null) {
                    kept.put(name, value);
                } else {
                    kept.remove(name);
                }
            }
        }
    }

    /** "a=1; b=2" for the URL: the WebView's cookies, then those remembered for its host. */
    static String getCookieHeader(String url) {
        String host = hostOf(url);
        if (host == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            String web = CookieManager.getInstance().getCookie(url);
            if (web != null) {
                sb.append(web);
            }
        } catch (RuntimeException e) { // no WebView available on this device
            VolleyLog.e(e, "cannot read WebView cookies for %s", url);
        }
        synchronized (COOKIES) {
            Map<String, String> kept = COOKIES.get(host);
            if (kept != null) {
                for (Map.Entry<String, String> cookie : kept.entrySet()) {
                    if (sb.indexOf(cookie.getKey() + "=") >= 0) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(cookie.getKey()).append('=').append(cookie.getValue());
                }
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        try {
            String host = new URL(url).getHost();
            return host == null || host.length() == 0 ? null : host.toLowerCase(Locale.US);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
