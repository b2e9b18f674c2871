/*
 * Hosts a progress web view that loads the "url" argument with default cookies, watches each page
 * load against a timeout and gives page scripts an ut value. onCreateView reads the URL and loads
 * it. onPageStarted starts a Timer whose task posts message 1 to mHandler, which shows an error
 * dialog if progress is still below 100. The timer is cancelled when the page finishes or when a
 * jpg or png resource starts loading. mPaused stops new timers, finish handling and error dialogs
 * while the fragment is paused. mPageUrl tracks the current page, so getUt returns the ut only to
 * pages on the same host as the starting URL.
 */
package com.obteria.macyandlarry.activity.course;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WebviewCookiesUtil;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends Fragment implements WebStatuListener
{
	protected PBWebView pbWebView;
	private Activity mActivity;
	private Timer mLoadingTimer;
	/**
	 * Used as the Timer delay in milliseconds.
	 */
	private static final int PAGE_TIMEOUT = Constants.NET_TIME_OUT;
	private String mUrl;
	/** 当前页面地址：只有本站页面才能从 JS 取 ut */
	private volatile String mPageUrl;
	private AlertDialog mErrorAlertDialog;
	private List<String> cookies;
    private boolean mPaused;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contextView = inflater.inflate(R.layout.fragment_common_web, container, false);
		mActivity = this.getActivity();
		pbWebView = (PBWebView) contextView.findViewById(R.id.webview_layout);
		// Fetched once here and reused for every cookie sync in this fragment.
		cookies = WebviewCookiesUtil.getInstance().getDefaultCookies(mActivity);
		pbWebView.addJavascriptInterface(new UXinJSInterface(), "UXinJSInterface");
		initWebViewListener(pbWebView);
		// The fragment must be created with an arguments Bundle holding "url".
		mUrl = getArguments().getString("url");
		loadWeb();
		return contextView;
	}
	
	private void loadWeb(){
		if (pbWebView != null && !TextUtils.isEmpty(mUrl))
    	{
    		LogUtil.i("url: "+mUrl);
    		// Cookies are synced before loadUrl so the first request already carries them.
    		synCookies(mActivity, mUrl);
    		// Set before loading, so getUt has a URL to check even before onPageStarted runs.
    		mPageUrl = mUrl;
    		pbWebView.loadUrl(mUrl);
    	} 
	}

	@Override
	@TargetApi(11)
	public void onPause()
	{
		super.onPause();
		if (pbWebView != null)
		{
			pbWebView.onPause();
		}
		mPaused = true;
	}

	@Override
	@TargetApi(11)
	public void onResume()
	{
		super.onResume();
		if (pbWebView != null)
		{
			pbWebView.onResume();
		}
		mPaused = false;
	}

	protected void initWebViewListener(PBWebView pbWebView)
	{
		if (pbWebView != null)
		{
			pbWebView.setStatusListener(this);
		}
	}

	/**
	 * 网站打开超时，显示提示文件，并返回上一个页面
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Message 1 is posted only by the timer task from onPageStarted, moving the check from
			// the Timer thread onto the main thread.
			case 1:
				int progress = pbWebView.getProgress();
				LogUtil.d("定时器检测," + "当前ｗｅｂｖｉｅｗ加载进度:" + progress+"%");
				// A progress of 100 means the page finished, so only a load still in progress when
				// the delay ends counts as a timeout.
				if (pbWebView.getProgress() < 100)
				{
					LogUtil.e("page loading timeout!");
					mLoadingTimer.cancel();
					mLoadingTimer.purge();
					// No dialog is shown once the host activity is closing.
					if (mActivity.isFinishing())
						return;
					pbWebView.stopLoading();
					onNetErrorAction();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPageFinished(WebView view, String url)
	{
        if (!mPaused) {
        	  LogUtil.i("onPageFinished");
              if (mLoadingTimer != null)
              {
                  mLoadingTimer.cancel();
                  mLoadingTimer.purge();
              }
        }
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		LogUtil.i("onPageStarted->url: "+url);
		mPageUrl = url;
		
		// A cancelled Timer cannot be reused, so the previous one is cancelled and a new one is
		// created, which leaves one countdown pending at a time.
		if (!mPaused) {
			if (mLoadingTimer != null)
	        {
	            mLoadingTimer.cancel();
	            mLoadingTimer.purge();
	        }
	        mLoadingTimer = new Timer();
	        TimerTask ttask = new TimerTask()
	        {
	            public void run()
	            {
	                Message msg = new Message();
	                msg.what = 1;
	                mHandler.sendMessage(msg);
	            }
	        };
	        mLoadingTimer.schedule(ttask, PAGE_TIMEOUT);
		}
	}

	@Override
	public void onProgressChanged(int newProgress)
	{
	}

	@Override
	public void onReceivedTitle(String title)
	{
	}

	/**
	 * 网络错误
	 */
	@TargetApi(11)
	private void onNetErrorAction()
	{
		// Avoids stacking a second dialog when a timeout and a load error both arrive.
		if (mErrorAlertDialog == null || !mErrorAlertDialog.isShowing())
		{
			String errorMsg = getString(R.string.net_invalid);
			// With no network the dialog reports a network problem; with a network the server is
			// reported as failing.
			if (NetHelper.isNetworkAvailable(mActivity))
			{
				errorMsg = getString(R.string.service_invalid);
			}
			mErrorAlertDialog = new AlertDialog.Builder(mActivity, 3).setTitle(R.string.welcom_tip)
					.setMessage(errorMsg).setNegativeButton("返回", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The only button closes the host activity, not just the dialog.
							mActivity.finish();
						}
					}).show();
			mErrorAlertDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onRecevieError(WebView view, int errorCode, String description, String failingUrl)
	{
		LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
        if (!mPaused) {
        	 onNetErrorAction();
        }
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView weview, String url)
	{
		// Default cookies are synced only for URLs on the same host as the starting URL.
		if (StringUtil.isSameHost(url, mUrl)) {
			synCookies(mActivity, url);
		}
      weview.loadUrl(url);

      // Returning true after loading the URL directly keeps the WebView from also handling the
      // navigation itself.
      return true;
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		// Once an image starts loading, the page counts as responsive, so the timeout no longer
		// applies.
		if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0)
		{
			LogUtil.i("onLoadResource->start load pictrues...");
            //如果开始加载图片的时候就取消计时器
            if (mLoadingTimer != null) {
                mLoadingTimer.cancel();
                mLoadingTimer.purge();
            }
		}
	}
	
	 /**
     * 同步cookie
     *
     * @param ctx 上下文对象
     * @param url 网页地址
     */
    protected void synCookies(Context ctx, String url) {
        WebviewCookiesUtil.getInstance().syncCookies(ctx, url, cookies);
    }
    
    final class UXinJSInterface {
        @JavascriptInterface
        public String getUt() {
        	com.valrivel.common.utils.LogUtil.d("JS调用getUt'");
        	String ret = "";
        	TimAuthInfo utInfo = CacheManager.getTimAuthorInfo();
        	// The ut is returned only when a cached value exists and the current page shares the
        	// starting URL's host; otherwise scripts get an empty string.
        	if (utInfo != null && !TextUtils.isEmpty(utInfo.getUt()) && StringUtil.isSameHost(mPageUrl, mUrl)) {
        		ret = utInfo.getUt();
        		 Log.v("webview", "getUt ok");
        	} else {
        		 Log.v("webview", "getUt error!");
        	}
            return ret;
        }
    }
}
