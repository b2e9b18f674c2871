// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** Base of every error a request can end with. */
public class VolleyError extends Exception {
    private static final long serialVersionUID = 1L;

    /** The server's answer when the error came from an HTTP status, otherwise null. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
