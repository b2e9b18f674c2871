// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** Connect or read took longer than the retry policy's timeout. */
public class TimeoutError extends VolleyError {
    private static final long serialVersionUID = 1L;

    public TimeoutError() {
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
