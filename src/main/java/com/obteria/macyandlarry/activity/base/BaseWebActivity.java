/*
 * Hosts a web page in a WebView that a subclass supplies, watches each page load with a timeout,
 * and shows a single error dialog that closes the activity. onCreate asks the subclass for the
 * layout and the view, then applies settings and registers this activity as status listener plus a
 * script bridge. Page scripts use the bridge to toggle the progress dialog, open a photo or video
 * picker, read the user token or close the page. Picker results come back in onActivityResult,
 * which starts SendFileTask uploads whose remote names are handed back to page functions. While
 * paused, the load callbacks skip their dialog and timer work.
 */
package com.obteria.macyandlarry.activity.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.ExitFromSettings;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.task.FixedAsyncTask;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.FTPUtil;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;

/** 所有webview统一入口
 *
 * 功能: 包括加载超时处理;
 * 错误处理: 服务起错误、网络异常、超时;
 *  
 */
public abstract class BaseWebActivity extends BaseActivity implements WebStatuListener {
	
	/** 网络链接超时 */
	private static final int PAGE_TIMEOUT = Constants.NET_TIME_OUT;
	
	/**
	 * Error codes passed to onNetErrorAction; only ERROR_NO_NET gets the net_invalid text, and the
	 * other three share service_invalid.
	 */
	private static final int ERROR_NO_NET = 1;
	
	private static final int ERROR_SERVER_BUSY = 2;
	
	private static final int ERROR_TIME_OUT = 3;
	
	private static final int ERROR_AUTHOR_INVALID = 4; //授权失败

	/**
	 * Kept so that a second error arriving while one dialog is showing does not stack another.
	 */
	private AlertDialog mErrorAlertDialog;
	
	/**
	 * Replaced on every page start and cancelled when the page finishes, an image resource loads
	 * or the timeout fires.
	 */
	private Timer mLoadingTimer;
	
	protected PBWebView pbWebView;
	private ProgressDialog progressDialog;
	/**
	 * Set in onPause and cleared in onResume; the page callbacks check it before touching dialogs
	 * or the timer.
	 */
	private boolean mPaused;
	/** 本页面打开的第一个地址和当前地址：只有同站或可信域名的页面才能从 JS 取 ut */
	private volatile String mFirstUrl, mPageUrl;
	
