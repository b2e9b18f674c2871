/*
 * Base class for the friend-list screens. Each instance registers with UIManager on creation.
 * Subclasses call its helpers to open the search screen, show a back bar, toggle the alphabet side
 * bar and restore the list's scroll position after sections are expanded or collapsed.
 */
package com.obteria.macyandlarry.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.UIManager;
import com.obteria.macyandlarry.entity.Node;
import com.obteria.macyandlarry.util.PinnedSectionListView;
import com.obteria.macyandlarry.widget.SideBar;
import com.renlavik.eduxin.liaoning.R;

/**
 * 好友列表activity的基类，提供搜索、定位、返回和索引栏等公共方法
 */
public class FriendsAbstractActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIManager.getInstance().addActivity(this);
	}

	/* 点击view时打开搜索页 */
	protected void searchInit(View view, final String roletype) {
		try {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FriendsAbstractActivity.this,
							FriendsSearchActivity.class);
					intent.putExtra("type", roletype);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 打开，合并 默认 回到指定的item所在位置
	 */
	protected void dingWei(PinnedSectionListView lstv, Node lastClickNode,
			Node curClickNode, int lastExpandSize, int lastFirstVisPos) {

		if (curClickNode == null || lastClickNode == null) {
			return;
		}
		// Example: the last click expanded section 3 with 5 rows. A first visible row of 2 is
		// kept. A first visible row of 6, inside the expanded rows, jumps the list to the new
		// section. A first visible row of 10 moves to 5, offsetting those 5 rows.
		if (curClickNode.getSectionPosition() > lastClickNode
				.getSectionPosition()) {
			// 当前点击项在上次点击项之后
			if (lastExpandSize > 0) {// 上次打开展开
				int lastSectionPos = lastClickNode.getSectionPosition();
				if (lastFirstVisPos <= lastSectionPos) {
					lstv.setSelection(lastFirstVisPos);
				} else if (lastFirstVisPos <= lastSectionPos + lastExpandSize) { // 上次的首个可见位置在展开范围内
					lstv.setSelection(curClickNode.getSectionPosition());
				} else {
					lstv.setSelection(lastFirstVisPos - lastExpandSize);
				}
			}
		} else {
			// 当前点击项与上次点击项相同
			if ((curClickNode != null)
					&& (curClickNode.getSectionPosition() == lastClickNode
							.getSectionPosition())) {
				if (lastExpandSize > 0) { // 如果上次展开，那么回到当前选择的项的起始位置
					// Scrolls back only if the list has moved past the section's header, bringing
					// that header into view again.
					if (lstv.getFirstVisiblePosition() > curClickNode
							.getSectionPosition()) {
						lstv.setSelection(curClickNode.getSectionPosition());
					}
				}
			}
		}
	}

	// 隐藏键盘
	private void hiddenKeyBord() {
		try {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view there is no window token to hide the keyboard from.
			if (getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(
						this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showFanhui(String backTitle) {
		findViewById(R.id.rl_left_back).setVisibility(View.VISIBLE);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		// An empty title leaves the layout's default text in place.
		if (!TextUtils.isEmpty(backTitle)) {
			tv_name.setText(backTitle);
		}
		findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finishing so it is not left open after this screen
				// closes.
				hiddenKeyBord();
				finish();
			}
		});
	}

	protected void showIndexBar(SideBar sideBar, boolean isVis) {
		try {
			if (isVis) {
				sideBar.setVisibility(View.VISIBLE);
			} else {
				sideBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
