/*
 * Converts dp values to pixels using the display density.
 */
package com.valrivel.common.utils;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 转成 px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values: 3dp at density 1.5 is 4.5 + 0.5,
		// which gives 5px.
		return (int) (dpValue * scale + 0.5f);
	}
}
