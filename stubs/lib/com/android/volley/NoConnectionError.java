// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** No connection could be opened (unknown host, connection refused). */
public class NoConnectionError extends NetworkError {
    private static final long serialVersionUID = 1L;

    public NoConnectionError() {
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
