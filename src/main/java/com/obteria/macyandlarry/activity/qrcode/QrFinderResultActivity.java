/*
 * Shows the text read from a QR code scan in a web view, opening it as a page when it looks like a
 * web address and as escaped plain text otherwise. onCreate reads the "result" extra into
 * resultText and then calls init, which sets up the web view and chooses how to load it through
 * judgeResultType. The download listener hands http and https downloads to an outside app.
 */
package com.obteria.macyandlarry.activity.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.renlavik.eduxin.liaoning.R;

/**
 * 二维码扫描结果，界面显示时，直接加载出来
 * 
 */
public class QrFinderResultActivity extends BaseActivity {
	// 开始定义一些常量
	private static final int RESULT_TEXT = 0;//字符串
	private static final int RESULT_URL = 1; // 网址
	/**
	 * Starts empty, so init still has a string to test when the launching intent carries no extras
	 * at all.
	 */
	private String resultText ="";
	//结果信息
	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_zbar_finder_result);
        // 获取传过来的值
		if(getIntent().getExtras()!=null) {
            resultText = getIntent().getExtras().getString("result");
        }
        // init must run after setContentView, because it looks up the web view in that layout.
        init();
	}

	private void init() {
		setTitle(getResources().getString(R.string.scan_result));
		// 结果的内容
		webview = (ProgressWebView) findViewById(R.id.scan_result_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https links are passed on; other download schemes are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // 处理下载事件
                    webview.loadDataWithBaseURL(null, TextUtils.htmlEncode(url), "text/html", "utf-8", null);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
		switch (judgeResultType(resultText)) {
			case RESULT_URL:
				webview.loadUrl(resultText);
				break;
			case RESULT_TEXT:
				// htmlEncode escapes characters such as < and &, so the scanned text is shown as
				// it is and not read as markup.
				webview.loadDataWithBaseURL(null, TextUtils.htmlEncode(resultText), "text/html", "utf-8", null);
				break;
		}
	}

	/**
	 * 判断扫描结果是网址还是文本
	 */
	private int judgeResultType(String str) {
		int type = RESULT_TEXT; // 默认是文本
		if (str.startsWith("http://") || str.startsWith("https://")) {
			type = RESULT_URL;
		}
		return type;
	}

}
