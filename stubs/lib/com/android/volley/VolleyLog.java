// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley;

import android.util.Log;

import java.util.Locale;

/** Logging under the tag "Volley"; d() and v() only print when DEBUG is set. */
public class VolleyLog {
    public static String TAG = "Volley";
    public static boolean DEBUG = false;

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, format(format, args));
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        Log.e(TAG, format(format, args), tr);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);  // callers pass free text that may contain '%'
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}
