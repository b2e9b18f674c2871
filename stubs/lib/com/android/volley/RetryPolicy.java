// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

public interface RetryPolicy {
    /** Timeout in ms for the next attempt (used for both connect and read). */
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares the next attempt, or rethrows the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
