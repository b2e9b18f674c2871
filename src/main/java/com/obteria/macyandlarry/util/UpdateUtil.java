/*
 * Reads the installed package's version name, and falls back to "" on any failure.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 版本信息
 */
public class UpdateUtil {

    private UpdateUtil() {
    }

    /**
     * 当前安装包的版本名(manifest 的 versionName)，取不到时为""
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Flag 0 asks for no extra package data; any lookup failure is caught and logged, and
            // "" is kept.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null) {
                versionName = info.versionName;
            }
        } catch (Exception e) {
            LogUtil.e("取版本名出错:" + e.getMessage());
        }
        return versionName;
    }
}
