/*
 * Shows a web page passed in by intent extras ("url", "title", "cookie") and steers every
 * navigation out of it. Before each load it syncs the intent's cookies through WebviewCookiesUtil.
 * Links that match the return list close the activity, and tel: links open the dialer. Server
 * error pages and load errors are replaced with a bundled error page. Office and media files go to
 * external handlers or the Vitamio player, and unknown domains need user confirmation. A timer
 * started on each page start posts message 1 to mHandler, which swaps in the error page if loading
 * has not finished after PAGE_TIMEOUT. When the player returns under request code 0x1000, the
 * played time is uploaded with TimSystemApi.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.api.tim.TimSystemApi;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WebviewCookiesUtil;
import com.valrivel.common.R;
import com.valrivel.common.widget.webview.PBWebView;

import io.vov.vitamio.activity.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiYuanWebViewActivity extends BaseWebActivity {

    /**
     * The delay before the loading timer posts message 1. A page whose progress is still below 100
     * after 15000 ms is stopped and replaced by the error page.
     */
    private static final int PAGE_TIMEOUT = 15000; //超时时间（毫秒）
    protected String url; // web-url
    protected String title; // web-title
    /**
     * Filled from the "cookie" extra in onCreate and stays null when that extra is absent. It is
     * handed to WebviewCookiesUtil on every synCookies call.
     */
    protected List<String> cookies;

    /**
     * The same object as pbWebView, stored in initWebViewSettings. The timeout handler,
     * loadErrorPage and the fullscreen view swap all use it, so it must be set before the first
     * load.
     */
    protected WebView webview; // wv
    private RelativeLayout rlTitle;
    private ProgressDialog mLoadDialog;

    private Context mContext;
    private Timer mLoadingTimer;

    /**
     * Matched as substrings: any navigation whose URL contains one of these ends the activity
     * instead of loading.
     */
    private static final String[] RETURN_URL = {
            "http://www.portal.example/",
            "vpage.php",
    };

    /**
     * Matched as substrings: a navigation to one of these pages loads the local error page
     * instead.
     */
    private static final String[] ERROR_ULR = {
            "common/error_500.jsp",
            "common/error_404.jsp"
    };

    /**
     * True from onPause until onResume. While it is set, the page start, error and finish
     * callbacks do nothing, so no dialog or timer is started for a paused screen.
     */
    private boolean mPaused;
    private AlertDialog mErrorAlertDialog = null;
    /**
     * Resume flag, seek position and seek limit are all rewritten by getCourseParams and read by
     * startVideoPlayer right after.
     */
    private boolean mIsResumePlay = false;
    private long mSeekTime = 0;
    private boolean mSeekLimit = false;

    /**
     * Created on the main thread, so messages posted from the Timer's background thread are
     * handled on the UI thread, where the WebView may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A page that reached 100% progress is left alone even if the timer fires.
                    if (ZiYuanWebViewActivity.this.webview.getProgress() < 100) {
                        LogUtil.e("page loading timeout!");
                        // Cancelling and purging ends the Timer's thread so it posts nothing more.
                        ZiYuanWebViewActivity.this.mLoadingTimer.cancel();
                        ZiYuanWebViewActivity.this.mLoadingTimer.purge();
                        // If the activity is already closing, the error page is not loaded into
                        // it.
                        if (isFinishing()) {
                            return;
                        }
                        ZiYuanWebViewActivity.this.webview.stopLoading();
                        ZiYuanWebViewActivity.this.onNetErrorAction();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set once the user taps "继续" in the domain dialog. From then on every URL passes the domain
     * check in shouldOverrideUrlLoading for the rest of this activity's life.
     */
    private boolean mIsValidDomain = false;
    private String mCourseId;
    private String mAd;

    /**
     * Reads query parameters of a video URL. If StringUtil.URLRequest gives null or an empty map,
     * the previous field values stay. For example, with xb=1&pt=30 and no tz, playback resumes at
     * 30, and the seek limit is on.
     */
    private void getCourseParams(String url) {
        Map<String, String> params = StringUtil.URLRequest(url);
        if (null != params && params.size() > 0) {
            mCourseId = params.get("mp4code");
            mAd = params.get("ad");
            // Resume is on only when "xb" is exactly "1"; any other value or a missing key turns
            // it off.
            mIsResumePlay = "1".equals(params.get("xb")) ? true : false;
            if (mIsResumePlay) {
                mSeekTime = Long.valueOf(params.get("pt"));
            } else {
                mSeekTime = 0;
            }

            // The seek limit is on unless "tz" is exactly "1".
            mSeekLimit = "1".equals(params.get("tz")) ? false : true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 初始化参数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Keeps the soft keyboard hidden when the page first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without extras, url stays null and the check below skips loading entirely.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");

            RelativeLayout title_bar = (RelativeLayout) findViewById(R.id.title_bar);
            // The title bar is shown only for a non-empty title.
            if (!StringUtil.isEmpty(title)) {
                title_bar.setVisibility(View.VISIBLE);
                super.showBackWithTitle(title);
            } else {
                title_bar.setVisibility(View.GONE);
            }
            String[] cookieList = getIntent().getExtras().getStringArray("cookie");
            if (cookieList != null) {
                cookies = new ArrayList<String>();
                for (int i = 0; i < cookieList.length; i++) {
                    LogUtil.i("cookies-final[" + i + "] added");
                    cookies.add(cookieList[i]);
                }
            }
        }
        // Nothing is loaded when no URL came with the intent.
        if (!TextUtils.isEmpty(url)) {
            loadWeb(url);
        }
    }

    @Override
    protected int setViewLayout() {
        return com.renlavik.eduxin.liaoning.R.layout.act_common_web;
    }

    @Override
    protected PBWebView instanceWebView() {
        return (PBWebView) this.findViewById(com.renlavik.eduxin.liaoning.R.id.webview_layout);
    }

    @Override
    protected void initWebViewSettings(PBWebView webView) {
        super.initWebViewSettings(webView);
        this.webview = webView; // 原生webview
        webView.getSettings().setBuiltInZoomControls(true);
        // On API levels above 11, built-in zoom stays on but the on-screen zoom buttons are
        // hidden, leaving pinch zoom.
        if (Build.VERSION.SDK_INT > 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Drops the loading dialog before pausing. The page callbacks are ignored while paused, so
        // they would not dismiss it.
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
        super.onPause();
        mPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Installs the view, chrome and key clients before syncing cookies and loading, so the first
     * page's callbacks already reach these handlers.
     */
    protected void loadWeb(String url) {
        LogUtil.i(url);
        pbWebView.setVisibility(View.VISIBLE);
        pbWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("shouldOverrideUrlLoading->url: " + url);

                //Web页面跳转，结束本Activity
                for (String rUrl : RETURN_URL) {
                    if (url.contains(rUrl)) {
                        finish();
                        return true;
                    }
                }

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return true;
                } else if (isErrorUrl(url)) {
                    onRequestErrorAction();
                    return true;
                } else if (mIsValidDomain || (StringUtil.isValidDomain(url))) {
                    if (!openNetFile(ZiYuanWebViewActivity.this, url)) {
                        //添加cookies
                        if (StringUtil.isValidDomain(url)) {
                            synCookies(mContext, url);
                        }
                        loadUrl(view, url);
                    }
                    // Every branch returns true, so the WebView never follows a link by itself.
                    // Loads always go through loadUrl and the checks above.
                    return true;
                } else {
                    onInvalidDomainAction(url);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.i("onPageStarted->url: " + url);
                notePageUrl(url);
                if (!mPaused) {
                    // One progress dialog is created lazily and reused for every later page.
                    if (mLoadDialog == null) {
                        mLoadDialog = new ProgressDialog(mContext);
                        mLoadDialog.setMessage("正在加载...");
                        mLoadDialog.setCanceledOnTouchOutside(false);
                    }
                    if (!mLoadDialog.isShowing())
                        mLoadDialog.show();

                    // Catches files that reach onPageStarted without passing
                    // shouldOverrideUrlLoading, such as the first URL given to loadUrl.
                    if (isMultimediaFile(url)) {
                        view.stopLoading();
                        openNetFile(ZiYuanWebViewActivity.this, url);
                    }

                    // Each page start schedules one timeout message. onPageFinished cancels it;
                    // otherwise mHandler checks progress after PAGE_TIMEOUT.
                    mLoadingTimer = new Timer();
                    TimerTask ttask = new TimerTask() {

                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    };

                    mLoadingTimer.schedule(ttask, PAGE_TIMEOUT);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!mPaused) {
                    LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
                    if (mLoadDialog != null)
                        mLoadDialog.dismiss();

                    // Any reported load error replaces the page with the bundled error page.
                    onNetErrorAction();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mPaused) {
                    if (mLoadDialog != null)
                        mLoadDialog.dismiss();

                    LogUtil.i("onPageFinished");
                    if (mLoadingTimer != null) {
                        mLoadingTimer.cancel();
                        mLoadingTimer.purge();
                    }

					//页面加载完获取cookies
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    LogUtil.e("Pagefinished->cookies present: " + (CookieStr != null));
                }
            }
        });

        // Swaps the WebView with the fullscreen view that a page's video supplies, and swaps it
        // back when that view is hidden.
        pbWebView.setWebChromeClient(new WebChromeClient() {

            private View myView = null;
            private WebChromeClient.CustomViewCallback myCallback = null;

            // 播放网络视频时全屏会被调用的方法
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

                // If a custom view is already up, a second request only ends the current one and
                // shows nothing new.
                if (myCallback != null) {

                    myCallback.onCustomViewHidden();
                    myCallback = null;
                    return;
                }

                // The supplied view takes the WebView's place in the same parent. Both the view
                // and its callback are kept so onHideCustomView can undo the swap.
                ViewGroup parent = (ViewGroup) webview.getParent();
                parent.removeView(webview);
                parent.addView(view);
                myView = view;
                myCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // Runs only while a custom view is shown. It notifies the page's callback once,
                // then puts the WebView back into the parent.
                if (myView != null) {

                    if (myCallback != null) {
                        myCallback.onCustomViewHidden();
                        myCallback = null;
                    }

                    ViewGroup parent = (ViewGroup) myView.getParent();
                    parent.removeView(myView);
                    parent.addView(webview);
                    myView = null;
                }
            }
        });

        pbWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                WebView webView = (WebView) v;

                // Back steps through page history only on the first key-down, so holding the key
                // goes back one page. With no history it returns false and normal back handling
                // applies.
                if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    webView.goBack();
                    return true;
                }

                return false;
            }
        });

        // Cookies are synced before the first request so it already carries them.
        synCookies(mContext, url);

        loadUrl(pbWebView, url);

    }

    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    protected boolean openNetFile(Context ctx, String url) {
        boolean ret = false;
        String finalPath = url;
        try {
            String type = StringUtil.patternType(url);
            if (UIHelper.isOffice(type)) {
                UIHelper.dealNetFile(ctx, url);
                ret = true;
            } else if (UIHelper.isMedia(type)) {
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(finalPath))) {
                    String localUrl = "file://" + FileUtil.getFilePathByUrl(finalPath);
                    startVideoPlayer(FileUtil.getFileNameByUrlNoSuffix(localUrl), localUrl);

                    ret = true;
                } else {
                    startVideoPlayer(FileUtil.getFileNameByUrlNoSuffix(finalPath), finalPath);
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        return ret;
    }

    /**
     * 同步cookies
     *
     * @param context
     * @param url
     */
    protected void synCookies(Context context, String url) {
        WebviewCookiesUtil.getInstance().syncCookies(context, url, cookies);
    }

    /**
     * 是否为可识别的多媒体文件
     *
     * @param url
     * @return boolean
     */
    private boolean isMultimediaFile(String url) {
        boolean ret = false;
        String type = StringUtil.patternType(url);
        if (UIHelper.isOffice(type) || UIHelper.isMedia(type)) {
            ret = true;
        }
        return ret;
    }

    private void onNetErrorAction() {
        loadErrorPage();
    }

    /**
     * Same outcome as a network error: both end in loadErrorPage.
     */
    private void onRequestErrorAction() {
        loadErrorPage();
    }

    private boolean isErrorUrl(String url) {
        boolean ret = false;
        // The first substring match decides; later entries are not checked.
        for (int i = 0; i < ERROR_ULR.length; i++) {
            if (url.contains(ERROR_ULR[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void loadErrorPage() {
        if (rlTitle != null) {
            rlTitle.setVisibility(View.GONE);
        }
        // Clears the back history before loading the bundled error page from the app's assets.
        webview.clearHistory();
        webview.loadUrl("file:///android_asset/error.html");
    }

    private void onInvalidDomainAction(final String url) {
        // Only one dialog is built while one is showing, so repeated blocked links do not stack
        // dialogs.
        if (mErrorAlertDialog == null || !mErrorAlertDialog.isShowing()) {
            mErrorAlertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(com.renlavik.eduxin.liaoning.R.string.limit_hint_hostname)
                    .setPositiveButton("继续",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    // Accepting sets mIsValidDomain, so later URLs skip this
                                    // dialog, and then loads the blocked URL.
                                    mIsValidDomain = true;
                                    loadUrl(webview, url);
                                }
                            })
                    .setNegativeButton("返回",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
            // Touching outside does not dismiss it, so the user must choose "继续" or "返回".
            mErrorAlertDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            LogUtil.e("no activity result!");
            return;
        } else {
            LogUtil.d("onActivityResult->requestCode: " + requestCode);
            // Only request code 0x1000, the one startVideoPlayer uses, is handled. Time is
            // uploaded only when playTime is above zero, so a missing extra (default 0) uploads
            // nothing.
            switch (requestCode) {
                case 0x1000:
                    long playtime = data.getLongExtra("playTime", 0);
                    long duration = data.getLongExtra("duration", 0);
                    long current = data.getLongExtra("currentTime", 0);

                    if (playtime > 0)
                        uploadPlayedTime(current, playtime, duration);
                    break;
            }
        }
    }

    /**
     * Needs mAd from the last getCourseParams call; with no "ad" parameter nothing is sent. A
     * reply counts as success only when JSON "result" equals "1". Failures, parse errors and
     * network errors are logged only, with no retry.
     */
    private void uploadPlayedTime(final long current, final long time, final long duration) {
        LogUtil.d("upload ad: " + mAd);
        if (TextUtils.isEmpty(mAd)) {
            LogUtil.e("uploadPlayedTime->缺少参数");
            return;
        }

        TimSystemApi.uploadPlayTime(mContext, mAd, current, time, duration, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response == null) {
                    LogUtil.e("response is null.");
                } else {
                    try {
                        LogUtil.d("upload result: " + response);
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj.has("result") && "1".equals(jsonObj.getString("result"))) {
                            LogUtil.d("upload playtime success!->" + time);
                        } else {
                            LogUtil.e("upload playtime fail. -> error: "
                                    + jsonObj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e("upload playtime fail. -> parse json error");
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("upload playtime fail. -> net error: "
                        + error.getMessage());
            }
        });
    }

    private void startVideoPlayer(String title, String url) {
        // Parses the URL first so seek position and limit match this video before they go into the
        // intent.
        getCourseParams(url);
        // 使用vitamio播放器播放视频
        Intent intent = new Intent(mContext, VideoPlayerActivity.class);

        intent.putExtra("path", url);
        intent.putExtra("title", title);
        intent.putExtra("seeklimit", mSeekLimit);
        intent.putExtra("seekTo", mSeekTime);
        // A URL containing "&dj_1=1" starts the player and closes this screen, so no result comes
        // back and no play time is uploaded. Any other URL starts it for result 0x1000 with a
        // slide transition.
        if (url.contains("&dj_1=1")) {
            startActivity(intent);
            finish();
        } else {
            startActivityForResult(intent, 0x1000);
            overridePendingTransition(com.renlavik.eduxin.liaoning.R.anim.push_left_in,
                    com.renlavik.eduxin.liaoning.R.anim.push_left_out);
        }
    }
}
