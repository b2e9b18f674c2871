/*
 * Shows the share_dialog layout from the common library's resources and closes on any unconsumed
 * touch, or when exit is called.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.valrivel.common.R;

public class ShareInfoActivity extends BaseActivity {
	private LinearLayout layout;
	private FriendDao friendsDao;

	private Friend friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { // 触摸对话框外部时关闭
		finish();
		return true;
	}

	/**
	 * It takes a View, the signature Android requires for click handlers declared in a layout, and
	 * it only finishes the activity.
	 */
	public void exit(View v) {
		finish();
	}
}
