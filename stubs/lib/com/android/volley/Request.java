// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request. Subclasses turn the raw answer into T (on a worker thread) and hand it to
 * their listener (on the main thread). Fork difference: getParams() values are Objects.
 */
public abstract class Request<T> {

    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /** Higher priorities leave the queue first; equal priorities keep FIFO order. */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private volatile boolean canceled;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private CachePolicy cachePolicy = CachePolicy.NOCACHE;
    private RequestQueue requestQueue;
    private int sequence;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** A cancelled request is never delivered to its listeners. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    /** Stored only: this stand-in has no cache and always goes to the network. */
    public Request<?> setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** Extra request headers; must not return a map the caller expects to be modified. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Form fields for POST/PUT bodies; values are written with String.valueOf. */
    protected Map<String, Object> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** Form-url-encoded params, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, Object> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        String encoding = getParamsEncoding();
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
            }
            return sb.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }

    /** Worker thread: turns the raw answer into a result or an error. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Worker thread: lets subclasses refine a network error before it is delivered. */
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    /** Main thread. */
    protected abstract void deliverResponse(T response);

    /** Main thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    // ---- bookkeeping used by RequestQueue ----

    void setRequestQueue(RequestQueue queue, int sequence) {
        this.requestQueue = queue;
        this.sequence = sequence;
    }

    int getSequence() {
        return sequence;
    }

    void finish() {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + url + " " + getPriority() + " " + sequence;
    }
}
