/*
 * A LinearLayout that reports each change in its own height to one listener, after the normal size
 * handling has run.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 高度变化时(软键盘弹出/收起)通知监听：changed 为新的高度，t 为高度的变化量(变矮为负)
 */
public class ResizeLinerLayout extends LinearLayout {

    private OnResizeListener mListener;

    public interface OnResizeListener {
        void onLayout(int changed, int t);
    }

    public ResizeLinerLayout(Context context) {
        super(context);
    }

    public ResizeLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 marks the first layout, which is not reported, and changes in width alone are
        // skipped as well; e.g. a height going from 1200 to 700 calls onLayout(700, -500).
        if (mListener != null && oldh != 0 && h != oldh) {
            mListener.onLayout(h, h - oldh);
        }
    }
}
