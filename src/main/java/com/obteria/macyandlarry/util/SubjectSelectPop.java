/*
 * Shows a bottom-anchored popup with a scrolling wheel of item names plus cancel and confirm
 * buttons. The wheel's change listener keeps currentValue in step with the selected index. The
 * confirm handler passes that index to the listener registered through setConfimListener by
 * placing it as the clicked view's tag. Each call to showActionWindow builds a fresh popup and
 * stores it in pop, which dismiss closes.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obteria.macyandlarry.entity.CommonType;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SubjectSelectPop {

	private PopupWindow pop;
	PopupWindow popupWindow;
	/**
	 * Wheel index last reached; reset on each showing to 0, the fresh wheel's current index.
	 */
	private int currentValue;
	/**
	 * Read at click time, so it may be set before or after showActionWindow; while it is null the
	 * confirm button does nothing, not even close the popup.
	 */
	View.OnClickListener confirmListener;

	public void showActionWindow(View parent, Context context,
			List<CommonType> tabs) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.pop_select_area, null);
		Button btn_cancle = (Button) mMenuView.findViewById(R.id.btn_cancle);
		Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);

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
					dismiss();
					// The index reaches the listener as an Integer tag on the confirm button, e.g.
					// picking the third entry gives tag 2.
					v.setTag(currentValue);
					confirmListener.onClick(v);
				}
			}
		});

		WheelView wheel = (WheelView) mMenuView.findViewById(R.id.wheel);
		// tabs must not be null, since the adapter reads its size and each entry's name directly.
		wheel.setViewAdapter(new TextWheelAdapter(context, tabs));
		currentValue = 0;
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentValue = newValue;
			}
		});

		// 视图填充在PopupWindow视图中
		pop = new PopupWindow(context);

		// 设置SelectPicPopupWindow的View
		pop.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		pop.setFocusable(true);

		// 设置SelectPicPopupWindow弹出窗体动画效果
		pop.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		pop.setBackgroundDrawable(dw);

		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}

	public void setConfimListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	public void dismiss() {
		// Does nothing when no popup has been shown yet or it is already closed; only the most
		// recently built popup is closed.
		if (null != pop && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private class TextWheelAdapter extends AbstractWheelTextAdapter {
		private List<CommonType> items;

		protected TextWheelAdapter(Context context, List<CommonType> items) {
			super(context, R.layout.item_area, R.id.area_name);
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index).getName();
		}
	}

}
