// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** The server answered with a status outside 2xx. */
public class ServerError extends VolleyError {
    private static final long serialVersionUID = 1L;

    public ServerError() {
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
