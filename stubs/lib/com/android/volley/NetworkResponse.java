// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/** Raw HTTP answer: status, body bytes and headers (header names compared case-insensitively). */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data != null ? data : new byte[0];
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
    }
}
