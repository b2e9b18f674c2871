/*
 * Checks for a newer app version. CheckVersionUpdate posts a form to the newest-version path,
 * reads version_no from the reply and compares it numerically with the installed versionCode. Only
 * when the reply is larger does it post a second form, which adds version_no, to the detail path
 * and wrap the reply in a UxinVersion. Every request goes through post, which turns transport,
 * HTTP, JSON and reply-level errors into IllegalStateException. Callers must therefore be ready
 * for unchecked failures on every call.
 */
package com.obteria.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obteria.macyandlarry.entity.UxinVersion;
import com.renlavik.eduxin.liaoning.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 版本检查(关于 → 新版更新)：向 server_version_host 的 url_get_new_versionNo 提交表单
 * identifier=包名&amp;platform=3，取最新版本号(versionCode)与安装版本比较；较新时再从
 * url_get_version_detail 取它的下载地址和更新说明页。网络或服务出错时抛出非受检异常(调用方捕获 Exception)。
 */
public class UxinVersionService {

    /**
     * Used for both the connect timeout and the read timeout of each request, in milliseconds.
     */
    private static final int TIME_OUT = 15 * 1000;
    private static final String PLATFORM_ANDROID = "3";

    public UxinVersionService() {
    }

    /**
     * 检查是否有比安装版本更新的版本
     *
     * @return 更新的版本(含下载地址和更新说明页)；没有时返回 null
     */
    public UxinVersion CheckVersionUpdate(Context context) {
        JSONObject newest = post(context, R.string.url_get_new_versionNo, null);
        // A reply without version_no yields "", which number rejects with an IllegalStateException
        // rather than treating it as "no update".
        String versionNo = newest.optString("version_no", "");
        // The values are compared as numbers, not as text. Example: a reply of "42" with an
        // installed versionCode of 41 gives 42 > 41, so the details are fetched; "41" or lower
        // returns null.
        if (number(versionNo) <= number(getSetupVersionString(context))) {
            return null;
        }
        return getNewVersionDetail(versionNo, context);
    }

    /**
     * 取某个版本的详情：版本号、下载地址、更新说明页
     */
    public UxinVersion getNewVersionDetail(String versionNo, Context context) {
        JSONObject json = post(context, R.string.url_get_version_detail, versionNo);
        UxinVersion version = new UxinVersion();
        // If the detail reply omits version_no, the number that was asked for is kept.
        version.setVersion_no(json.optString("version_no", versionNo));
        version.setDownload_url(json.optString("download_url", null));
        version.setRelease_url(json.optString("release_url", null));
        return version;
    }

    /**
     * 安装版本的版本号(versionCode)，与 UxinVersion.version_no 比较
     */
    public String getSetupVersionString(Context context) {
        PackageInfo info = getPackageInfo(context);
        // If the package info can't be read, this is "", and number then throws for it in
        // CheckVersionUpdate.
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
            // Flags 0 ask for the plain PackageInfo, which is enough for versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static long number(String versionNo) {
        try {
            // Surrounding whitespace is trimmed before parsing, so " 42 " still gives 42.
            return Long.parseLong(versionNo.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("版本号不是数字: " + versionNo);
        }
    }

    /** POSTs the form to the version host and returns the reply's JSON, or throws on any failure. */
    private JSONObject post(Context context, int pathRes, String versionNo) {
        HttpURLConnection conn = null;
        try {
            // Builds the form identifier=<encoded package name>&platform=3. Only the detail
            // request appends &version_no=<encoded number>.
            String form = "identifier=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                    + "&platform=" + PLATFORM_ANDROID
                    + (versionNo != null ? "&version_no=" + URLEncoder.encode(versionNo, "UTF-8") : "");
            URL url = new URL(context.getString(R.string.server_version_host) + context.getString(pathRes));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            // The body is written and the stream closed before the response code is read, which is
            // when the request is actually sent.
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("版本服务: HTTP " + conn.getResponseCode());
            }
            JSONObject json = new JSONObject(read(conn.getInputStream()));
            // Even with HTTP 200, a top-level "error" object in the reply is raised as a failure,
            // using its message.
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                throw new IllegalStateException("版本服务: " + error.optString("message"));
            }
            return json;
        } catch (IOException e) {
            throw new IllegalStateException("版本服务不可用", e);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("版本服务的回复无法解析", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            // The bytes are decoded only after all of them are collected, so a multi-byte UTF-8
            // character split across two 4096-byte reads stays intact.
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
