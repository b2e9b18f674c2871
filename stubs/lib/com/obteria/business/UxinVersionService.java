package com.obteria.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obteria.macyandlarry.entity.UxinVersion;

/**
 * Stand-in for the version service of the app store the client was published through (the
 * update check behind 关于 → 新版更新). No store is reachable here, so it answers "no update": the
 * newest version is always the installed one. The installed version comes from the package
 * manager.
 */
public class UxinVersionService {

    public UxinVersionService() {
    }

    /**
     * 检查是否有比安装版本更新的版本
     *
     * @return 更新的版本；没有时返回 null
     */
    public UxinVersion CheckVersionUpdate(Context context) {
        return null;
    }

    /**
     * 取某个版本的详情。只知道安装的版本，所以返回的版本号就是给定的版本号，没有下载地址和更新说明页。
     */
    public UxinVersion getNewVersionDetail(String versionNo, Context context) {
        UxinVersion version = new UxinVersion();
        version.setVersion_no(versionNo);
        return version;
    }

    /**
     * 安装版本的版本号(versionCode)，与 UxinVersion.version_no 比较
     */
    public String getSetupVersionString(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    /**
     * 安装版本的版本名称(versionName)
     */
    public String getSetupVersionNameString(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
