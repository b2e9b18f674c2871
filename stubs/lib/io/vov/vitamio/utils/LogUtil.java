// Stand-in for Vitamio's io.vov.vitamio.utils.LogUtil (the Vitamio library is served by no registry):
// only the member the app calls, writing to the Android log under Vitamio's tag.
package io.vov.vitamio.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Vitamio";

    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }
}
