/*
 * Shows the signed-in user's profile and opens an editor for each field. Each resume re-reads the
 * cached user through ProcessUtil and fills the views. It then starts a chain of lookups: WebBiz
 * supplies a TimAuthInfo whose ut fetches the remote user record, which fills in real name, branch
 * and job-type key. That record in turn triggers getjobTypeInfo, which builds jobTypeList and
 * userPosition for the job editor. A header image picked in ExitFromSettings comes back through
 * onActivityResult, is uploaded, and the returned user replaces the cached one and the own row in
 * t_friend. ut, jobtypeValue and newRealName hold nothing until those callbacks run, and the
 * editors opened before then receive whatever these fields currently hold.
 */
package com.obteria.macyandlarry.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.parser.UserParser;
import com.obteria.macyandlarry.api.tim.TimSystemApi;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.business.web.WebBiz;
import com.obteria.macyandlarry.database.DBO;
import com.obteria.macyandlarry.entity.TimAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.exception.DataParseError;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	private User user;
	private ImageLoader imageLoader;
	private String previewTxt = "";
	private TextView tv_real_name;
	private TextView zhibuTv;
	/**
	 * Holds the truename from the remote record and stays null until it arrives. Whether it is set
	 * decides what the real-name editor receives.
	 */
	private  String newRealName;
	/**
	 * Key of the user's current job. getjobTypeInfo uses it both as the JSON key to read and as
	 * the match that sets userPosition.
	 */
	private String jobtypeValue;
	/**
	 * Token from checkTimAuthorInfo. It feeds both remote lookups and is passed to the real-name,
	 * branch and job editors.
	 */
	private String ut;
	/**
	 * Index of the current job inside jobTypeList, sent as currentPosition. It keeps its old value
	 * (initially 0) when no key matches.
	 */
	private int userPosition = 0;
	/**
	 * Holds one single-key map per job entry. It is sent whole as a Serializable extra, which
	 * works because ArrayList and HashMap are serializable.
	 */
	List<Map<String,String>> jobTypeList = new ArrayList<Map<String,String>>();
	private TextView userJob;
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// The cached user is re-read on every resume, so values saved by the editor screens
		// through ProcessUtil.updateUser show up on return.
		user = ProcessUtil.getUser(this);
		// Without a cached user, no view is filled and no remote lookup starts.
		if(user==null){
			return;
		}
		((TextView) findViewById(R.id.register_name)).setText(user.getRegisterName());
		((TextView) findViewById(R.id.mobile)).setText(user.getMobile());
		tv_real_name.setText(user.getRealName());
		((TextView) findViewById(R.id.nickname)).setText(user.getNickName() != null ? user.getNickName() : "还没设置昵称");
			// A null or empty branch shows the placeholder text saying no branch is set.
			if(!TextUtils.isEmpty(user.getZhiBu())){
				zhibuTv.setText(user.getZhiBu());
			}
			else{
				zhibuTv.setText("还没设置支部");
				System.out.println("user.getZhiBu()=="+user.getZhiBu());
			}
			// The remote lookup runs on every resume: its callback assigns ut, jobtypeValue and
			// newRealName, which the click handlers and getjobTypeInfo read.
			updateBranchInfo();

		// Only the exact string "1" shows the text saying others need verification to add this
		// user. Null or any other value shows the no-verification text.
		if ("1".equals(user.getVerifyState())) {
			((TextView) findViewById(com.valrivel.common.R.id.right)).setText("别人加我需要验证");
		} else {
			((TextView) findViewById(com.valrivel.common.R.id.right)).setText("别人加我不需要验证");
		}
		((TextView) findViewById(R.id.sign)).setText(user.getSign());
		// The stored header path is relative and is joined to the configured base URL.
		String uri = Init.getInstance().getJIEKOU_BASE_URL() + user.getHeader_image_url();
		imageLoader.displayImage(uri, (ImageView) findViewById(R.id.header), ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));
		
		// An empty job leaves the view's current text unchanged.
		if(!TextUtils.isEmpty(user.getUserJob())){
			userJob.setText(user.getUserJob());
		}
		
	}

	/**
	 * Fetches the job type list for ut with type "job". A success reply both updates the shown job
	 * and rebuilds jobTypeList. A null reply or a result other than "1" only logs.
	 */
	private void getjobTypeInfo() {
		TimSystemApi.getJobTypeInfo(this, ut,"job", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response == null) {
					LogUtil.e("getjobTypeInfo-->response is null.");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(response);
						// Any result other than "1" logs msg. A reply with no msg throws
						// JSONException, which the outer catch handles.
						if (jsonObj.has("result") &&
								"1".equals(jsonObj.getString("result"))) {
							LogUtil.i("get getjobTypeInfo success!->" + response);
									JSONArray dataList = jsonObj.getJSONArray("data");
									if (dataList != null && dataList.length() > 0) {
										for(int i=0;i<dataList.length();i++){
											try {
												JSONObject userObj = dataList.getJSONObject(i);
												// getString throws when an object lacks the
												// jobtypeValue key, and the inner catch skips that
												// object so the rest are still checked. If several
												// objects have the key, the last one wins.
												String jobValue = userObj.getString(jobtypeValue);
												if(!TextUtils.isEmpty(jobValue)&&jobValue!=null){
													userJob.setText(jobValue);
													// Only the in-memory user changes here; no
													// ProcessUtil.updateUser call follows.
													user.setUserJob(jobValue);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
										// The list is rebuilt from scratch, with one single-entry
										// map per key across all objects. userPosition is the
										// index of jobtypeValue's map in jobTypeList. For example,
										// data [{a,b},{c}] gives three maps, and jobtypeValue "c"
										// sets userPosition to 2.
										jobTypeList.clear();
										for(int i=0;i<dataList.length();i++){
											try {
												JSONObject jsonObject = dataList.getJSONObject(i);
												Iterator<String> nameItr = jsonObject.keys();
												  String name;
												  while(nameItr.hasNext()) {  
												                name = nameItr.next();
												                Map<String, String> outMap = new HashMap<>();
												                outMap.put(name, jsonObject.getString(name));
												                if(jobtypeValue.equals(name)){
												                	userPosition = jobTypeList.size();
												                }
												                jobTypeList.add(outMap);
												   }  
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
									}
						} else {
							LogUtil.e("get tim getjobTypeInfo fail. -> error: " + jsonObj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure just shows the error's message as a toast.
				showToast(error.getMessage());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info);
		if (getIntent().getExtras() != null) {
			previewTxt = getIntent().getStringExtra("preview");
		}

		imageLoader = ImageLoader.getInstance();
		// init must run before onResume, because onResume writes to tv_real_name, zhibuTv and
		// userJob, which init looks up.
		init();
	}

	private void init() {
		super.showBackWithTitle(getResources().getString(R.string.my_info));
		tv_real_name = (TextView) findViewById(R.id.real_name);
		zhibuTv = (TextView) findViewById(R.id.tv_zhibu);
		
		findViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, ExitFromSettings.class);
				// onActivityResult ignores request code 0. Any RESULT_OK reply with data is
				// handled as a new header image.
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.layout_real_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, UserProEditActivity.class);
				// ut is sent only once the remote record has supplied a real name. Before that the
				// editor gets the literal "realname" and no ut.
				if (newRealName != null) {
					intent.putExtra("realname", newRealName);
					intent.putExtra("ut", ut);
				} else {
					intent.putExtra("realname", "realname");
				}
				startActivity(intent);
			}
		});
		findViewById(R.id.layout_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, UserProEditActivity.class);
				// A non-null extra is what makes the editor pick its verify-state title, so a
				// fixed string stands in when the state is null.
				if (user.getVerifyState() != null) {
					intent.putExtra("verify_state", user.getVerifyState());
				} else {
					intent.putExtra("verify_state", "verify_state");
				}
				startActivity(intent);
			}
		});
		findViewById(R.id.layout_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, UserProEditActivity.class);
				// A non-null sign extra puts the editor in signature mode and prefills the text,
				// so the literal "sign" is used when the user has none.
				if (user.getSign() != null) {
					intent.putExtra("sign", user.getSign());
				} else {
					intent.putExtra("sign", "sign");
				}
				startActivity(intent);
			}
		});
		findViewById(R.id.id_rl_zhibu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String zhuzhiUrl = "http://portal.example/epg/template/template614/register/zhibuModify.php?ut=";
				// ut is appended as the page's query value, and WebBiz opens the page with the
				// auth ut.
				new WebBiz(getContext()).openHTMLWithTimUt(getContext(), zhuzhiUrl+ut, "");
			}
		});
		
		userJob = (TextView) findViewById(R.id.id_tv_job);
		findViewById(R.id.id_rl_job).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserInfoActivity.this,UserJobModifyActivity.class);
				intent.putExtra("job", userJob.getText().toString());
				// The job editor gets the shown job text, the full list, the current index and ut.
				// It saves the choice remotely itself.
				intent.putExtra("jobTypeList", (Serializable) jobTypeList);
				intent.putExtra("currentPosition", userPosition);
				intent.putExtra("ut_job", ut);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The filename extra holds the local path of the chosen image.
		if (resultCode == RESULT_OK && data != null) {
			String filename = (String) data.getExtras().get("filename");
			LogUtil.i(filename);
			File file = new File(filename);
			setHeader(file);
		}
	}

	/**
	 * Shows a cancelable wait dialog and uploads the file through UserApi.setHeader. Both the
	 * success and error paths dismiss the dialog.
	 */
	private void setHeader(File file) {
		final ProgressDialog pd = new ProgressDialog(UserInfoActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getString(R.string.waiting));
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				String errorMsg = new ErrorHelper().getMessage(getContext(), error);
				showToast(errorMsg);
			}
		};
		Response.Listener<String> headerListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				try {
					// A parse failure is passed to the same error listener, so it ends in a toast
					// just like a network error.
					User newUser = new UserParser().parse(response);
					ProcessUtil.updateUser(getContext(), newUser);
					// 同步更新好友表中自己的头像
					DBO.getInstance(UserInfoActivity.this).sqlExecSQL(
							"update t_friend set header_image_url=" + DatabaseUtils.sqlEscapeString(String.valueOf(newUser.getHeader_image_url())) + " where f_id="
									+ ProcessUtil.getUser(UserInfoActivity.this).getUserId());
					// Redisplays the header from the new user's path, without waiting for the next
					// resume.
					String uri = Init.getInstance().getJIEKOU_BASE_URL() + newUser.getHeader_image_url();
					imageLoader.displayImage(uri, (ImageView) findViewById(R.id.header),
							ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header));

				} catch (DataParseError error) {
					error.printStackTrace();
					errorListener.onErrorResponse(error);
				}

			}
		};
		UserApi.setHeader(this, file, headerListener, errorListener);
	}

	/**
	 * Two chained requests. The auth check stores ut, and getUserInfo with that ut reads the first
	 * data object for groupname, jobtype and truename.
	 */
	private void updateBranchInfo(){
		new WebBiz(UserInfoActivity.this).checkTimAuthorInfo(new Response.Listener<TimAuthInfo>() {
			@Override
			public void onResponse(TimAuthInfo response) {
				ut = response.getUt();
		
				TimSystemApi.getUserInfo(UserInfoActivity.this, response.getUt(),new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response == null) {
							LogUtil.e("response is null.");
						} else {
							try {
								JSONObject jsonObj = new JSONObject(response);
								if (jsonObj.has("result") && "1".equals(jsonObj.getString("result"))) {
									LogUtil.i("get tim userinfo success!->" + response);
									JSONArray dataList = jsonObj.getJSONArray("data");
									if (dataList != null && dataList.length() > 0) {
										JSONObject userObj = dataList.getJSONObject(0);
										// If any of the three keys is missing, getString throws.
										// The real name, the job list fetch and the branch update
										// are then all skipped.
										String branchName = userObj.getString("groupname");
										jobtypeValue = userObj.getString("jobtype");
										newRealName = userObj.getString("truename");
										tv_real_name.setText(newRealName);
										// The job list needs ut and jobtypeValue, set just above.
										getjobTypeInfo();
										// The branch is shown and saved through
										// ProcessUtil.updateUser only when it is non-empty.
										if(!TextUtils.isEmpty(branchName)){
											zhibuTv.setText(branchName);
											user.setZhiBu(branchName);
											ProcessUtil.updateUser(UserInfoActivity.this, user);
										}
									}
								} else {
									LogUtil.e("get tim userinfo fail. -> error: " + jsonObj.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast(error.getMessage());
					}
				});
			
			}
		},new Response.ErrorListener() {
			// An auth failure is dropped silently: ut keeps its previous value and no user lookup
			// follows.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}

		}, false);
	}
}
