/*
 * Builds and shows Android dialogs: a bubble placed near a given view, a custom dialog without a
 * title at a chosen gravity, and spinner or horizontal progress dialogs. The progress methods
 * share one ProgressDialog held by the singleton, so show, setHorizontalProgress and dismiss calls
 * must go through getInstance and act on whichever dialog was last shown. The two custom-dialog
 * methods return a new Dialog on each call and keep no state.
 */
package com.valrivel.common.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrivel.common.R;

public class DialogUtil {
	/**
	 * One shared instance holds a single ProgressDialog, so both progress methods reuse and
	 * restyle the same dialog; a call from another Context builds a new one with that Context.
	 */
	private static DialogUtil dialogutil = new DialogUtil();
	private ProgressDialog mProgressDialog;
	/**
	 * Compared by reference, so passing a different Context instance makes the next show build a
	 * fresh ProgressDialog.
	 */
	private Context mProgressContext;
	
	public static DialogUtil getInstance() {
		return dialogutil;
	}

	/**
	 * 
	 * 以某控件为定位的气泡弹出提示框
	 * @param touchView 气泡位置
	 * @param brightness 透明度
	 */
	public Dialog showPopWindowAsClickPosition (Context context, View touchView, int layoutid,
												float brightness, boolean canceledOnTouchOutside) {
		Dialog dialog = new Dialog(context, R.style.PopWindows);
		dialog.setContentView(layoutid);
		
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// Anchoring at top-left makes lp.x and lp.y absolute screen offsets rather than offsets
		// from the center.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

		if (touchView != null) {	
			final int touchLocation[] = new int[2];
			touchView.getLocationOnScreen(touchLocation);
			int touchx = touchLocation[0];
			int touchy = touchLocation[1];
			// Moves the bubble 80dp above and 70dp left of the view's top-left corner. Only x is
			// clamped at 0, so a view near the top edge can give a negative y.
			touchy -= DensityUtil.dip2px(context, 80);
			touchx -= DensityUtil.dip2px(context, 70);
			if (touchx < 0) {
				touchx = 0;
			}

			lp.x = touchx;
			lp.y = touchy;
		}
		lp.alpha = brightness;
		dialogWindow.setAttributes(lp);
		dialog.show();
		return dialog;
	}
	
	public void showProgressDialog(Context context,String tip,boolean isCancel) {
		if (mProgressDialog == null || mProgressContext != context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressContext = context;
		}
		// Style 0 is ProgressDialog.STYLE_SPINNER. isCancel sets both cancelability and
		// indeterminate mode.
		mProgressDialog.setProgressStyle(0);
		mProgressDialog.setMessage(tip);
		mProgressDialog.setCanceledOnTouchOutside(isCancel);
		mProgressDialog.setIndeterminate(isCancel);
		mProgressDialog.setCancelable(isCancel);
		mProgressDialog.show();
	}
	
	public void showHorizontalProgressDialog(Context context,String tip,int max,boolean isCancel) {
		try {
			if (mProgressDialog == null || mProgressContext != context) {
				mProgressDialog = new ProgressDialog(context);
				mProgressContext = context;
			}
			// Cancelable is not set here, so a reused dialog keeps its previous cancelable
			// setting.
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(max);
			mProgressDialog.setMessage(tip);
			mProgressDialog.setIndeterminate(isCancel);
			mProgressDialog.setCanceledOnTouchOutside(isCancel);
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setHorizontalProgress(int progress) {
		try {
			// Does nothing until one of the show methods has created a dialog.
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dismissProgressDialog() {
		try {
			mProgressDialog.dismiss();
			// Clearing the reference makes the next show create a new dialog. Calling this when no
			// dialog exists throws a NullPointerException, which the empty catch absorbs.
			mProgressDialog = null;
		} catch (Exception e) {}
	}
	
	/**
	 * 
	 * @param layout R.layout.*
	 * @param gravity Gravity.CENTER
	 * @param brightness 透明度
	 * @param cancelable 
	 * @return dialog
	 */
	public static Dialog showNoTitleCustoDialog(Context context, int layout, 
										final int gravity, float brightness, boolean cancelable) {
		// Static and independent of the shared progress dialog. brightness becomes the window
		// alpha, where 1.0 is opaque.
		Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle);

		dialog.setCanceledOnTouchOutside(cancelable);
		
		dialog.setContentView(layout);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				
		dialogWindow.setGravity(gravity);
		lp.alpha = brightness; // 透明度 
		dialogWindow.setAttributes(lp); 
		dialog.show();
		return dialog;	
	}
}
