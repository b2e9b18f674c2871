/*
 * Drives the sign-in screen through a chain of requests. At start it fills a Domain with service
 * hosts, saves some to preferences and prefills the account field. Submit runs a TIM login, which
 * either opens an info-completion web page or goes on to a linked-account lookup. One linked
 * account logs in directly, while several are offered in a pop-up. A successful login stores the
 * user with its password, domain and ut, then opens the main screen or first syncs the address
 * book in a background task. The fields user and curYuming carry state between these steps.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.tim.TimSystemApi;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.database.GroupTreeDao;
import com.obteria.macyandlarry.database.SynDataDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.task.FixedAsyncTask;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RelationAcountPop;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;
import com.renlavik.eduxin.liaoning.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SignInActivity extends BaseActivity implements OnClickListener {

    protected EditText unameEditText, pwordEditText;
    private Context mCtx;
    /**
	 * 域名列表
	 */
	public static List<Domain> domainList;
	/**
	 * Set by routeDoman from onCreate before any login, then attached to every user that
	 * userLocalProcessor saves.
	 */
	private Domain curYuming;
	/**
	 * 本地缓存处理
	 */
	private LocalProcessor<List<Friend>> localProccessor = new LocalProcessor<List<Friend>>() {
		@Override
		public void save2Local(Context ctx, List<Friend> response) throws DBError {
			// Two or more accounts are stored as JSON under "relation_account_info" plus the first
			// entry's mobile, so changeRelationPwd can find them later. A single account blanks
			// that key, and null or empty input leaves preferences untouched.
			if (response != null && response.size() > 1) {
				PreferencesUtils.putString(getContext(), "relation_account_info" +response.get(0).getMobile(), GsonUtil.toJson(response));
			} else if(response != null && response.size() == 1){
				PreferencesUtils.putString(getContext(), "relation_account_info" + response.get(0).getMobile(), "");// 只有一个登录帐号时，密码不保存
			}
		}
	};

	/**
	 * Chooses the next step from the lookup result: several accounts open the picker, exactly one
	 * logs in straight away, and none ends with a toast.
	 */
	private Response.Listener<List<Friend>> checkRelationAcountListener = new Response.Listener<List<Friend>>() {
		@Override
		public void onResponse(List<Friend> response) {
			if (response != null && response.size() > 1) {// 多个帐号
				dismissPD();
				showRelationAcount(response);
			} else if(response != null && response.size() == 1){//一个帐号
				// Logs in with the matched account's register name, not the typed text, together
				// with the trimmed password.
				doLogin(response.get(0).getRegisterName(), pwordEditText.getText().toString().trim());
			} else{
				dismissPD();
				showToast("当前用户不存在!");
			}
		}
	};
    /**
     * 登录 web请求：1
     */
    protected Response.Listener<User> loginListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            dismissPD();
            // Kept so SynAddressBookTask can later set its updating flag and pass its type on.
            user = response;
            // 上一个账号的通讯录树缓存不能留给这个账号(选人界面先读缓存)
            GroupTreeDao.getInstance().clearGrouptreeDataCache();
            // True when t_groupFriend already holds a row, so contacts exist locally and the sync
            // is skipped.
            if (checkUserIsFirst()) {
                openActivity(MainActivity.class);
                finish();
            } else {
                updateContacts();
            }
        }
    };

    protected User user;

    /**
     * 登录 web 请求处理,存放localDB:1
     */
    protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {
        @Override
        public void save2Local(Context ctx, User response) throws DBError {
            // The trimmed typed password is set first because changeRelationPwd reads it back from
            // the user.
            response.setPassword(pwordEditText.getText().toString().trim());
            changeRelationPwd(response);
            LogUtil.i("登录用户名:"+response.getRegisterName()+"当前进程:" + android.os.Process.myPid());
            // The domain built at start-up travels with the stored user.
            response.setDomain(curYuming);
            ProcessUtil.addUser(getContext(), response);
            // Caches the typed name, which may differ from the register name used to log in;
            // onCreate prefills the field from "login_name".
            cacheLoginInfo(unameEditText.getText().toString().trim(), pwordEditText.getText().toString().trim());
            Log.v("uxin", "login ut received");

            // A fresh TimAuthInfo carrying the new ut and marked successful replaces the cached
            // one.
            final TimAuthInfo timAuthInfo = new TimAuthInfo();
            timAuthInfo.setUt(response.getUt());
            timAuthInfo.setSuccess(true);
            CacheManager.setTimAuthorInfo(timAuthInfo);
        }

        /**
         * 关联账号修改密码
         */
        private void changeRelationPwd(User user) {
            // Reads the list written by localProccessor for this mobile. Only a list of more than
            // one entry is rewritten: the entry matching this user gets the new password and is
            // moved to the end, then the method stops. For example, [A, B, C] with B current
            // becomes [A, C, B].
            String json = PreferencesUtils.getString(getContext(), "relation_account_info" + user.getMobile(), "");
            if (!TextUtils.isEmpty(json)) {
                TypeToken<List<Friend>> token = new TypeToken<List<Friend>>() {
                };
                List<Friend> friendList = null;
                try {
                    friendList = GsonUtil.fromJson(json, token);
                } catch (DataParseError e) {
                    e.printStackTrace();
                }
                if (friendList != null && friendList.size() > 1) {
                    for (int i = 0; i < friendList.size(); i++) {
                        Friend friend = friendList.get(i);
                        if (isCurrentFriend(user, friend)) {// 当前用户
                            friend.setPwd(user.getPassword());
                            friendList.remove(friend);
                            friendList.add(friend);//把此记录放到末尾
                            PreferencesUtils.putString(getContext(), "relation_account_info" + user.getMobile(), GsonUtil.toJson(friendList));
                            return;
                        }
                    }
                }
            }
        }

    };

    protected Response.ErrorListener signErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissPD();
            // ErrorHelper turns the Volley error into the text shown to the user.
            String errorMsg = new ErrorHelper().getMessage(getContext(), error);
            showToast(errorMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signin);

        mCtx = this;
        unameEditText = (EditText) findViewById(R.id.uname);
        pwordEditText = (EditText) findViewById(R.id.pword);
        // Default prefill is the cached login name. Intent extras replace it below, even with a
        // missing user_name, which leaves the field empty.
        String userName = PreferencesUtils.getString(this, "login_name");

        // 自动登录时显示账号
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userName = extras.getString("user_name");
            String error_msg = extras.getString("error_msg");
            if (StringUtil.getNotNullStr(error_msg).length() > 0) {
                showToast(error_msg);
            }
        }
        if (userName != null && userName.trim().length() > 0) {
            unameEditText.setText(userName);
        } else {
            unameEditText.setText("");
        }
        
        ((TextView) findViewById(R.id.title)).setText(com.valrivel.common.widget.R.string.app_name);

        findViewById(R.id.submit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the password is trimmed, so a name made only of spaces passes the empty
                // check.
                String us = unameEditText.getText().toString();
                String pa = pwordEditText.getText().toString().trim();
                if (StringUtil.getNotNullStr(us).equals("")) {
                    showToast(R.string.empty_account);
                } else if (StringUtil.getNotNullStr(pa).equals("")) {
                    showToast(R.string.empty_password);
                } else {
                    loginTim(us, pa);
                }
            }
        });

		// Runs before any login can start, so curYuming is ready when save2Local needs it.
		checkDDNS();
        
        LinearLayout layout_paike = (LinearLayout)findViewById(R.id.btn_paike);
        layout_paike.setOnClickListener(new OnClickListener(){
        	 @Override
         	public void onClick(View v){
        		 Intent intent = new Intent(SignInActivity.this, PaiKeWebActivity.class);
        		 intent.putExtra("url", "http://squid.media-portal.example/epg/template/template614/pailist.php");
        		 intent.putExtra("title", getResources().getString(R.string.paikedasai));
        		 startActivity(intent);
         	}
        });

        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        TextView tv_forgetpwd = (TextView) findViewById(R.id.tv_forgetpwd) ;
        tv_forgetpwd.setOnClickListener(this);
    }
    
    /*
	 * DDNS方式
	 */
	private void checkDDNS(){
           // Starts from an empty Domain, and routeDoman fills in every host.
           Domain domain = new Domain();
           routeDoman(domain);
	}

    private void loginByDomain(){
        String userName = unameEditText.getText().toString();
        //1.通过账号获取关联账号
	    checkAcount(userName);
    }

	/**
	 * Reads each host from the given domain, overrides them in debug mode, writes them back and
	 * stores the api, sso, tms and pls hosts in preferences. The domain is kept as curYuming.
	 */
	private void routeDoman(Domain curYuming) {
		String yjtUrl = curYuming.getPls_url();
		String ssoUrl = curYuming.getSso_url();
		String tmsUrl = curYuming.getTms_url();
		String gl_url = curYuming.getGl_url();
		String pat_url = curYuming.getPat_url();
		String cms_url = curYuming.getCms_url();
		String hdxx_url = curYuming.getHdxx_url();
		String lcs_url = curYuming.getLcs_url();
		String tqms_url = curYuming.getTqms_url();
		String eng_url = curYuming.getEng_url();

		//调试链接
		if(Init.isDebug){
			Init.SERVICEIP = "http://203.0.113.124";
			Init.SERVICEIP = "http://192.168.163.71";
			Init.SERVICEIP = getString(R.string.server_api_host);
			Init.SERVICE_CHANGELIANJIE_IP =  getString(R.string.server_changlianjie_host);
			yjtUrl = "http://pls.school-link.example";
			ssoUrl = "http://sso.school-link.example";
			tmsUrl = "http://tms.school-link.example";
			gl_url = "http://glpt.school-link.example";
			pat_url = "http://192.168.165.27";
			cms_url = "http://cms.school-link.example:8080";
			hdxx_url = "http://hdxx.school-link.example";
			lcs_url = "http://lcs.school-link.example";
			tqms_url = "http://tqms.school-link.example";
			eng_url = "http://en.school-link.example";
		}
		
		// The api and long-link hosts always come from the Init globals, in both modes.
		curYuming.setApi_url(Init.SERVICEIP);
		curYuming.setLp_url(Init.SERVICE_CHANGELIANJIE_IP);
		
		curYuming.setPls_url(yjtUrl);
		curYuming.setSso_url(ssoUrl);
		curYuming.setTms_url(tmsUrl);
		curYuming.setGl_url(gl_url);
		curYuming.setPat_url(pat_url);
		curYuming.setCms_url(cms_url);
		curYuming.setHdxx_url(hdxx_url);
		curYuming.setLcs_url(lcs_url);
		curYuming.setTqms_url(tqms_url);
		curYuming.setEng_url(eng_url);
		
		
		PreferencesUtils.putString(getContext(), "area_name", curYuming.getAreaName());
		PreferencesUtils.putString(getContext(), "host_api", Init.SERVICEIP);
		// 优教云资源(YouJiaoZiYuanUtil)读这三个地址
		PreferencesUtils.putString(getContext(), "host_sso", ssoUrl);
		PreferencesUtils.putString(getContext(), "host_tms", tmsUrl);
		PreferencesUtils.putString(getContext(), "host_yjt", yjtUrl);
		this.curYuming = curYuming;
	}
	
	private boolean isDDNSEmpty(){
		// True for a null list as well as an empty one.
		if(domainList == null || domainList.size() == 0){
			return true;
		}else{
			return false;
		}
	}

    /**
	 * 查询是否有关联账号
	 */
	private void checkAcount(String userName){
		// The dialog shown here is dismissed by the listener's zero-account and multi-account
		// branches. For one account it stays up until loginListener or signErrorListener closes
		// it.
		showPD(R.string.logining);
		UserApi.checkRelationAccount(getContext(), userName, checkRelationAcountListener, getDefaultErrorListener(), localProccessor);
	}

    private void loginTim(final String username, final String pwd) {
        // This dialog is closed when the TIM reply arrives, before checkAcount shows its own.
        showPD(R.string.logining);
        TimSystemApi.login(this, username, pwd, new Response.Listener<TimAuthInfo>() {
            @Override
            public void onResponse(TimAuthInfo response) {
                dismissPD();
                if (response != null && response.isSuccess()) {
                    // A jump flag means the profile must be completed first. The web page opens
                    // with the ut as a query parameter, and the login chain stops there.
                    if(response.isIsjump()) {
                        showToast("请完善信息后，重新登陆");
                        String url = getResources().getString(R.string.url_personinfo_completion) + "?ut=" + response.getUt();
                        new WebBiz(mCtx).openCommonHTml(mCtx, url, "");
                    }else {
                        loginByDomain();
                    }
                } else {
                    // The server's message is shown when success is false.
                    showToast(response.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissPD();
                showToast("网络错误，请检查您的网络设置");
            }
        });
    }

    /**
	 * 显示当前关联账号窗口
	 */
	private void showRelationAcount(final List<Friend> friendList){
		// The progress dialog was already dismissed by the caller. The keyboard is hidden so the
		// pop-up is not covered.
		UIHelper.hideKeyBoard(getContext(), unameEditText);
		final RelationAcountPop relationAcountPop = new RelationAcountPop();
		relationAcountPop.setConfimListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relationAcountPop.dismiss();
				// The clicked view's tag is cast to Integer and used as the index into friendList,
				// so it has to be a valid position in that list.
				int selectedItem = (Integer)v.getTag();
				Friend friend = friendList.get(selectedItem);
				doLogin(friend.getRegisterName(), pwordEditText.getText().toString().trim());
			}
		});
		relationAcountPop.showActionWindow(findViewById(R.id.layout_sign_in), getContext(), friendList);
	}

    /**
     * 查询用户信息是否完善
     */
    private void checkAuthorInfo() {
        WebBiz biz = new WebBiz(getApplicationContext());
        biz.checkAuthorInfo4App();
    }

    /**
     * @des 查询用户填写的信息是否完善
     */
    private void checkStudentInfo() {
        WebBiz biz = new WebBiz(getApplicationContext());
        biz.checkStudentInfo4App();
    }

    protected void updateContacts() {
        // The dialog stays up until onPostExecute of the task dismisses it.
        showPD("正在更新通讯录,请稍后...");
        new SynAddressBookTask().execute();
    }

    protected void doLogin(String userName, String pwd) {
        // Volley delivers the User to loginListener, failures to signErrorListener, and
        // userLocalProcessor persists the user.
        UserApi.doLogin(getContext(), userName, pwd, loginListener, signErrorListener, userLocalProcessor);
    }

    protected boolean checkUserIsFirst() {
        boolean reb = false;
        try {
            // Any exception from the query counts as false, which leads to a contact sync.
            reb = DBO.getInstance(this).recordIsExist("select * from t_groupFriend limit 1");
        } catch (Exception e) {
            reb = false;
        }

        return reb;
    }

    private boolean isFirstUse() {
        // Returns true when the key has never been written.
        return PreferencesUtils.getBoolean(getContext(), "is_frist_use", true);
    }

    /**
     * 缓存登录名和密码,以后自动补全时回用
     */
    private void cacheLoginInfo(String loginName, String pwd) {
        // "login_name" is what onCreate reads to prefill the account field.
        PreferencesUtils.putString(this, "login_name", loginName);
        PreferencesUtils.putString(this, "login_pwd", pwd);
    }

    /**
     * Syncs the address book off the main thread, using the stored user and the device id. A
     * failure is kept in mReason for the toast shown afterwards.
     */
    private class SynAddressBookTask extends FixedAsyncTask<Void, Void, Boolean> {

        private Exception mReason = null;

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean b;
            try {
                new SynDataDao().syncContractsData(MacyAndLarry.getInstance(getContext()), getContext(),
                        ProcessUtil.getUser(getContext()), DeviceUtil.getId(getContext()));
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Kept so onPostExecute can add the message to its tip.
                mReason = e;
                b = false;
            }
            return b;
        }

        @Override
        protected void onPreExecute() {
            String preTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("开始更新通讯录，开始时间:" + preTime);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            String tips = "";
            String norTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("更新通讯录完毕，结束时间:" + norTime);
            dismissPD();
            // The tip starts with a colon: with no usable network it is ":" plus the neterror
            // string, otherwise ":" plus the exception message. If neither applies, an empty toast
            // is shown.
            if (!result) {
                if (!NetState.getInstance().existCanUseNet(getContext())) {
                    tips += ":" + getContext().getResources().getString(R.string.neterror);
                } else if (mReason != null && mReason.getMessage() != null) {
                    tips += ":" + mReason.getMessage();
                }
                showToast(tips);
                // The flag is stored as the string "true" after a failed sync and "false" after a
                // successful one.
                user.setFlag_of_updating("true");
            } else {
                user.setFlag_of_updating("false");
            }
            ProcessUtil.updateUser(getContext(), user);

            // On first use, where the preference defaults to true, the navigation screen opens
            // with the user's type. Otherwise the main screen opens, and the activity finishes
            // either way.
            if (user != null && isFirstUse()) {
                Bundle pBundle = new Bundle();
                pBundle.putString("type", user.getType());
                openActivity(NavigateActivity.class, pBundle);
            }else {
                openActivity(MainActivity.class);
            }

            finish();
        }
    }

    /**
     * 是否是同一个人
     */
    private boolean isCurrentFriend(User user, Friend friend) {
        // Accounts are matched by userId, and a null user never matches.
        return user != null && friend.getUserId().equals(user.getUserId());
    }

    @Override
	public void onClick(View v) {
     	// Register and forgot-password both open ZiYuanWebViewActivity with a URL from resources
     	// and isOtherApp set to true.
     	switch (v.getId()) {
		case R.id.tv_register:
			String url = getResources().getString(R.string.url_register);
			Intent intent = new Intent(this, ZiYuanWebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("isOtherApp", true);
	        startActivity(intent);
	        break;
		case R.id.tv_forgetpwd:
			String furl = getResources().getString(R.string.url_forget_pwd);
			Intent fintent = new Intent(this, ZiYuanWebViewActivity.class);
			fintent.putExtra("url", furl);
			fintent.putExtra("isOtherApp", true);
			startActivity(fintent);
			break;
		default:
			break;
		}
		
	}
}
