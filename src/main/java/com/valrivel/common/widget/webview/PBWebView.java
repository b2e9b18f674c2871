/*
 * A WebView that installs its own WebViewClient and WebChromeClient at construction. These show a
 * thin horizontal ProgressBar pinned at the top while a page loads and forward each event to an
 * optional WebStatuListener. The bar appears on page start and follows onProgressChanged. It hides
 * at 100%, when the page finishes, or on error. The listener can be set or replaced at any time,
 * because each callback reads mStatusListener when it fires.
 */
package com.valrivel.common.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带顶部加载进度条的 WebView。<br>
 * <br>
 * 自带 WebViewClient / WebChromeClient：驱动进度条，并把页面开始、结束、进度、标题、出错、跳转和资源加载
 * 转给 setStatusListener 设置的 WebStatuListener。调用方再 setWebViewClient / setWebChromeClient
 * 会替换掉它们，此后进度条和对应的回调不再工作。不使用自定义属性。
 */
public class PBWebView extends WebView {

    /** 进度条高度，dp */
    private static final int PROGRESS_HEIGHT_DP = 3;

    /**
     * Child view added in init, with range 0 to 100.
     */
    private ProgressBar mProgressBar;
    /**
     * May stay null; every callback checks it before forwarding.
     */
    private WebStatuListener mStatusListener;

    public PBWebView(Context context) {
        super(context);
        init(context);
    }

    public PBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The horizontal style with a maximum of 100 matches the 0–100 range that WebChromeClient
        // reports.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        // Example: 3dp at density 2.0 gives 6 + 0.5, which truncates to 6 pixels.
        int height = (int) (PROGRESS_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        // Hidden until the first page starts loading.
        mProgressBar.setVisibility(View.GONE);

        // Installed before any listener is set, so the clients work with or without one.
        super.setWebViewClient(new StatusWebViewClient());
        super.setWebChromeClient(new StatusWebChromeClient());
    }

    /**
     * 设置加载状态回调
     */
    public void setStatusListener(WebStatuListener listener) {
        this.mStatusListener = listener;
    }

    private class StatusWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset to 0 so the previous page's full bar does not show at the start of a new load.
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);
            if (mStatusListener != null) {
                mStatusListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden here too, in case progress never reported 100.
            mProgressBar.setVisibility(View.GONE);
            if (mStatusListener != null) {
                mStatusListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mProgressBar.setVisibility(View.GONE);
            if (mStatusListener != null) {
                mStatusListener.onRecevieError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mStatusListener != null) {
                // The listener decides. Without one, false lets the WebView load the link itself.
                return mStatusListener.shouldOverrideUrlLoading(view, url);
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (mStatusListener != null) {
                mStatusListener.onLoadResource(view, url);
            }
        }
    }

    private class StatusWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressBar.setProgress(newProgress);
            // Example: 40 shows the bar at 40%, and 100 hides it.
            mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            if (mStatusListener != null) {
                mStatusListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mStatusListener != null) {
                mStatusListener.onReceivedTitle(title);
            }
        }
    }
}
