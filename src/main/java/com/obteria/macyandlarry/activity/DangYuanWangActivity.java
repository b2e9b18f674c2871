/*
 * Shows the Party-member portal page in an embedded WebView that carries the app's default
 * cookies. onCreate reads the cookie list once, installs a WebViewClient, then syncs cookies and
 * loads the start URL; the client reuses that list for later links on the portal host and keeps
 * all navigation inside this WebView. One lazily built ProgressDialog is shown when a page starts
 * and dismissed when it finishes or the activity pauses, and the back key walks the WebView
 * history before leaving.
 */
package com.obteria.macyandlarry.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WebviewCookiesUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

/**
 * 党员网：首页"党员网"入口打开的网页(门户下的党员网页面)，带默认的 ut / 用户名 cookie，页内链接在本页打开。
 */
public class DangYuanWangActivity extends BaseActivity {

    /** 门户下党员网的页面 */
    private static final String DANGYUANWANG_PATH = "/epg/template/template614/dangyuanwang/index.php";

    private WebView webview;
    private ProgressDialog mLoadDialog;
    /**
     * Default cookie list, read once in onCreate and reused for every load on the portal host.
     */
    private List<String> cookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dangyuanwang);
        showBackWithTitle("党员网");
        cookies = WebviewCookiesUtil.getInstance().getDefaultCookies(this);
        webview = (WebView) findViewById(R.id.webview_dangyuan);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Cookies are synced only when the link stays on WebBiz.WEB_HOST, so the default
                // cookies are not set for other hosts.
                if (StringUtil.isSameHost(url, WebBiz.WEB_HOST)) {
                    WebviewCookiesUtil.getInstance().syncCookies(getContext(), url, cookies);
                }
                view.loadUrl(url);
                // Returning true after loadUrl keeps the link inside this WebView instead of
                // handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.i("onPageStarted->url: " + url);
                // The dialog is built on the first page start and reused for every later page.
                if (mLoadDialog == null) {
                    mLoadDialog = new ProgressDialog(DangYuanWangActivity.this);
                    mLoadDialog.setMessage("正在加载...");
                    mLoadDialog.setCanceledOnTouchOutside(false);
                }
                // Nothing is shown while the activity is finishing, and a second show is avoided
                // when several page starts arrive before a finish.
                if (!isFinishing() && !mLoadDialog.isShowing()) {
                    mLoadDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mLoadDialog != null && mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
            }
        });
        String url = WebBiz.WEB_HOST + DANGYUANWANG_PATH;
        // Cookies are synced before loadUrl so the very first request already carries them.
        WebviewCookiesUtil.getInstance().syncCookies(this, url, cookies);
        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页里后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Dismissed on pause so the dialog is not left showing while the activity is away; the
        // next page start shows it again.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
        super.onPause();
    }
}
