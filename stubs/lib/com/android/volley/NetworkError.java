// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** The connection failed while talking to the server (I/O error). */
public class NetworkError extends VolleyError {
    private static final long serialVersionUID = 1L;

    public NetworkError() {
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
