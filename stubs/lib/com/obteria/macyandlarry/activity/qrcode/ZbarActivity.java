package com.obteria.macyandlarry.activity.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.renlavik.eduxin.liaoning.R;

/**
 * Stand-in for the camera and QR decoder (a device): the decoded text is typed in.
 * 扫一扫。相机和二维码解码是设备功能，这里用替代界面：取景区只做显示，
 * 解码结果由输入框给出，点"识别"后按扫描成功处理：
 * 打开QrFinderResultActivity显示结果(extra "result")，同时作为本界面的结果返回
 */
public class ZbarActivity extends BaseActivity {

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_zbar_finder);
		showBackWithTitle(getString(R.string.qrcode_title));
		((TextView) findViewById(R.id.textview)).setText(R.string.scan_hint);
		codeText = (EditText) findViewById(R.id.txtScanResult);
		Button decodeButton = (Button) findViewById(R.id.btn_ok);
		decodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = codeText.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					showToast(R.string.scan_hint);
				} else {
					onDecoded(text);
				}
			}
		});
	}

	/**
	 * 解码成功：显示结果并关闭扫描界面
	 */
	private void onDecoded(String result) {
		Intent intent = new Intent(this, QrFinderResultActivity.class);
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		startActivity(intent);
		finish();
	}
}
