/*
 * Shows the installed version and two entries: one opens the function-introduction page in
 * GongNengJieShaoActivity, the other runs UpdateOnlineTask. That task fetches version information
 * off the main thread behind a progress dialog, then opens VersionUpdateDetailActivity with it or
 * shows an error toast. ShowVersionStateTask uses the same update check to toggle the new-version
 * badge.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.business.UxinVersionService;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.renlavik.eduxin.liaoning.R;

public class AboutActivity extends BaseActivity{
	
	private TextView banbentv;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.about);
		
		init();
	}

	private void init() {
		// 标题
		super.showBackWithTitle(getResources().getString(R.string.about_uxin));
		
		banbentv = (TextView)findViewById(R.id.banbentv);
		UxinVersionService uvs = new UxinVersionService();
		banbentv.setText(uvs.getSetupVersionNameString(this));
		
		findViewById(R.id.gongnengjianshao_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, GongNengJieShaoActivity.class);
				intent.putExtra("url", getResources().getString(R.string.settings_function_introduce));
				intent.putExtra("title", "功能介绍");
				startActivity(intent);
			}
		});
		
		findViewById(R.id.xinbangengxin_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new UpdateOnlineTask().execute();
			}
		});	
		
		ProcessUtil.getUser(getContext());
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	private class UpdateOnlineTask extends AsyncTask<Void, Void, UxinVersion> {
		@Override
		protected void onPreExecute() {
			DialogUtil.getInstance().showProgressDialog(AboutActivity.this, "正在获取版本信息，请稍候...");
		}

		@Override
		protected UxinVersion doInBackground(Void... params) {
			UxinVersion uv = null;
			try {
				UxinVersionService uvs = new UxinVersionService();
				Intent intent = new Intent(AboutActivity.this,
						VersionUpdateDetailActivity.class);
				// CheckVersionUpdate is tried first; when it returns null, the detail for the
				// installed version is fetched instead, so the detail page still opens when no
				// newer version is reported.
				uv = uvs.CheckVersionUpdate(AboutActivity.this);
				if (uv == null) {
					uv = uvs.getNewVersionDetail(
							uvs.getSetupVersionString(AboutActivity.this),
							AboutActivity.this);
				}
			} catch (Exception e) {
			}

			// An exception from either call is swallowed and leaves uv null, which onPostExecute
			// turns into the error toast.
			return uv;
		}

		@Override
		protected void onPostExecute(UxinVersion uv) {
			// The dialog is dismissed before branching, so it closes on both success and failure.
			DialogUtil.getInstance().dismissProgressDialog();

			Intent intent = new Intent(AboutActivity.this,
					VersionUpdateDetailActivity.class);
			if (uv != null) {
				// The whole version is handed over; the detail page reads it as "uxinVersion".
				intent.putExtra("uxinVersion", uv);
				startActivity(intent);
			} else {
				Toast.makeText(AboutActivity.this, "获取版本信息出错，请稍候重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class ShowVersionStateTask extends AsyncTask<Void, Void, UxinVersion> {
		@Override
		protected UxinVersion doInBackground(Void... params) {
			UxinVersion uv = null;
			try {
				UxinVersionService uvs = new UxinVersionService();
				uv = uvs.CheckVersionUpdate(AboutActivity.this);
			} catch (Exception e) {
			}

			return uv;
		}

		@Override
		protected void onPostExecute(UxinVersion uv) {
			try {
				TextView newversionTip = (TextView)findViewById(R.id.newversion);
				// The badge shows only for a non-null result; no update, or an exception in
				// doInBackground, hides it with GONE so it takes no space.
				if (uv != null) {					
					newversionTip.setVisibility(View.VISIBLE);				
				} else {
					newversionTip.setVisibility(View.GONE);	
				}
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
			
		}
	}	

}
