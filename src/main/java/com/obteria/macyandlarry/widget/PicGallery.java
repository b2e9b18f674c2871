/*
 * A Gallery that first shows every touch event to an optional GestureDetector from setDetector,
 * then always runs the normal Gallery handling, so swiping still pages.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 图片浏览的 Gallery：触摸先交给设置的手势识别(双击缩放等)，再照常滑动翻页
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

	private GestureDetector mDetector;

	public PicGallery(Context context) {
		super(context);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDetector(GestureDetector detector) {
		this.mDetector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored and super's result is returned, so scroll and fling
		// keep working even after the detector has handled a double tap.
		if (mDetector != null) {
			mDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
