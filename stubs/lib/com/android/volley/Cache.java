// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/** This stand-in keeps no cache; only the Entry type exists, as returned by HttpHeaderParser. */
public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        /** Value of the Date header in ms since the epoch, 0 when absent or unparsable. */
        public long serverDate;
        public Map<String, String> responseHeaders = Collections.emptyMap();
    }
}
