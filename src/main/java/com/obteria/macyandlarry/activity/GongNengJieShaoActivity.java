/*
 * Shows an introduction page in a WebView. It posts to the "url" extra, reads "intro_url" from the
 * JSON reply, and appends it to the base URL and "new.html".
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.util.GetPostUtil;
import com.obteria.macyandlarry.util.Init;
import com.renlavik.eduxin.liaoning.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GongNengJieShaoActivity extends BaseActivity  {
	protected WebView webview;
	protected Context context;
	protected String weburl;
	protected String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the context for later use by subclasses or callbacks.
		context = this;
		setContentView(R.layout.web_view);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (this.getIntent().getExtras() != null) {
			weburl = this.getIntent().getExtras().getString("url");
			this.title = this.getIntent().getExtras().getString("title");
		}
		super.showBackWithTitle(getResources().getString(R.string.app_intro));
		new GongNengJieShaoTask().execute();
	}


	private class GongNengJieShaoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b ;
			try {
				HashMap<String,String> hm = new HashMap<String,String>();
				// Sends an empty parameter map; the reply must be a JSON object containing
				// "intro_url", or the catch below sets the result to false.
				String newVersion = GetPostUtil.getInstance().sendPost(weburl, hm
						, Constants.NET_TIME_OUT, GongNengJieShaoActivity.this);
				JSONObject jsonObj = new JSONObject(newVersion);
				// weburl is replaced only after both the request and the JSON read succeed, so on
				// failure it still holds the intent's url.
				weburl = Init.getInstance().getJIEKOU_BASE_URL()+jsonObj.getString("intro_url");
				weburl += "new.html";
				b = true ;
			} catch (Exception e) {
				b = false ;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs whatever the result is and loads the current weburl.
			webview = (WebView) findViewById(R.id.webview);
			webview.loadUrl(weburl);
		}

	}
}