	/**
	 * Created without a Looper, so it runs on the thread that builds the activity; the timer
	 * thread sends message 1 here to reach the UI thread.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	int progress = pbWebView.getProgress();
                	LogUtil.d("定时器检测,当前Ｗｅｂｖｉｅｗ加载进度:"+progress+"%");
                    // A load counts as timed out only if it is still below 100%; for example 80%
                    // at the deadline stops the page and shows the timeout dialog, while 100% does
                    // nothing.
                    if (pbWebView.getProgress() < 100) {
                        LogUtil.e("page loading timeout!");
                        mLoadingTimer.cancel();
                        mLoadingTimer.purge();
                        // No dialog is started for an activity that is already finishing.
                        if (!isFinishing()){
                        	pbWebView.stopLoading();
                        	onNetErrorAction(ERROR_TIME_OUT); 	
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**网络错误回调的方法, 弹出提示框, 点击返回关闭页面
     * @param errorCOde 
     */
    @TargetApi(11)
	private void onNetErrorAction(int errorCOde) {
		dismissPD();
		// If a timeout and a load error both fire, only the first one opens a dialog.
		if(mErrorAlertDialog == null || !(mErrorAlertDialog.isShowing())){
			// An unknown code leaves the message empty but still shows the dialog.
			String errorMsg = "";
			switch (errorCOde) {
			case ERROR_NO_NET:
				errorMsg = getString(R.string.net_invalid);
				break;
			case ERROR_SERVER_BUSY:
			case ERROR_TIME_OUT:
			case ERROR_AUTHOR_INVALID:
				errorMsg = getString(R.string.service_invalid);
				break;
			}
			// The two-argument builder with a Holo theme needs API 11, hence @TargetApi; the
			// dialog's only button closes the activity.
			mErrorAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.welcom_tip)
			.setMessage(errorMsg)
			.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaseWebActivity.this.finish();
				}
			}).show();
			mErrorAlertDialog.setCanceledOnTouchOutside(false);
		}
	}

    /** 设置界面UI layout */
    protected abstract int setViewLayout();
    /** 实例化界面 */
    protected abstract PBWebView instanceWebView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // setContentView runs before instanceWebView so the subclass can take the view from the
        // inflated layout; initWebViewSettings needs a non-null view, while initWebViewListener
        // checks for null.
        int viewLayout = setViewLayout();
        setContentView(viewLayout);

        pbWebView = instanceWebView();
        initWebViewSettings(pbWebView);
        initWebViewListener(pbWebView);
    }

    @TargetApi(11)
    @Override
    protected void onPause() {
       dismissPD();
        super.onPause();
        if (pbWebView != null){
        	pbWebView.onPause();
        }
        mPaused = true;
    }

    @TargetApi(11)
    @Override
    protected void onResume() {
    	super.onResume();
    	if (pbWebView != null){
    		pbWebView.onResume();
    	}
        mPaused = false;
    }

    /**
     * 初始化WebView监听器
     *
     * @param pbWebView
     */
    protected void initWebViewListener(PBWebView pbWebView) {
        if (pbWebView != null) {
            // Routes the page start, finish, error and resource callbacks to the methods of this
            // class.
            pbWebView.setStatusListener(this);
            // Page scripts reach UXinJSInterface's @JavascriptInterface methods under this global
            // name.
            pbWebView.addJavascriptInterface(new UXinJSInterface(), "UXinJSInterface");
        }
    }

    protected void initWebViewSettings(PBWebView view) {
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置 缓存模式
        view.getSettings().setAllowFileAccess(true); //启用或禁止WebView访问文件数据
        view.getSettings().setAppCacheEnabled(true); // 开启 APP caches 缓存功能 
        view.getSettings().setDomStorageEnabled(true); // 开启 DOM storage 缓存功能 
        view.getSettings().setDatabaseEnabled(true); // 开启 database storage API功能
        
    }

    /**
     * 当前Web加载加载完成时触发回调
     */
	@Override
    public void onPageFinished(WebView view, String url) {
        if (!mPaused){
        	// A subclass that returns true from userJSIntefrace leaves the progress dialog for the
        	// page to close through hideProgress.
        	if (!userJSIntefrace()){
        		dismissProgress();
        	}
        	
        	if (mLoadingTimer != null){
        		mLoadingTimer.cancel();
        		mLoadingTimer.purge();
        	}
        	LogUtil.i("onPageFinished");
        }
    }

    /**
     * 当前WebView加载开始时触发回调
     */
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.i("onPageStarted->url: " + url);
        // Runs even while paused, so getUt always checks the page that is loading now.
        notePageUrl(url);
        if (!mPaused){
        	showProgess();
        	// Cancelling the old timer first means only the latest page load can time out.
        	if(mLoadingTimer != null) {
        		mLoadingTimer.cancel();
        		mLoadingTimer.purge();
        	}
        	
        	mLoadingTimer = new Timer();
        	TimerTask ttask = new TimerTask() {
        	    @Override
        	    public void run() {
        	        Message msg = new Message();
        	        msg.what = 1;
        	        mHandler.sendMessage(msg);
        	    }
        	};
        	// One-shot: the task fires once, PAGE_TIMEOUT milliseconds after the page starts.
        	mLoadingTimer.schedule(ttask, PAGE_TIMEOUT);
        }
    }

    /** 页面开始加载时记下它的地址(自设 WebViewClient 的子类也要调用) */
    protected void notePageUrl(String url) {
        // mFirstUrl is kept from the first load for the whole activity, while mPageUrl follows
        // every navigation; after moving from host A to host B, getUt needs host B to share A's
        // host or pass isValidDomain.
        if (mFirstUrl == null) {
            mFirstUrl = url;
        }
        mPageUrl = url;
    }

    private void showProgess(){
    	// The null check stops a second progress dialog; dismissProgress clears the field so the
    	// next page start can create one again.
    	if (progressDialog == null){
			progressDialog = showPD(R.string.waiting);
		}
    }
    
    private void dismissProgress(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

    @Override
    public void onProgressChanged(int newProgress) {
    	
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRecevieError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
        // A paused activity ignores load errors; otherwise NetHelper picks between the no-network
        // and server-busy messages.
        if (!mPaused){
          	dismissPD();
        	getString(R.string.net_invalid);
        	if (NetHelper.isNetworkAvailable(getContext())){
        		onNetErrorAction(ERROR_SERVER_BUSY);
        	} else {
        		onNetErrorAction(ERROR_NO_NET);
        	}
        }
    }

    /**
     * 点击WebView重定向链接时收到回调
     */
	@Override
    public boolean shouldOverrideUrlLoading(WebView weview, String url) {
    	// Returning false lets the WebView load every link itself.
    	return false;
    }

    /**
     * 当前WebView加载的链接内部需要加载资源时触发回调
     */
	@Override
    public void onLoadResource(WebView view, String url) {
    	// The first .jpg or .png request is treated as the page being visible: the progress dialog
    	// closes and the timer stops, so slow images cannot trigger a timeout; a URL like
    	// ".../logo.png?x=1" also matches.
    	if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0){
    		LogUtil.i("onLoadResource->start load pictrues...");
    		if (!userJSIntefrace()){
        		dismissProgress();
        	}
        	if (mLoadingTimer != null){
        		mLoadingTimer.cancel();
        		mLoadingTimer.purge();
        	}
    	}
    }

    /**
     * Hook for subclasses whose pages control the progress dialog themselves.
     */
    protected boolean userJSIntefrace(){
    	return false;
    }
    
    /**JS回调函数 UXInJsInterface接口
     * @param funcStr JS函数名
     * @param code 回传给JS的参数
     */
    protected void java2JsCallback(String funcStr, int code) {
		if (pbWebView != null && !TextUtils.isEmpty(funcStr)){
			// For example funcStr "done" with code 0 runs "javascript:done(0)" in the page.
			String jsStr = "javascript:"+funcStr+"("+code+")";
			pbWebView.loadUrl(String.format(jsStr));
		} else {
			LogUtil.e("java2JsCallback error!");
		}
	}
    
    /**
     * 重写onActivityResult 用于处理拍照、拍视频和选择文件后的上传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍摄视频
        if (resultCode == MediaType.video && data != null) {
            if (requestCode == MediaType.video) {
                String filename = (String) data.getExtras().get("filename");
                //上传视频
                new SendFileTask(new File(filename), MediaType.video, true).execute();
                
                // A video causes two uploads: the video with a progress dialog, then a thumbnail
                // frame without one.
                String videoPicPath = savePicByVideo(filename);
				new SendFileTask(new File(videoPicPath), MediaType.videophoto, false).execute();
            }

        }  else if (resultCode == MediaType.photo && data != null) { // 相册选择照片
            if (requestCode == MediaType.photo) {
                String filename = (String) data.getExtras().get("filename");
                //上传图片
                new SendFileTask(new File(filename), MediaType.photo, true).execute();
            }
        } else if (resultCode == MediaType.chosefile && data != null) { // 选择文件
            String filename = (String) data.getExtras().get("filename");
            File file = new File(filename);
            // 524288000 bytes is 500 × 1024 × 1024, so files over 500 MB only get a toast.
            if (file.length() > 524288000) {
                Toast.makeText(this, getResources().getString(R.string.paikwenjiantaidatip), Toast.LENGTH_LONG).show();
            } else {
                // Lower-casing lets ".MP4" or ".MOV" count as video; any other extension is
                // uploaded as a photo.
                String exName = filename.toLowerCase();
                if (exName.endsWith(".mp4") || exName.endsWith(".3gp") || exName.endsWith(".mov")) {
                    //上传视频
                    new SendFileTask(file, MediaType.video, true).execute();
                    
                    String videoPicPath = savePicByVideo(filename);
					new SendFileTask(new File(videoPicPath), MediaType.videophoto, false).execute();
                } else {
                  //上传图片
                    new SendFileTask(file, MediaType.photo, true).execute();
                }
            }
        }
    }

    private String savePicByVideo(String videoPath) {
        // Swaps the extension for .jpg, so "/x/clip.mp4" gives "/x/clip.jpg".
        String picPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + ".jpg";
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);

            // getFrameAtTime with no argument returns a representative frame; any failure is only
            // printed, and the .jpg path is returned anyway.
            Bitmap bitmap = media.getFrameAtTime();

            ImageUtil.saveImage(picPath, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return picPath;
    }
    /**
     * 多媒体类型，图片、视频、视频缩略图、选择的文件
     */
    public static class MediaType {
		/**
		 * Each value serves as the picker request code, the picker's result code, the showType
		 * extra and the upload kind.
		 */
		public static int photo = 1;
		public static int video = 2;
		public static int videophoto = 3;
		public static int chosefile = 4;
	}

    /**
	 * UI线程发多媒体消息任务
	 */
	@SuppressWarnings("rawtypes")
	private class SendFileTask extends FixedAsyncTask<String, Void, String> {
		private Dialog dialog;
		private String uploadFileName = "";
		/**
		 * Upload percentage, written on the background thread and read by the progress runnable.
		 */
		private int jindu = 0;
		/**
		 * Set by the cancel button on the UI thread and checked at each progress callback.
		 */
		private boolean isStopUpload = false;
		private File localFile;
		private FTPUtil ftpUtil = null;
		private int mediaType;
		private boolean isShowProgress; //是否显示进度框
		public SendFileTask(File file, int type, boolean showProgress) {
			this.localFile = file;
			this.mediaType = type;
			this.isShowProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			System.currentTimeMillis();
			// Thumbnail uploads pass false, so dialog stays null and every later use of it is
			// guarded by isShowProgress.
			if(isShowProgress) {
			DialogUtil dialogUtils = new DialogUtil();
			dialog = dialogUtils.createNoTitleCustoDialog(BaseWebActivity.this, R.layout.act_progress, Gravity.CENTER);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			// Returning true swallows the back key, so the dialog closes only through its cancel
			// button or when the upload ends.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// 返回true表示不响应,false表示响应系统
					return true;
				}
			});
			Button button_quxiao = (Button) dialog.findViewById(R.id.button_quxiao);
			button_quxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isStopUpload = true;
					dialog.dismiss();
				}
			});
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Photos and thumbnails go through PictureUtil.getSampOriginalPic first, and
				// localFile becomes the file it returns.
				if (mediaType == MediaType.photo
						|| mediaType == MediaType.videophoto) {
					 localFile = PictureUtil.getSampOriginalPic(localFile.getAbsolutePath());
				}
				try {
					jindu = 0;
					// 上传到ftp，获取ftpUuid文件名称
					if (mediaType == MediaType.video) {
						// Videos go to one server and every other kind goes to the other.
						ftpUtil = new FTPUtil("ftp-video.example", 21, "FTP_VIDEO_USER", "FTP_VIDEO_PASSWORD");
					} else {
						ftpUtil = new FTPUtil("ftp-picture.example", 21, "FTP_PICTURE_USER", "FTP_PICTURE_PASSWORD");
					}
					// The remote name is "a", the current milliseconds and the local extension;
					// "clip.mp4" at 123456 ms becomes "a123456.mp4".
					final String ftpFileName = "a" + System.currentTimeMillis()+ localFile.getName().substring(localFile.getName().lastIndexOf("."));

					ftpUtil.uploadSingleFile(localFile, "/", ftpFileName,
							new FTPUtil.UploadProgressListener() {

								@Override
								public void onUploadProgress(String currentStep, final long uploadSize, final File file) {
									// Only the success step sets uploadFileName, so a failed or
									// cancelled upload leaves it empty.
									if (currentStep.equals("ftp文件上传成功")) {
										uploadFileName = ftpFileName;
									} else if (currentStep.equals("ftp文件正在上传")) {
										if (isStopUpload == true) {
											// This is not an IOException, so if it leaves
											// uploadSingleFile it reaches the outer catch and the
											// task returns an empty name.
											throw new CancellationException("ftp upload cancelled");
										}
										final long fize = file.length();
										// For example 3 MB sent of a 12 MB file gives 0.25, so
										// jindu becomes 25.
										float num = (float) uploadSize / fize;
										 jindu = (int) (num * 100);
										// The callback runs on the background thread, so the
										// dialog text is updated through the UI-thread handler.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if(isShowProgress) {
												TextView tv = (TextView) dialog.findViewById(R.id.tipinfo);
												// Files of at least 1 MB show sizes in whole M,
												// smaller ones in K; integer division turns 1.5 MB
												// into 1M.
												if (fize / 1024 / 1024 > 0) {
													tv.setText(Html
															.fromHtml("上传进度:"
																	+ jindu
																	+ "%<br>上传进度:"
																	+ uploadSize
																	/ 1024
																	/ 1024
																	+ "M/"
																	+ fize
																	/ 1024
																	/ 1024
																	+ "M<br>上传详细:"
																	+ uploadSize
																	/ 1024 + "K"));
												} else {
													tv.setText(Html
															.fromHtml("上传进度:"
																	+ jindu
																	+ "%<br>上传进度:"
																	+ uploadSize
																	/ 1024
																	+ "K/"
																	+ fize
																	/ 1024
																	+ "K<br>上传详细:"
																	+ uploadSize
																	/ 1024 + "K"));
												}
												}
											}
										});
									}
								}

							});
				} catch (IOException e) {
					e.printStackTrace();
					// Toast只能在UI线程显示
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BaseWebActivity.this, "连接中断", Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uploadFileName;
		}

		@Override
		protected void onPostExecute(String path) {
			if(isShowProgress) {
			dialog.dismiss();
			}
				// Nothing is sent to the page when the upload produced no name.
				if (uploadFileName.length() > 0) 
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The page function is chosen by media type: receivePhoto,
							// receiveVideo or receiveVideoPhoto, each given the remote name as a
							// quoted string.
							if (mediaType == MediaType.photo) {
								pbWebView.loadUrl("javascript:receivePhoto('" + uploadFileName + "')");
							} else if (mediaType == MediaType.video) {
								pbWebView.loadUrl("javascript:receiveVideo('" + uploadFileName + "')");
							} else if (mediaType == MediaType.videophoto) {
								pbWebView.loadUrl("javascript:receiveVideoPhoto('" + uploadFileName + "')");

							}
						}
					});
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * 提供给JS回调调用的接口
	 */
	final class UXinJSInterface {
    	
    
		/**打开动画
		 */  
		@JavascriptInterface
		public void showProgress(){
			// Bridge methods are called off the UI thread, so dialog work is posted with
			// runOnUiThread.
			com.valrivel.common.utils.LogUtil.d("JS调用showProgress'");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgess();
				}
			});
		}
		
		@JavascriptInterface
		public void hideProgress(){
			com.valrivel.common.utils.LogUtil.d("JS调用hideProgress'");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
		}
		
		@JavascriptInterface
		public void alterViewShow(){
			com.valrivel.common.utils.LogUtil.d("JS调用alterViewShow'");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onNetErrorAction(ERROR_TIME_OUT);
				}
			});
		}
		
    	/**
    	 *授权过期调用此方法
    	 */
    	@JavascriptInterface
    	public void AuthenticTimeout(){
			com.valrivel.common.utils.LogUtil.d("JS调用AuthenticTimeout'");
			// The stored auth info is cleared on the bridge thread before the error dialog is
			// posted.
			new WebBiz(getContext()).clearCacheAuthorInfo();       //清除本地授权信息
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onNetErrorAction(ERROR_AUTHOR_INVALID);
				}
			});
    	}
    	
    	/**拍摄照片
    	 */  
		@JavascriptInterface
		public void selectPhoto() {
			// The request code equals the media type, which is what onActivityResult matches
			// against.
			Intent intent = new Intent(getContext(), ExitFromSettings.class);
			intent.putExtra("showType", MediaType.photo);
			startActivityForResult(intent, MediaType.photo);
		}

		@JavascriptInterface
		public void selectVideo() {
			Intent intent = new Intent(getContext(), ExitFromSettings.class);
			intent.putExtra("showType", MediaType.video);
			startActivityForResult(intent, MediaType.video);
		}
		
		@JavascriptInterface
		public void popViewController() {
			finish();
		}
		
		/** 获取用户ut
		 * @return  
		 */  
		@JavascriptInterface
		public String getUt(){
			com.valrivel.common.utils.LogUtil.d("JS调用getUt'");
			// Returns an empty string unless a token is cached and the current page shares the
			// first page's host or passes isValidDomain.
			String ret = "";
			TimAuthInfo utInfo = CacheManager.getTimAuthorInfo();
			if(utInfo != null && !TextUtils.isEmpty(utInfo.getUt())
					&& (StringUtil.isSameHost(mPageUrl, mFirstUrl) || StringUtil.isValidDomain(mPageUrl))){
				ret = utInfo.getUt();
				Log.v("webview", "getUt ok");
			}else {
				Log.v("webview", "getUt error!");
			} 
			return ret;
		}
	}
}
