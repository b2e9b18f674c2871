/*
 * Shares a link as plain text by sending an ACTION_SEND intent straight to a named screen of the
 * app whose package is WEIXIN_PACKAGE. getInstance keeps one instance tied to the application
 * context. sendUrl checks that the package is installed, joins title, description and link into
 * one text, and starts the chosen screen, showing a toast when the app is missing or the screen
 * cannot be started. appId and imagePath are only logged.
 */
package com.obteria.macyandlarry.api.weixin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obteria.macyandlarry.util.LogUtil;
import com.renlavik.eduxin.liaoning.R;

/**
 * 微信分享(网页链接分享给微信好友或朋友圈)。
 * <p>
 * 微信开放平台SDK在这里没有：本类是它的简单替代，把标题、描述和链接作为文本交给本机的微信
 * (com.tencent.mm)去分享；没装微信时提示用户。
 */
public class VcomWeiXinApi {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    /** 微信“发送给朋友” */
    private static final String WEIXIN_SHARE_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    /** 微信“分享到朋友圈” */
    private static final String WEIXIN_SHARE_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static VcomWeiXinApi instance;

    private final Context mContext;
    private final String appId;

    private VcomWeiXinApi(Context context) {
        // The application context is kept because the instance is static and would otherwise hold
        // on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appId = mContext.getString(R.string.weixin_appId);
    }

    /**
     * Synchronized so that two threads cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized VcomWeiXinApi getInstance(Context context) {
        if (instance == null) {
            instance = new VcomWeiXinApi(context);
        }
        return instance;
    }

    /**
     * 分享网页链接
     *
     * @param title      标题
     * @param desc       描述
     * @param url        网页地址
     * @param imagePath  缩略图地址(文本分享时不带图)
     * @param toTimeline true 分享到朋友圈，false 发送给微信好友
     */
    public void sendUrl(String title, String desc, String url, String imagePath, boolean toTimeline) {
        LogUtil.i("微信分享 appId=" + appId + " url=" + url + " image=" + imagePath + " timeline=" + toTimeline);
        if (!isWeiXinInstalled()) {
            Toast.makeText(mContext, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Non-empty parts are joined by newlines with no leading newline. Example: title T, empty
        // desc and url U give "T\nU".
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(desc);
        }
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Naming the target activity directly skips the system chooser; toTimeline picks which of
        // the two screens opens.
        intent.setClassName(WEIXIN_PACKAGE, toTimeline ? WEIXIN_SHARE_TIMELINE : WEIXIN_SHARE_FRIEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Needed because mContext is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
            Toast.makeText(mContext, "分享失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isWeiXinInstalled() {
        try {
            // NameNotFoundException means the package is not installed.
            mContext.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
