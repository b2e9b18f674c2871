/*
 * Runs HTTP GET and POST requests with HttpURLConnection on a shared pool of three daemon threads,
 * and reports each one to an AjaxCallBack on the main thread. For each request, onStart is posted
 * before the work is queued, and onSuccess or onFailure is posted after it finishes. Headers and
 * timeout belong to the instance and are copied when a request is issued. POST bodies are
 * form-encoded, or multipart when the params carry files. Replies are decoded with the charset
 * named in the response Content-Type, and with UTF-8 otherwise.
 */
package com.valrivel.http.net.base;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简单的异步 HTTP 客户端(afinal FinalHttp 的样式)：请求在后台线程用 HttpURLConnection 执行，
 * 回调 AjaxCallBack 在主线程进行。POST 在有文件参数时用 multipart/form-data，否则用表单编码。
 */
public class VcomHttp {

    /**
     * Ten seconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final String CHARSET = "UTF-8";

    /**
     * Shared by every instance, so at most three requests run at once and later ones wait in the
     * queue; the threads are daemons, so they never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in the order they are created, e.g. "VcomHttp #1", then
            // "VcomHttp #2".
            Thread thread = new Thread(r, "VcomHttp #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * All callbacks go through this handler, so they run on the main thread whichever pool thread
     * finished the request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Insertion order is kept when the headers are set on the connection; adding a header name
     * again replaces its earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int timeout = DEFAULT_TIMEOUT;

    public VcomHttp() {
    }

    /** 连接与读取超时(毫秒)。 */
    public void configTimeout(int timeout) {
        // Affects only requests issued after this call, since execute copies the value; 0 means no
        // timeout for HttpURLConnection.
        this.timeout = timeout;
    }

    /** 之后每个请求都带上的请求头。 */
    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    /** GET；params 可为 null，文本参数拼在查询串里。 */
    public void get(String url, AjaxParams params, AjaxCallBack callBack) {
        String query = params == null ? "" : params.getParamString();
        String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        // A null postParams is what makes execute skip writeBody, so the connection keeps its
        // default GET method.
        execute(fullUrl, null, callBack);
    }

    /** POST；params 可为 null。 */
    public void post(String url, AjaxParams params, AjaxCallBack callBack) {
        // Replacing null with empty params keeps postParams non-null, so the request is still a
        // POST, sent with an empty form body.
        execute(url, params == null ? new AjaxParams() : params, callBack);
    }

    private void execute(final String url, final AjaxParams postParams, final AjaxCallBack callBack) {
        // Snapshots taken on the caller's thread, so addHeader or configTimeout called after this
        // point never changes a request already issued.
        final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
        final int requestTimeout = timeout;
        // Posted before the worker is queued, and the result goes through the same handler later,
        // so onStart always comes before onSuccess or onFailure.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the request fails before a status is read, for example when the
                // connection is refused; onFailure then receives 0.
                int code = 0;
                String result;
                boolean success = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(requestTimeout);
                    conn.setReadTimeout(requestTimeout);
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (postParams != null) {
                        // Must come before getResponseCode, because that call sends the request,
                        // and the method and body can't be set after connecting.
                        writeBody(conn, postParams);
                    }
                    code = conn.getResponseCode();
                    // Only 2xx counts as success; e.g. a 404 or a 500 goes to onFailure with that
                    // code.
                    success = code >= 200 && code < 300;
                    // The error stream carries the server's error body to onFailure; it may be
                    // null, for instance when there is no body.
                    InputStream in = success ? conn.getInputStream() : conn.getErrorStream();
                    // Without a body, the status line's reason phrase is used instead, e.g. "Not
                    // Found".
                    result = in == null ? conn.getResponseMessage() : readFully(in, charsetOf(conn));
                } catch (IOException e) {
                    success = false;
                    // The result becomes the exception's class and message; code keeps whatever
                    // was read, which is 0, or the status when reading the body failed.
                    result = e.toString();
                } finally {
                    if (conn != null) {
                        // Runs on both paths, after the body has already been read fully into
                        // result.
                        conn.disconnect();
                    }
                }
                deliver(callBack, success, code, result);
            }
        });
    }

    /**
     * A null callback still runs the request; nothing is posted.
     */
    private static void deliver(final AjaxCallBack callBack, final boolean success, final int code,
            final String result) {
        if (callBack == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onFailure(code, result);
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
        // The method, the output flag and the streaming mode must all be set before
        // getOutputStream opens the connection.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (!params.hasFiles()) {
            // Encoded first so the exact byte length is known, which lets fixed-length streaming
            // send a Content-Length without buffering.
            byte[] body = params.getParamString().getBytes(CHARSET);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return;
        }
        // Every part begins with "--" plus this boundary, and the body ends with "--" boundary
        // "--".
        String boundary = "----VcomHttp" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked, because the total size with the files is never computed in advance; it is sent
        // in 8192-byte chunks.
        conn.setChunkedStreamingMode(8192);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Text fields are written first, then files; each part is a header block, a blank line,
        // the value, then CRLF.
        for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
            out.write(entry.getValue().getBytes(CHARSET));
            out.write("\r\n".getBytes(CHARSET));
        }
        for (Map.Entry<String, File> entry : params.getFileParams()) {
            File file = entry.getValue();
            // Guessed from the file extension, e.g. "a.png" gives image/png; an unknown extension
            // falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(CHARSET));
            // The file is streamed in 8 KB blocks rather than read whole; a missing file throws
            // FileNotFoundException, an IOException, which ends in onFailure.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Closes the file even when writing to the connection fails.
                in.close();
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        // The closing delimiter; closing the stream then ends the chunked body.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.close();
    }

    /** Content-Type 里的 charset，缺省 UTF-8。 */
    private static String charsetOf(HttpURLConnection conn) {
        // For example, "text/html; Charset=\"ISO-8859-1\"" is split on ";", each part is trimmed,
        // the prefix is matched regardless of case, and the quotes are dropped, giving ISO-8859-1.
        // A null type, or one with no charset part, gives UTF-8.
        String contentType = conn.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return CHARSET;
    }

    private static String readFully(InputStream in, String charset) throws IOException {
        try {
            // The whole body is collected before decoding, so a multi-byte character split across
            // two reads still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so the
            // request is reported through onFailure.
            return new String(bytes.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
