/*
 * Opens a web page in a PBWebView from the "url" and "title" extras. It reads the extras, sets up
 * the title and back button, then loads the URL. BaseWebActivity supplies the layout through
 * setViewLayout, the view through instanceWebView, and listener setup through initWebViewListener.
 * initWebViewListener is where this class stores the web view and adds a download listener.
 * Downloads are sent to openNetFile, which picks office handling, local or streamed video, or a
 * prompt, based on the file type.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.widget.webview.PBWebView;
import com.renlavik.eduxin.liaoning.R;

/**
 * 加载网络的webView 页面。
 */
@TargetApi(11)
public class CommonWebActivity extends BaseWebActivity {

    private String mUrl;
    private String mTitle;
    protected PBWebView mWebview;
    private Context mContext;
    /**
     * Kept so a second download event can be ignored while this prompt is still showing.
     */
    private AlertDialog mMediaDownloadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Must run before initView, which chooses the title from mTitle.
        loadIntent();// 加载intent
        initView();// 初始化界面
        loadWeb();// 初始化数据。

    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString("url");
            mTitle = getIntent().getExtras().getString("title");
        }
    }

    private void loadWeb() {
        // Nothing loads unless initWebViewListener has already stored the web view and the intent
        // carried a non-empty url.
        if (mWebview != null && !TextUtils.isEmpty(mUrl)) {
            mWebview.loadUrl(mUrl);
        }
    }

    /**
     * 获取载入webview 的layout
     */
    @Override
    protected int setViewLayout() {
        return R.layout.act_common_web;
    }

    /**
     * 初始化对象
     *
     * @return PBWebView
     */
    @Override
    protected PBWebView instanceWebView() {
        return (PBWebView) findViewById(R.id.webview_layout);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * 初始化页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        // 返回按钮
        ImageButton imageButton = (ImageButton) findViewById(R.id.image_btn_left);

        if (imageButton != null) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // A null or empty title falls back to the generic web title; a custom title is capped at
        // 10 ems.
        if (mTitle == null || mTitle.length() == 0) {
            ((TextView) findViewById(R.id.title)).setText(R.string.webview_common_title);
        } else {
            ((TextView) findViewById(R.id.title)).setMaxEms(10);
            ((TextView) findViewById(R.id.title)).setText(mTitle);
        }


    }

    /**
     * 初始化 webview listener
     */
    @Override
    protected void initWebViewListener(PBWebView pbWebView) {
        super.initWebViewListener(pbWebView);
        // Stored here because loadWeb and the download listener both use this field.
        mWebview = pbWebView;
        // WEBVIEW下载监听
        mWebview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https URLs are handled; any other scheme, or a null URL, is
                // ignored.
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return;
                }

                openNetFile(CommonWebActivity.this, url);
            }
        });

    }

    private void setTitle(String name) {
        TextView mTv = (TextView) findViewById(R.id.title);
        mTv.setText(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 在线浏览/下载
     *
     * @param ctx  上下文
     * @param pUrl 文件地址
     * @return 是否已处理
     */
    protected boolean openNetFile(Context ctx, final String pUrl) {
        // Stays false for types that are neither office nor media, and for any exception, so the
        // caller can tell the file was not handled.
        boolean result = false;
        String finalPath = pUrl;
        try {
            String type = StringUtil.patternType(pUrl);
            if (UIHelper.isOffice(type)) {
                UIHelper.dealNetFile(ctx, pUrl);
                result = true;
            } else if (UIHelper.isMedia(type)) {
                // The URL is GBK-decoded before the local check, so an encoded link can still
                // match a file already on the device.
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(finalPath))) {
                    //播放本地视频
                    UIHelper.showVideo(mContext, "file://" + FileUtil.getFilePathByUrl(finalPath));
                    return true;
                } else {
                    if (mMediaDownloadDialog != null && mMediaDownloadDialog.isShowing()) {
                        return true;
                    }
                    // The user can stream the decoded URL, download the raw URL, or cancel; result
                    // is true in each case because the prompt counts as handling.
                    mMediaDownloadDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("浏览此资源将会消耗流量，建议在wifi下进行").setPositiveButton(
                            "打开", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();
                                    UIHelper.showVideo(mContext, FileUtil.gbkStrDecode(finalPath));
                                }
                            }).setNeutralButton("下载", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            UIHelper.dealNetFile(mContext, finalPath);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    }).show();
                    result = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        return result;
    }

}
