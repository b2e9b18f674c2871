/*
 * One edit screen serving several profile fields, with the mode picked by which intent extra is
 * non-null. init checks nick_name, realname, sign, verify_state and gender in that order to set
 * the title and hint. The save button acts only in signature and real-name mode. A signature is
 * sent as typed through modifyProfile, and the User it returns becomes the cached user. A real
 * name is sent as Base64 of its GBK bytes together with ut, and on success the typed text goes
 * into the cached user.
 */
package com.obteria.macyandlarry.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.renlavik.eduxin.liaoning.R;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class UserProEditActivity extends BaseActivity {

	private String nickName;
	private EditText mEditText;
	private String emotion;
	private String verifyState;
	private String realName;
	private String gender;
	private String ut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_profile);
		// 进入时显示软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (getIntent().getExtras() != null) {
			ut = getIntent().getExtras().getString("ut");
			realName = getIntent().getExtras().getString("realname");
			nickName = getIntent().getExtras().getString("nick_name");
			gender = getIntent().getExtras().getString("gender");
			verifyState = getIntent().getExtras().getString("verify_state");
			emotion = getIntent().getExtras().getString("sign");
		}

		init();
	}

	private void init() {
		ImageButton returnButton = (ImageButton) findViewById(R.id.image_btn_left);
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView topHint = (TextView) findViewById(R.id.id_tv_top_hint);


		mEditText = (EditText) findViewById(R.id.name);
		// The 24-character cap applies in every mode, the signature included.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
		// Only the first non-null extra in this chain shapes the screen. Name modes show the
		// current value as a hint, while the signature is prefilled as editable text.
		if (nickName != null) {
			mEditText.setHint(nickName);
			((TextView) findViewById(R.id.title)).setText("更改昵称");
		} else if (realName != null) {
			mEditText.setHint(realName);
			((TextView) findViewById(R.id.title)).setText("更改真实名字");
			topHint.setText(R.string.name_tips);
		} else if (emotion != null) {
			mEditText.setText(emotion);
			((TextView) findViewById(R.id.title)).setText("更改签名");
			topHint.setText(R.string.sign_tips);
		} else if (verifyState != null) {
			((TextView) findViewById(R.id.title)).setText("更改加好友验证状态");
		} else if (gender != null) {
			((TextView) findViewById(R.id.title)).setText("更改性别");
		}
		findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_right)).setText("保 存");
		((Button) findViewById(R.id.btn_right)).setTextSize(14);
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty input is refused with a toast and nothing is sent.
				if (TextUtils.isEmpty(mEditText.getText())) {
					Toast.makeText(UserProEditActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				} else {

					// The two checks are independent, so each one that finds its extra set starts
					// its own request.
					if (emotion != null) {
						modifyProfile(mEditText.getText().toString());
					}
					if (realName != null) {
						modifyRealName(getBase64OfRealName(mEditText.getText().toString()));
						
					}
					
				}
			}
		});
	}
	
	/**
	 * 将名字按GBK编码后转为Base64
	 */
	private String getBase64OfRealName(String name) {
		// Encodes the name with GBK, then Base64. For example, "AB" becomes bytes 0x41 0x42, which
		// encode to "QUI=". It returns null if the GBK charset is unsupported.
		byte[] b = null;
		String s = null;
		try {
			b = name.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (b != null) {
			s = new String(Base64.encodeBase64(b));
		}
		return s;
	}
	/**
	 * 修改真名
	 */
	private void modifyRealName(String realName) {
		// The parameter shadows the field and holds the Base64 text. The typed plain text is what
		// goes into the cached user on success.
		showPD(R.string.waiting);
		Response.Listener<String> signListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissPD();
				// The reply is not parsed, so the cached user is patched by hand and saved before
				// the screen closes.
				User user = ProcessUtil.getUser(getContext());
				user.setRealName(mEditText.getText().toString());
				ProcessUtil.updateUser(getContext(), user);
				finish();
			}
		};
		LocalProcessor<String> signLocalProcessor = new LocalProcessor<String>() {
			@Override
			public void save2Local(Context ctx, String response) throws DBError {
			}
		};
		UserApi.modifyRealName(getContext(),ut, realName, signListener, getDefaultErrorListener(),
				signLocalProcessor);
		
	}

	/**
	 * 修改个性签名
	 */
	protected void modifyProfile(String sign) {
		// The signature is sent unencoded and without ut. The reply is parsed into a User that
		// replaces the cached one.
		showPD(R.string.waiting);
		Response.Listener<User> signListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				dismissPD();
				ProcessUtil.updateUser(getContext(), response);
				finish();
			}
		};
		LocalProcessor<User> signLocalProcessor = new LocalProcessor<User>() {
			@Override
			public void save2Local(Context ctx, User response) throws DBError {
			}
		};
		UserApi.modifyProfile(getContext(), sign, signListener, getDefaultErrorListener(),
				signLocalProcessor);
	}
}
