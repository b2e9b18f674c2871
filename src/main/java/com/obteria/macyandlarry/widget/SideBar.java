/*
 * A vertical index bar that draws a list of labels in equal slots and maps the y of a touch to one
 * slot. The letters list, filled by InitAllLetters or drawLetters, is shared by onDraw and
 * dispatchTouchEvent, so slot i both shows and reports letters.get(i). choose marks the
 * highlighted slot and is reset whenever the list changes. The listener is called only when the
 * touched slot changes.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排显示 "↑"、字母和 "#"，手指按下或滑过某个字母时回调它和它在条上的位置。
 * 默认显示全部字母(InitAllLetters)，drawLetters 只显示给定的字母。
 */
public class SideBar extends View {

    /**
     * 触摸的字母改变时回调
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * @param letter 字母("↑" 顶部，"#" 末尾)
         * @param pos    字母在索引条上的位置
         */
        void onTouchingLetterChanged(String letter, int pos);
    }

    private static final String TOP = "↑";
    private static final String END = "#";
    private static final String[] ALL_LETTERS = {TOP, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", END};

    private final List<String> letters = new ArrayList<String>();
    private OnTouchingLetterChangedListener listener;
    private final Paint paint = new Paint();
    /** 当前按下的位置，-1 表示没有按下 */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        InitAllLetters();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
        this.listener = l;
    }

    /**
     * 显示全部字母
     */
    public void InitAllLetters() {
        letters.clear();
        for (String s : ALL_LETTERS) {
            letters.add(s);
        }
        // Resetting choose stops a highlight from pointing at an index of the old list.
        choose = -1;
        invalidate();
    }

    /**
     * 只显示列表中出现的字母，前后加上 "↑" 和 "#"
     */
    public void drawLetters(List<String> shown) {
        letters.clear();
        letters.add(TOP);
        if (shown != null) {
            for (String s : shown) {
                // Nulls, duplicates and the two fixed markers are skipped, so each letter appears
                // once between ↑ and # in input order; e.g. [B, A, B, #] gives ↑ B A #.
                if (s != null && !TOP.equals(s) && !END.equals(s) && !letters.contains(s)) {
                    letters.add(s);
                }
            }
        }
        letters.add(END);
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = letters.size();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        // Each label gets an equal share of the padded height; 28 labels in 560px give 20px slots.
        float singleHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
        // The text size is 80% of the slot height or 70% of the width, whichever is smaller, so a
        // label fits both ways.
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.7f));
        for (int i = 0; i < count; i++) {
            String letter = letters.get(i);
            paint.setColor(i == choose ? Color.parseColor("#FF3399FF") : Color.parseColor("#FF666666"));
            float x = (width - paint.measureText(letter)) / 2;
            // The baseline sits at the slot top plus half of (slot height + text size), raised by
            // half the descent, which roughly centres the glyph in its slot.
            float y = getPaddingTop() + singleHeight * i + (singleHeight + paint.getTextSize()) / 2 - paint.descent() / 2;
            canvas.drawText(letter, x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = letters.size();
        if (count == 0) {
            return super.dispatchTouchEvent(event);
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // This uses the same slot maths as onDraw: y 250 in a 560px bar with 28 slots gives
        // 250/560*28 = 12.5, truncated to slot 12. A height of zero or less maps every touch to
        // slot 0.
        int pos = height <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / height * count);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling clears the highlight and the background tint but does not
                // call the listener.
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                break;
            default:
                setBackgroundColor(Color.parseColor("#40000000"));
                // A slot outside the list is ignored, and moving within one slot does not call
                // back again.
                if (pos != choose && pos >= 0 && pos < count) {
                    choose = pos;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters.get(pos), pos);
                    }
                    invalidate();
                }
                break;
        }
        // The event is always reported as handled, so the bar keeps getting the rest of the
        // gesture.
        return true;
    }
}
