// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** Performs one request over the wire (retries included). */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
