/*
 * Shows the settings screen for the logged-in user. Most rows launch another activity, or open a
 * web page through WebBiz. Clearing the cache deletes the images directory and the FileCache files
 * after the user confirms. Logging out also asks for confirmation, then SignOutTask calls
 * UserApi.doLogOut on a background thread, waits up to 5 seconds, shows the server's or the
 * error's message, and exits via UIManager. onResume reloads the user from ProcessUtil each time
 * to refresh the header image and name. The check-manager row is hidden for user types "9" and
 * "10".
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.business.UxinVersionService;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIManager;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.YouJiaoZiYuanUtil;
import com.ralrelix.cache.FileCache;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Set in onCreate before init, because the click handlers built in init use it as their
	 * Context.
	 */
	private Context mCtx;
	/**
	 * Created lazily by showProgressDialog and reused for later calls.
	 */
	private ProgressDialog mProgressDialog ;
	/**
	 * Filled in onResume, which runs before any row can be clicked, and read by the help row for
	 * the mobile number.
	 */
	private User user;

	private RelativeLayout check_manager_rl;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		mCtx = this;
		init();
	}
	
	private void init(){
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.bottom_tab_4));

		findViewById(R.id.change_pwd_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The password page URL comes from a string resource, not a constant in code.
                String url = mCtx.getResources().getString(R.string.url_modify_pwd);
                new WebBiz(mCtx).openHTMLWithTimUt(mCtx, url, "");
            }
        }); 
		findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
            }
        }); 
		findViewById(R.id.common_set_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startActivity(new Intent(SettingActivity.this, CommonSetActivity.class));
            }
        }); 
		
		findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            }
        });			
		findViewById(R.id.clear_cache_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage("要清除图片和声音文件吗？").setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// The fixed images directory is removed first, then FileCache deletes its
                    	// files and resets its image download sign.
                    	FileUtil.deleteDirectory("/unxin/images/");
                    	FileCache.getInstance().deleteAllFile(SettingActivity.this);
                    	FileCache.getInstance().reSetImageFileDownloadSign();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                    }
                }).create().show();
            }
        });	
		
		findViewById(R.id.cache_manager_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startActivity(new Intent(SettingActivity.this, CacheManagerActivity.class));
            }
        });
		
		findViewById(R.id.logout_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(SettingActivity.this).setTitle("确定退出账号？").setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	new SignOutTask().execute();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                    }
                }).create().show();
            }
        }); 
		
		findViewById(R.id.cource_set_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new YouJiaoZiYuanUtil.PrepareOpenUrlAysncTask (SettingActivity.this,5555).execute();
			}
		});
        findViewById(R.id.help_layout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new WebBiz(getContext()).openHelpHTml(getContext(),user.getMobile());
            }
        });

        // This local variable hides the field of the same name, and only this local decides the
        // phone and name text and the type below. When it is null, those views keep their layout
        // text.
        User user = ProcessUtil.getUser(getContext());
        if(user!=null){
         	((TextView) findViewById(R.id.tv_phone)).setText("电话："+user.getMobile());
            ((TextView) findViewById(R.id.tv_username)).setText(user.getRealName());
        }
        findViewById(R.id.remind_set_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getContext(),RemindSettingActivity.class));
			}
		});
        check_manager_rl = (RelativeLayout) findViewById(R.id.check_manager_rl);
        // A missing user gives a null type, which matches neither literal, so the row stays
        // visible.
        type = user != null ? user.getType() : null;
        // Calling equals on the literal avoids a NullPointerException on a null type. For example,
        // type "9" hides both the row and its divider line, while "3" shows them and attaches the
        // click handler.
        if ("9".equals(type)||"10".equals(type)) {
			check_manager_rl.setVisibility(View.GONE);
			findViewById(R.id.check_manager_line).setVisibility(View.GONE);
		}else {
			findViewById(R.id.check_manager_line).setVisibility(View.VISIBLE);
			check_manager_rl.setVisibility(View.VISIBLE);
			check_manager_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String checkManagerUrl = "http://portal.example/epg/template/template614/register/checklist.php";
					new WebBiz(mCtx).openCommonHTml(mCtx, checkManagerUrl, "");
				}
			});
		}

		// 转网向导
		findViewById(R.id.zhuanwang_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String zhuangWangUrl = "http://portal.example/epg/template/template614/help/net.php";
				new WebBiz(mCtx).openCommonHTml(mCtx, zhuangWangUrl, "");
			}
		});
	}
	/**
	 * 带消息的进度对话框
	 */
	protected ProgressDialog showProgressDialog(int resource_id) {
		// Because the dialog is built only once, its message comes from the first resource id;
		// later calls reuse it and ignore the id passed.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(resource_id));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mProgressDialog = dialog;
		}
		mProgressDialog.show();
		return mProgressDialog;
	}

	protected void dismissProgressDialog() {
		// The IllegalArgumentException that dismiss can throw is swallowed, so a failed dismiss
		// does not stop the caller.
		try {
			mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
        }
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume so changes made in UserInfoActivity show when the user returns.
		user = ProcessUtil.getUser(this);
		if(user != null){
			LogUtil.i("header url:"+ user.getHeader_image_url());
			// The image URL is the interface base URL from Init followed by the user's relative
			// header path.
			FileCache.getInstance().showPic(this, (ImageView) findViewById(R.id.iv_header), Init.getInstance().getJIEKOU_BASE_URL() + user.getHeader_image_url(), null);
			String realName = user.getRealName();
			TextView tvName = (TextView)findViewById(R.id.tv_username);
			tvName.setText(realName);
		}
	}

	/**
	 * 退出账号异步任务
	 *
	 */
	private class SignOutTask extends FixedAsyncTask<Void, Void, Boolean> {
		/**
		 * Holds whatever future.get threw, so onPostExecute can show its message.
		 */
		private Exception mReason;
		/**
		 * The server's reply to the logout call; it is null until future.get succeeds.
		 */
		private CodeMessage user;

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.waiting);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Tells the server first (url_logout); the app exits in onPostExecute whatever it answers.
			com.android.volley.toolbox.RequestFuture<CodeMessage> future = com.android.volley.toolbox.RequestFuture.newFuture();
			// Volley's RequestFuture acts as both the success and the error listener, so one
			// future receives either outcome.
			com.obteria.macyandlarry.api.user.UserApi.doLogOut(SettingActivity.this, future, future);
			try {
				// Blocks this background thread for at most 5 seconds. A timeout, an interruption
				// or a server error ends up in the catch and returns false.
				user = future.get(5, java.util.concurrent.TimeUnit.SECONDS);
				return true;
			} catch (Exception e) {
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			dismissProgressDialog();
			try {
				// True with a reply shows the server's message, while false shows the exception's
				// message. True with a null reply shows nothing.
				if (loggedIn) {
					if (user != null) {
						Toast.makeText(SettingActivity.this, user.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if(mReason != null) {
					Toast.makeText(SettingActivity.this, mReason.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
                // Placed in finally so that an exception while showing a toast still leads to the
                // exit.
                UIManager.getInstance().exit(getContext());
            }
		}
	}

	/**
	 * 在线版本升级
	 *
	 */
	private class UpdateOnlineTask extends AsyncTask<Void, Void, UxinVersion> {
		@Override
		protected UxinVersion doInBackground(Void... params) {
			// Checks for an update first, and if none is returned, fetches the details of the
			// installed version string. Any exception yields null.
			UxinVersion version ;
			try {
				UxinVersionService uvs = new UxinVersionService();
				Intent intent=new Intent(SettingActivity.this,VersionUpdateDetailActivity.class);
				version = uvs.CheckVersionUpdate(SettingActivity.this);
				if(version == null){
					version = uvs.getNewVersionDetail(uvs.getSetupVersionString(SettingActivity.this), SettingActivity.this);
				}
			} catch (Exception e) {
				version = null;
			}
			return version;
		}

		@Override
		protected void onPostExecute(UxinVersion uv) {
			Intent intent=new Intent(SettingActivity.this,VersionUpdateDetailActivity.class);
			// The detail screen is always started; version_no is added only when a version was
			// found.
			if (uv != null) {
				intent.putExtra("version_no",uv.getVersion_no());
			}
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		
		}
	}
}
