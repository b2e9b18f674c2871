/*
 * An ImageView that draws through a matrix built from two parts: mBaseMatrix fits the drawable,
 * centred, inside the padded view, and mSuppMatrix adds a zoom about the view centre. A new
 * bitmap, a new drawable or a new size rebuilds the base and sets the zoom back to 1. zoomTo
 * replaces only the zoom, and applyMatrix combines both parts into mDisplayMatrix.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例居中放满控件(缩放 1 倍)，zoomTo 以控件中心为基点放大到指定倍数
 */
public class ZommImageView extends ImageView {

	private static final float MINI_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;

	/** 图片放满控件的变换 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 在 mBaseMatrix 之上的缩放 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private float mScale = MINI_ZOOM;

	public ZommImageView(Context context) {
		super(context);
		init();
	}

	public ZommImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// setImageMatrix only takes effect under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private void resetMatrix() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		mScale = MINI_ZOOM;
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a drawable, or before the view has a size, the base stays the identity, so the
		// image draws at its natural size from the top-left until onSizeChanged rebuilds it.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + vw, getPaddingTop() + vh);
			// CENTER keeps the aspect ratio: a 400x200 image in a 200x200 area is scaled by 0.5
			// and placed 50px down.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// Base first and zoom after, so the zoom works in view coordinates around the view centre.
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	/**
	 * 当前缩放倍数(1 为放满控件)
	 */
	public float getScale() {
		return mScale;
	}

	public float getMiniZoom() {
		return MINI_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * 以控件中心为基点缩放到 scale 倍(限定在最小、最大倍数之间)
	 */
	public void zoomTo(float scale) {
		if (scale < MINI_ZOOM) {
			scale = MINI_ZOOM;
		} else if (scale > MAX_ZOOM) {
			scale = MAX_ZOOM;
		}
		// The zoom is rebuilt rather than added, so calling zoomTo(2) twice stays at 2x, and
		// zoomTo(5) is capped at 3.
		mSuppMatrix.reset();
		mSuppMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		mScale = scale;
		applyMatrix();
	}
}
