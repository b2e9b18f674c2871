// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

/** Cache modes of the fork. This stand-in has no cache: the policy is stored and ignored. */
public enum CachePolicy {
    NOCACHE, CACHE_ONLY, CACHE_THEN_NETWORK, NETWORK_ELSE_CACHE
}
