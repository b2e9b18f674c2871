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
 * Bridges WebView cookies to the queue: setCookies copies the named cookies of a URL out of
 * android.webkit.CookieManager, and every later request to the same host sends them in its
 * "Cookie" header. A named cookie the WebView no longer has is forgotten.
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

    /** "a=1; b=2" for the URL's host, or null when nothing is remembered for it. */
    static String getCookieHeader(String url) {
        String host = hostOf(url);
        if (host == null) {
            return null;
        }
        synchronized (COOKIES) {
            Map<String, String> kept = COOKIES.get(host);
            if (kept == null || kept.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> cookie : kept.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            return sb.toString();
        }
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
