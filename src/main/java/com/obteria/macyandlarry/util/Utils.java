/*
 * Compares the running platform API level with fixed version codes so callers can branch on
 * features that only later versions have.
 */
package com.obteria.macyandlarry.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class Utils {

    private Utils() {
    }

    /**
     * Android 2.3.3 (API 10) 及以上
     */
    public static boolean hasGINGERBREAD_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * Android 3.0 (API 11) 及以上
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
