package com.valrivel.common.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * PBWebView 的加载状态回调，通过 PBWebView.setStatusListener 设置。
 * 若调用方自行 setWebViewClient / setWebChromeClient 替换了 PBWebView 的客户端，这些回调不再触发。
 */
public interface WebStatuListener {

    /** 页面开始加载 */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    /** 页面加载完成 */
    void onPageFinished(WebView view, String url);

    /** 加载进度变化，0-100 */
    void onProgressChanged(int newProgress);

    /** 收到页面标题 */
    void onReceivedTitle(String title);

    /** 加载出错 */
    void onRecevieError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * 页面内跳转
     *
     * @return true 表示已自行处理，WebView 不再加载该链接
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    /** 页面加载资源 */
    void onLoadResource(WebView view, String url);
}
