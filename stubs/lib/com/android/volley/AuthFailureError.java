// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** HTTP 401/403, or a request that could not supply its headers/params. */
public class AuthFailureError extends VolleyError {
    private static final long serialVersionUID = 1L;

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(String message, Throwable cause) {
        super(message, cause);
    }
}
