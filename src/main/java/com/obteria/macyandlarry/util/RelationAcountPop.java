/*
 * Builds a bottom-anchored popup in code with a title, a single-choice list of account names and
 * cancel/confirm buttons, then shows it over parent. List taps only record the position in
 * currentValue, and nothing is reported until confirm. Confirm closes the popup, puts that
 * position into the button's tag as an Integer and calls the listener from setConfimListener. That
 * listener must be set before the user taps confirm, and it reads the choice with (Integer)
 * v.getTag().
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联账号选择：底部弹出账号列表(单选，默认第一个)，确定时把选中的序号(Integer)放进所点按钮的 tag
 * 交给 setConfimListener 设置的监听，与 SubjectSelectPop 同样的用法。
 */
public class RelationAcountPop {

	/**
	 * Replaced by each showActionWindow call; dismiss acts only on the most recent popup.
	 */
	private PopupWindow pop;
	/** 当前选中的账号序号 */
	private int currentValue;
	/**
	 * Null until setConfimListener is called; while null, the confirm button does nothing, not
	 * even close the popup.
	 */
	View.OnClickListener confirmListener;

	public void showActionWindow(View parent, Context context, List<Friend> friends) {
		// Reset on every show so a new popup starts with the first account chosen, matching
		// setItemChecked(0) below.
		currentValue = 0;
		int padding = dip(context, 12);

		LinearLayout mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.VERTICAL);
		mMenuView.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(context);
		tvTitle.setText("请选择登录账号");
		tvTitle.setTextColor(0xFF333333);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(padding, padding, padding, padding);
		mMenuView.addView(tvTitle, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		List<String> names = new ArrayList<String>();
		for (Friend friend : friends) {
			// Each row shows the register name, followed by two spaces and the real name when
			// there is one: "a1" with real name "Li" gives "a1  Li".
			String name = StringUtil.getNotNullStr(friend.getRegisterName());
			if (!TextUtils.isEmpty(friend.getRealName())) {
				name += "  " + friend.getRealName();
			}
			names.add(name);
		}
		final ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				// The platform single-choice row layout's root is a CheckedTextView, which makes
				// this cast work; the text color is set to dark gray on every row regardless of
				// theme.
				View view = super.getView(position, convertView, parent);
				((TextView) view).setTextColor(0xFF333333);
				return view;
			}
		});
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Checks the first row so the visible mark matches currentValue = 0 before any tap.
		listView.setItemChecked(0, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Only records the position; CHOICE_MODE_SINGLE moves the check mark itself.
				currentValue = position;
			}
		});
		mMenuView.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(padding, padding, padding, padding);
		Button btn_cancle = new Button(context);
		btn_cancle.setText("取消");
		Button btn_confirm = new Button(context);
		btn_confirm.setText("确定");
		buttons.addView(btn_cancle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btn_confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mMenuView.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					// The popup is closed before the tag is set and the listener runs, so the
					// listener sees it already dismissed.
					dismiss();
					v.setTag(currentValue);
					confirmListener.onClick(v);
				}
			}
		});

		pop = new PopupWindow(context);
		pop.setContentView(mMenuView);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// A non-null background drawable lets a focusable PopupWindow close on an outside touch or
		// the back key on older platform versions.
		pop.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setConfimListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	/**
	 * 没有显示或已关闭时什么也不做
	 */
	public void dismiss() {
		if (null != pop && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private static int dip(Context context, float dp) {
		// Converts dp to pixels, rounding to nearest: 12dp at density 1.33 is 15.96, plus 0.5
		// gives 16.46, which is cast to 16.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
