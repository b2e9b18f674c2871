// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Reads charset and cache-related values out of response headers. */
public class HttpHeaderParser {

    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    /** Charset named in Content-Type, or ISO-8859-1 (the HTTP default) when there is none. */
    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CONTENT_CHARSET);
    }

    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    String charset = pair[1].trim().replace("\"", "");
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return defaultCharset;
    }

    /** Never null; the stand-in has no cache, so this only records body, ETag and Date. */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        if (response == null) {
            return entry;
        }
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.etag = header(response.headers, "ETag");
        String date = header(response.headers, "Date");
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                entry.serverDate = format.parse(date).getTime();
            } catch (ParseException e) {
                entry.serverDate = 0;
            }
        }
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        String value = headers.get(name);
        if (value != null) {
            return value;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
