/*
 * Builds a fresh dark vertical menu on each showActionWindow call, first closing any menu from the
 * previous call. Item clicks go to the single listener set by setItemClickListener, which has to
 * close the menu itself through dismiss; with no listener, a click just closes it.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏右上角弹出的操作菜单：在锚点控件下方右对齐列出各项(显示 toString)，
 * 点击某项时把它的序号(Integer)放进所点控件的 tag 交给 setItemClickListener 设置的监听。
 */
public class PopupWindowUtil<T> {

	private PopupWindow pop;
	private View.OnClickListener itemClickListener;

	public void setItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	public void showActionWindow(View anchor, Context context, List<T> items) {
		dismiss();
		// 12 dp base padding; items get twice that horizontally.
		int padding = dip(context, 12);
		LinearLayout menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setBackgroundColor(0xFF3A3A3A);

		// A null list still shows an empty popup.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				// A 1-pixel divider goes before every item except the first.
				if (i > 0) {
					View line = new View(context);
					line.setBackgroundColor(0xFF555555);
					menuView.addView(line, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
				}
				TextView item = new TextView(context);
				item.setText(String.valueOf(items.get(i)));
				item.setTextColor(Color.WHITE);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setPadding(padding * 2, padding, padding * 2, padding);
				item.setTag(i);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onClick(v);
						} else {
							dismiss();
						}
					}
				});
				menuView.addView(item, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		// Focusable and outside-touchable so a touch outside dismisses it; the transparent
		// drawable leaves only the menu's own colour visible.
		pop = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}

	/**
	 * 没有显示或已关闭时什么也不做
	 */
	public void dismiss() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private static int dip(Context context, float dp) {
		// Converts dp to pixels with rounding: 12 dp at density 2.625 gives 31.5 + 0.5 = 32.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
