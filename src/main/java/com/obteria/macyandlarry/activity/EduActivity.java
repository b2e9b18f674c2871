/*
 * Shows one web page inside a WebView, taking the start URL from the "url" intent extra, with the
 * cookies fetched in onCreate synced for allowed domains. onCreate runs LoadWebAsyncTask, whose
 * onPostExecute calls loadWeb on the main thread to configure the view and load the first page.
 * The WebViewClient then routes every navigation: return URLs close the activity, links to other
 * domains need confirmation, and office or media links go to UIHelper instead of the view. Each
 * page start arms a timer that posts to mHandler, and a page that is still loading at that point,
 * or any load error, leads to the bundled error page.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.WebviewCookiesUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EduActivity extends BaseActivity {
	protected WebView webview;
	protected String title;
	protected String url;
	protected long mCurTime = System.currentTimeMillis();
	private static final int PAGE_TIMEOUT = 15000;
	private ProgressDialog mLoadDialog;
	private Timer mLoadingTimer;
	private AlertDialog mMediaDownloadDialog = null;
	private AlertDialog mErrorAlertDialog = null;
	private AlertDialog mReqErrorAlertDialog = null;
	/**
	 * Navigation to any URL containing one of these fragments finishes the activity instead of
	 * loading; matching uses String.contains, so a fragment can match anywhere in the URL.
	 */
	private static final String RETURN_URL[] = {
			"http://www.portal.example/",
			"http://203.0.113.12/epg/template/template614/shouji/index.php",
			"vpage.php" };;
	private static final String ERROR_ULR[] = { "common/error_500.jsp",
			"common/error_404.jsp" };
	protected List<String> cookies;
	protected String curUrl;
	/**
	 * Created during activity construction on the main thread, so messages posted from the Timer
	 * thread in onPageStarted are handled on the UI thread, where touching the WebView is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// page loading timeout
			case 1:
				// The timeout only acts if the page is still loading: a progress of 100 means the
				// load completed and the message is ignored.
				if (webview.getProgress() < 100) {
					LogUtil.e("page loading timeout!");
					mLoadingTimer.cancel();
					mLoadingTimer.purge();
					// The timer can fire after the user leaves, so a finishing activity is left
					// alone rather than being sent to the error page.
					if (isFinishing()) {
						return;
					}
					webview.stopLoading();
					onNetErrorAction();
				}
			}
			super.handleMessage(msg);
		}
	};
	protected String mCurUrl;
	private Context mContext;
	/**
	 * Set once the user chooses to continue past the domain warning; from then on, every later
	 * navigation skips the domain check for the rest of this activity's life.
	 */
	private boolean mIsValidDomain = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.act_youjiaotongziyuan);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		loadIntent();
		cookies = WebviewCookiesUtil.getInstance().getDefaultCookies(this);
		new LoadWebAsyncTask().execute();// load webview

	}

	private void loadIntent() {
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle.getString("url") != null) {
				this.url = bundle.getString("url");
			}
		}
	}

	/**
	 * sync cookies action
	 */
	protected void synCookies(Context context, String url) {
		WebviewCookiesUtil.getInstance().syncCookies(context, url, cookies);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The loading dialog is tied to this window, so it is dismissed before the activity leaves
		// the foreground; onPageStarted shows it again on the next load.
		if (mLoadDialog != null)
			mLoadDialog.dismiss();

		super.onPause();
	}

	/**
	 * Must run after setContentView because it looks up the WebView, and every handler below
	 * relies on the webview field it sets.
	 */
	protected void loadWeb(String url) {
		LogUtil.i(url);
		webview = (WebView) findViewById(R.id.webview_layout);
		webview.getSettings().setJavaScriptEnabled(true);// 设置能够解析Javascript
		openLocalStorage();
		webview.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
		webview.setVerticalScrollBarEnabled(false);// 不显示垂直滚动条
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only on newer API levels, so the guard keeps pinch zoom
		// while hiding the on-screen buttons there.
		if (Build.VERSION.SDK_INT > 11) {
			webview.getSettings().setDisplayZoomControls(false);
		}
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				curUrl = url;
				for (String rUrl : RETURN_URL) {
					// Example: if a link contains the third fragment anywhere, the activity closes
					// and returning true stops the WebView from following the link.
					if (url.contains(rUrl)) {
						finish();
						return true;
					}
				}
				// An unknown domain is only loaded after the user confirms in
				// onInvalidDomainAction; once mIsValidDomain is true, the else branch runs for
				// every URL, but cookies are still synced only for domains StringUtil accepts.
				if (!mIsValidDomain && !StringUtil.isValidDomain(url)) {
					onInvalidDomainAction(url);
				} else {
					if (StringUtil.isValidDomain(url)) {
						synCookies(mContext, url);
					}
					// Office and media links go to external handling; only when openNetFile
					// returns false does the WebView load the URL itself. Returning true below
					// means the WebView never navigates on its own.
					if (!openNetFile(EduActivity.this, url)) {
						view.loadUrl(url);
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.i("onPageStarted->url: " + url);
				if (mLoadDialog == null) {
					mLoadDialog = new ProgressDialog(mContext);
					mLoadDialog.setMessage("正在加载...");
					mLoadDialog.setCanceledOnTouchOutside(false);
				}
				if (!mLoadDialog.isShowing())
					mLoadDialog.show();
				// 设置网页加载超时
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

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.e("error code: " + Integer.toString(errorCode)
						+ "| Info: " + description);
				if (mLoadDialog != null)
					mLoadDialog.dismiss();
				onNetErrorAction();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mLoadDialog != null)
					mLoadDialog.dismiss();
				LogUtil.i("onPageFinished");
				if (mLoadingTimer != null) {
					mLoadingTimer.cancel();
					mLoadingTimer.purge();
				}
			}
		});
		// Swaps the WebView out of its parent for the fullscreen video view and back again,
		// forcing landscape while fullscreen and portrait after.
		final class MyWebChromeClient extends WebChromeClient {
			private View myView = null;
			private CustomViewCallback myCallback = null;

			// 播放网络视频时全屏会被调用的方法
			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {
				// 设置横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// When a custom view is already held, a second show request ends the held one and
				// returns without adding the new view.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}

				ViewGroup parent = (ViewGroup) webview.getParent();
				parent.removeView(webview);
				parent.addView(view);
				myView = view;
				myCallback = callback;
			}

			// 视频播放退出全屏会被调用的
			@Override
			public void onHideCustomView() {
				if (myView != null) {
					// 设置竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
		}
		;
		webview.setWebChromeClient(new MyWebChromeClient());
		// Back first walks the WebView's history; only when there is no earlier page is the key
		// left unhandled, so the activity's onKeyDown can finish.
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Check if the key event was the Back button and if there's
				// history
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& ((WebView) view).canGoBack()) {
					((WebView) view).goBack();
					return true;
				}
				return false;
			}
		});
		// A null url skips the domain check and goes straight to cookie sync and loadUrl.
		if (url != null && !mIsValidDomain && !StringUtil.isValidDomain(url)) {
			onInvalidDomainAction(url);
		} else {
			synCookies(mContext, url);
			webview.loadUrl(url);
		}
	}

	/**
	 * Classifies the URL by the type StringUtil.patternType returns and hands office files, Real
	 * and other media to UIHelper. It returns true only when a handler ran without throwing. If a
	 * handler throws, the exception is logged and false is returned, so the caller loads the URL
	 * in the WebView instead.
	 */
	protected boolean openNetFile(Context ctx, String url) {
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

	// 是否是办公文档或音视频文件
	private boolean isMultimediaFile(String url) {
		String type = StringUtil.patternType(url);
		return (UIHelper.isOffice(type) || UIHelper.isMedia(type));
	}

	/**
	 * Does no work in the background; it only defers loadWeb until after onCreate has returned,
	 * running it on the main thread.
	 */
	protected class LoadWebAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			loadWeb(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		// Reached when the WebView's key listener does not consume Back, such as when there is no
		// history; the activity then closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bHandled = true;
		}
		return bHandled;
	}

	/**
	 * 处理网络连接错误情况
	 */
	private void onNetErrorAction() {
		// Shared by the load timeout and onReceivedError, so both failures end on the same bundled
		// page.
		loadErrorPage();
	}

	private void onRequestErrorAction() {
		if (mReqErrorAlertDialog != null && mReqErrorAlertDialog.isShowing())
			return;
		mReqErrorAlertDialog = new AlertDialog.Builder(EduActivity.this)
				.setTitle("提示")
				.setMessage("当前网络不可用,请返回收信界面")
				.setPositiveButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
		mReqErrorAlertDialog.setCanceledOnTouchOutside(false);
	}

	// 打开本地缓存功能
	private void openLocalStorage() {
		// 打开本地缓存提供JS调用
		webview.getSettings().setDomStorageEnabled(true);
		// 设置应用缓存大小和路径
		webview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webview.getSettings().setAppCachePath(appCachePath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);
	}

	private boolean isErrorUrl(String url) {
		boolean ret = false;
		for (int i = 0; i < ERROR_ULR.length; i++) {
			if (url.contains(ERROR_ULR[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Clears the back-forward history before loading the bundled asset error page in place of the
	 * failed one.
	 */
	private void loadErrorPage() {
		webview.clearHistory();
		webview.loadUrl("file:///android_asset/error.html");
	}

	private void onInvalidDomainAction(final String url) {
		// Guards against stacking dialogs: a new warning is built only when none is showing, so a
		// second invalid link while it is open is dropped.
		if (mErrorAlertDialog == null || !mErrorAlertDialog.isShowing()) {
			mErrorAlertDialog = new AlertDialog.Builder(EduActivity.this)
					.setTitle("提示")
					.setMessage(R.string.limit_hint_hostname)
					.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The flag is set before reloading, so the load of this URL,
									// and any link followed from it, passes the domain check in
									// shouldOverrideUrlLoading.
									mIsValidDomain = true;
									webview.loadUrl(url);
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									webview.goBack();
								}
							}).show();
			mErrorAlertDialog.setCanceledOnTouchOutside(false);
		}
	}
}
