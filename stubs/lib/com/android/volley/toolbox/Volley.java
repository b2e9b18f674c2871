// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /** A started queue over HttpURLConnection (no disk cache, so the context is not used). */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new BasicNetwork());
        queue.start();
        return queue;
    }
}
