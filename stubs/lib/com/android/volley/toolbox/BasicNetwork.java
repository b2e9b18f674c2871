// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs a request with HttpURLConnection. Timeouts are retried as the request's RetryPolicy
 * allows; every other failure ends the request at once.
 */
public class BasicNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                return attempt(request);
            } catch (TimeoutError e) {
                request.getRetryPolicy().retry(e); // rethrows once no attempt is left
                VolleyLog.d("retry after timeout: %s", request.getUrl());
            }
        }
    }

    private NetworkResponse attempt(Request<?> request) throws VolleyError {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(request.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            int timeoutMs = request.getTimeoutMs();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            conn.setDoInput(true);

            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            Map<String, String> requestHeaders = request.getHeaders();
            if (requestHeaders != null) {
                headers.putAll(requestHeaders);
            }
            String cookies = VolleyCookieManager.getCookieHeader(request.getUrl());
            if (cookies != null) {
                String own = headers.get("Cookie");
                headers.put("Cookie", own == null || own.length() == 0 ? cookies : own + "; " + cookies);
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            byte[] body = null;
            switch (request.getMethod()) {
                case Request.Method.DEPRECATED_GET_OR_POST:
                    body = request.getBody();
                    conn.setRequestMethod(body == null ? "GET" : "POST");
                    break;
                case Request.Method.GET:
                    conn.setRequestMethod("GET");
                    break;
                case Request.Method.DELETE:
                    conn.setRequestMethod("DELETE");
                    break;
                case Request.Method.POST:
                    body = request.getBody();
                    conn.setRequestMethod("POST");
                    break;
                case Request.Method.PUT:
                    body = request.getBody();
                    conn.setRequestMethod("PUT");
                    break;
                default:
                    // Public Volley also sends HEAD, OPTIONS, TRACE and PATCH. This stub throws
                    // for each of them.
                    throw new IllegalStateException("Unknown method type: " + request.getMethod());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int status = conn.getResponseCode();
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            Map<String, String> responseHeaders =
                    new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                if (field.getKey() != null && field.getValue() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            NetworkResponse response = new NetworkResponse(status, readBody(conn, status), responseHeaders);
            VolleyLog.d("%s %s -> %d", conn.getRequestMethod(), url, status);
            // A 304 ends here as a ServerError too: unlike public Volley, this stub sends no cache
            // validators and does not answer a 304 with the cached entry.
            if (status < 200 || status > 299) {
                // Public Volley hands 401 and 403 to the retry policy and retries them as far as
                // it allows, and throws ClientError for other 4xx codes. This stub ends the
                // request at once with AuthFailureError or ServerError.
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED
                        || status == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new AuthFailureError(response);
                }
                throw new ServerError(response);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (UnknownHostException e) {
            throw new NoConnectionError(e);
        } catch (ConnectException e) {
            throw new NoConnectionError(e);
        } catch (IOException e) {
            throw new NetworkError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads the whole body, from the error stream for 4xx/5xx answers. */
    private static byte[] readBody(HttpURLConnection conn, int status) throws IOException {
        InputStream in;
        if (status >= 400) {
            in = conn.getErrorStream();
        } else {
            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                in = conn.getErrorStream();
            }
        }
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
