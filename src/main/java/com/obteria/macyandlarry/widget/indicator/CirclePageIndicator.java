/*
 * Draws one dot per ViewPager page, plus a filled dot that slides between them while the pager
 * scrolls. setViewPager makes this view the pager's page change listener. The callbacks keep
 * mCurrentPage and mPageOffset up to date and pass each event on to the listener given to
 * setOnPageChangeListener. onDraw and onMeasure read the page count from the pager's adapter on
 * every pass, so notifyDataSetChanged only has to measure and draw again.
 */
package com.obteria.macyandlarry.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横排圆点页码：每页一个 pageColor 圆点，当前页用 fillColor 圆点盖住，滑动时跟着移动
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /** 圆点半径(dp) */
    private static final float RADIUS_DP = 4f;

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 4dp to pixels, kept as a float for drawing.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(0x80FFFFFF);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    /** 当前页圆点颜色 */
    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    /** 其他页圆点颜色 */
    public void setPageColor(int pageColor) {
        mPaintPage.setColor(pageColor);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again changes nothing.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Clears the old pager's listener so that pager no longer moves this indicator.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(this);
            // Starts from the pager's current page.
            mCurrentPage = mViewPager.getCurrentItem();
        }
        // The page count can differ with the new pager, so both size and drawing are refreshed.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            // Fails right away when called before a pager is bound, since there is no pager to
            // move.
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Set directly with a zero offset, so the filled dot jumps to the item at once.
        mCurrentPage = item;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the swipe, and positionOffset is its 0 to 1 share
        // toward the next page; e.g. 2 and 0.25 draw the filled dot a quarter of the way from dot
        // 2 to dot 3.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle, onPageScrolled is already moving the dot, so only a selection
        // made while idle moves it here.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored for the idle check in onPageSelected.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Clamps a page left over from a larger adapter, so the filled dot stays on the row.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        // 圆心间距为三个半径，整排居中
        float spacing = mRadius * 3;
        float rowWidth = (count - 1) * spacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 5 pages with radius 8 give spacing 24 and 96 between the first and last
        // centres, so in a 200px inner width the first centre is at 52.
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2f;
        // Dots sit at the top of the padded area, one radius down.
        float cy = getPaddingTop() + mRadius;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintPage);
        }
        // Drawn last so it covers the page dot under it.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * spacing, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The width is count diameters plus one radius of gap between neighbours, plus 1 for
        // rounding; e.g. 5 dots of radius 8 give 80 + 32 + 1 = 113 before padding.
        int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + 1);
        int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize lets an exact or at-most limit from the parent override the wanted size.
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
                resolveSize(wantHeight, heightMeasureSpec));
    }
}
