/*
 * Shows a web page given by the launching intent in a WebView, with a loading dialog and a timed
 * fallback message per page. Navigation first checks for home-page URLs, which close the screen,
 * then office and media links, which go to UIHelper viewers, before loading anything else in
 * place. onCreate must run its steps in order: install the WebView client, read the intent extras,
 * set up the header, then load. mContext, mLoadDialog and mLoadingTimer are shared across the
 * client callbacks.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WebviewCookiesUtil;
import com.valrivel.common.widget.webview.PBWebView;
import com.renlavik.eduxin.liaoning.R;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(11)
public class PaiKeWebActivity extends BaseWebActivity {
    /**
     * 用于返回APP首页的url
     */
    private static final String[] RETURN_URL = new String[]{"http://www.portal.example/", "vpage.php", "shouji/index.php"};

    private static final String[] ERROR_ULR = new String[]{"common/error_500.jsp", "common/error_404.jsp"};

    /**
     * Milliseconds, so the loading timer fires 15 seconds after a page starts.
     */
    private static final int PAGE_TIMEOUT = 15000;

    private ProgressDialog mLoadDialog;

    private String mTitle;

    private String mUrl;
    private Context mContext;

    protected PBWebView mWebview;

    private String TAG = "upload";

    private Timer mLoadingTimer;

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; the
     * TimerTask uses it to leave the Timer thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires mWebview to be non-null here, so it must already be assigned by
        // initWebViewListener during super.onCreate.
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true on every path, so the WebView never loads a URL on its own and each
                // navigation goes through this method.
                LogUtil.i("shouldOverrideUrlLoading->url: " + url);
                // 加载APP首页后，关闭当前界面
                for (String rUrl : RETURN_URL) {
                    if (url.contains(rUrl)) {
                        finish();
                        return true;
                    }
                }
                // 判断是否是显示媒体文件
                if (!openNetFile(PaiKeWebActivity.this, url)) {
                    // Cookies are pushed only for URLs on the same host as the starting URL, so
                    // other sites never receive them.
                    if (StringUtil.isSameHost(url, mUrl)) {
                        synCookies(PaiKeWebActivity.this.mContext, url);
                    }
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.i("onPageStarted->url: " + url);
                notePageUrl(url);
                // One dialog is built lazily and reused, so repeated page starts, such as
                // redirects, don't stack dialogs.
                if (mLoadDialog == null) {
                    mLoadDialog = new ProgressDialog(mContext);
                    mLoadDialog.setMessage("正在加载...");
                    mLoadDialog.setCanceledOnTouchOutside(false);
                }
                if (!mLoadDialog.isShowing()) {
                    mLoadDialog.show();
                }
                // A file URL reached without going through shouldOverrideUrlLoading is stopped
                // here and handed to the viewer, though the dialog is still shown.
                if (isMultimediaFile(url)) {
                    view.stopLoading();
                    openNetFile(PaiKeWebActivity.this, url);
                }
                // Each page start creates a new Timer and overwrites the field, so onPageFinished
                // cancels only the most recent one.
                mLoadingTimer = new Timer();
                TimerTask ttask = new TimerTask() {
                    @Override
                    public void run() {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                };
                mLoadingTimer.schedule(ttask, PAGE_TIMEOUT);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mLoadDialog != null) {
                    mLoadDialog.dismiss();
                }
                LogUtil.i("onPageFinished");
                if (mLoadingTimer != null) {
                    mLoadingTimer.cancel();
                    mLoadingTimer.purge();
                }
            }
        });
        // Must come before loadWeb, because onPageStarted builds the ProgressDialog from mContext.
        mContext = this;
        loadIntent();
        initView();
        loadWeb();
    }

    /**
     * 判断是否是多媒体文件
     */
    private boolean isMultimediaFile(String url) {
        String type = StringUtil.patternType(url);
        // Accepts office and media types but not the isReal type, so that type is not stopped in
        // onPageStarted.
        return UIHelper.isOffice(type) || UIHelper.isMedia(type);
    }

    private void loadIntent() {
        // Without extras, mUrl stays null and loadWeb loads nothing.
        if (getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString("url");
            mTitle = getIntent().getExtras().getString("title");
        }
    }

    private void loadWeb() {
        if (mWebview != null && !TextUtils.isEmpty(mUrl)) {
            mWebview.loadUrl(mUrl);
        }
    }

    @Override
    protected int setViewLayout() {
        return R.layout.act_common_web;
    }

    @Override
    protected PBWebView instanceWebView() {
        return (PBWebView) findViewById(R.id.webview_layout);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
        if (null != returnButton) {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // A non-empty title is capped at 10 ems wide; a null or empty one falls back to the string
        // resource.
        if (null != mTitle && 0 != mTitle.length()) {
            ((TextView) findViewById(R.id.title)).setMaxEms(10);
            ((TextView) findViewById(R.id.title)).setText(mTitle);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.webview_common_title);
        }
        ((RelativeLayout) findViewById(com.valrivel.common.R.id.title_bar)).setVisibility(View.GONE);
    }

    @Override
    protected void initWebViewListener(PBWebView pbWebView) {
        super.initWebViewListener(pbWebView);
        mWebview = pbWebView;
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Downloads are passed on only for http or https URLs; any other scheme is
                // ignored.
                if (null != url && (url.startsWith("http://") || url.startsWith("https://"))) {
                    openNetFile(PaiKeWebActivity.this, url);
                }
            }
        });
    }

    @Override
    protected void initWebViewSettings(PBWebView view) {
        super.initWebViewSettings(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 打开网络文件
     */
    protected boolean openNetFile(Context ctx, String url) {
        // The checks run in order office, isReal, media, so a type matching several is handled by
        // the first. An exception leaves ret false, and the caller then loads the URL in the
        // WebView.
        boolean ret = false;
        try {
            String type = StringUtil.patternType(url);
            if (UIHelper.isOffice(type)) {
                UIHelper.dealNetFile(ctx, url);
                ret = true;
            } else if (UIHelper.isReal(type)) {
                UIHelper.playVideo(getContext(), null, url);
                ret = true;
            } else if (UIHelper.isMedia(type)) {
                UIHelper.playVideo(getContext(), null, url);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        return ret;
    }

    private void synCookies(Context context, String url) {
        // Pairs the target URL with the utility's default cookies for the given context.
        WebviewCookiesUtil.getInstance().syncCookies(context, url,
                WebviewCookiesUtil.getInstance().getDefaultCookies(context));
    }
}
