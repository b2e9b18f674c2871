/*
 * Application object that, at startup, logs heap limits, points Init.SERVICEIP and
 * Init.SERVICE_CHANGELIANJIE_IP at the stored user's domain, records a version string and a
 * first-run flag, and creates the MacyAndLarry client only when an API host was found. Values set
 * in onCreate stay null or false until it runs.
 */
package com.obteria.macyandlarry;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.BaseApp;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class UxinApplication extends BaseApp {

    private static final String TAG = "MacyAndLarry";

    private MacyAndLarry macyAndLarry = null;
    private boolean mIsFirstRun;
    private String mVersion = null;

    /**
     * Process-wide map handed out by reference through getGlobData, so callers read and write it
     * directly.
     */
    private static Map<String, Object> globData = new ArrayMap<>();

    public static Map<String, Object> getGlobData() {
        return globData;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 获取当前可用堆的大小(单位：M)
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int heapSize = manager.getMemoryClass();
        // 获取当前应用可用内存（单位：B）
        long maxMemory = Runtime.getRuntime().maxMemory();
        LogUtil.i("当前应用可用堆大小为：" + heapSize + "M");
        // maxMemory is in bytes, so 268435456 B is logged as 256M.
        LogUtil.i("当前应用可用内存大小为：" + maxMemory / (1024 * 1024) + "M");

        User user = ProcessUtil.getUser(this);
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                // With no stored user or domain both hosts stay null, which keeps the Init
                // defaults and skips client creation below.
                hostApi = domain.getApi_url();
                hostPush = domain.getLp_url();
            }
        }

        if(!TextUtils.isEmpty(hostApi))
        {
            Init.SERVICEIP = hostApi;
        }

        if(!TextUtils.isEmpty(hostPush))
            Init.SERVICE_CHANGELIANJIE_IP=hostPush;

        mVersion = getVersionString(this);

        //判断是否首次运行应用
        mIsFirstRun = checkIfIsFirstRun();

        loadMacyAndLarry();
    }

    public MacyAndLarry getMacyAndLarry() {
        return macyAndLarry;
    }

    public void setMacyAndLarry(MacyAndLarry macyAndLarry) {
        this.macyAndLarry = macyAndLarry;
    }

    public String getVersion() {
        return mVersion != null ? mVersion : "";
    }


    private String hostApi;
    private String hostPush;


    private void loadMacyAndLarry() {

        // Without an API host the field stays null, so getMacyAndLarry returns null until
        // setMacyAndLarry supplies a client.
        if (!TextUtils.isEmpty(hostApi)) {
            macyAndLarry = MacyAndLarry.getInstance(this);
        }
    }

    public MacyAndLarry createMacyAndLarry(Context ctx)
    {
        return  MacyAndLarry.getInstance(this);
    }

    private String getVersionString(Context context) {

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

            // A versionCode of 12 yields the package name followed by ":12".
            return getPackageName() + ":" + info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            LogUtil.d(e);
            throw new RuntimeException(e);
        }
    }

    protected String getId() {
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice;
        // Concatenation turns a null device id into the text "null" rather than failing on
        // hashCode.
        tmDevice = "" + tm.getDeviceId();
        // Both UUID halves come from one hash h: the high half is h widened to long, and the low
        // half is h shifted left 32 and ORed with h, e.g. h = 5 gives 0x0000000500000005;
        // stripping the dashes leaves 32 hex digits.
        UUID deviceUuid = new UUID(tmDevice.hashCode(), ((long)tmDevice.hashCode() << 32) | tmDevice.hashCode());
        String uniqueId = deviceUuid.toString().replace("-", "");

        return uniqueId;
    }

    public boolean getIsFirstRun() {
        return mIsFirstRun;
    }

    private boolean checkIfIsFirstRun() {
        boolean flag = false;
        // A missing default shared-preferences XML in the app data directory counts as a first
        // run; it is checked once in onCreate, so getIsFirstRun keeps that answer for the whole
        // process even after preferences are written.
        File file = new File(getFilesDir().getParent() + "/shared_prefs/" + "com.obteria.macyandlarry" + "_preferences.xml");
        if (!file.exists()) {
            flag = true;
        }
        return flag;
    }


}
