/*
 * Builds one TextView tab per page title inside a horizontal LinearLayout that this scroll view
 * wraps, and follows a ViewPager through its own PageListener. Scroll callbacks update
 * currentPosition and currentPositionOffset. onDraw uses these to slide the indicator between
 * tabs, and scrollToChild uses them to keep the active tab in view. A page selection recolours the
 * tabs. onMeasure widens tabs so they share the width evenly when their text is short enough.
 */
package com.obteria.macyandlarry.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分栏标签条：按 ViewPager 适配器的 getPageTitle 生成一排标签，点击标签切换页面，
 * 当前页的标签文字高亮并在下方画指示线；标签多于一屏时可横向滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int UNDERLINE_COLOR = 0x1A000000;

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private Paint rectPaint;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to the full width when its content is narrower.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it back on for the underline and the
        // indicator.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density + 0.5f);
        underlineHeight = (int) (1 * density + 0.5f);
        tabPadding = (int) (14 * density + 0.5f);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绑定 ViewPager：重建标签并跟随页面切换(适配器换了页面后再次调用即可刷新标签)
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Tabs come from the adapter, so a pager without one is refused.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This replaces any page change listener already set on the pager.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Every tab is rebuilt from scratch, so the titles and the count follow the adapter as it
        // is now.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, so tab indexes still match page indexes.
            addTab(i, title == null ? "" : title);
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only moves the pager; the highlight changes when PageListener gets
                // onPageSelected.
                pager.setCurrentItem(position);
            }
        });
        // 标签按内容宽度，不足一屏时在 onMeasure 里平分宽度
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = tabsContainer.getChildCount();
        int width = getMeasuredWidth();
        if (count == 0 || width == 0) {
            return;
        }
        // Each tab gets at least an even share of the width: 4 tabs in 720px get a 180px minimum.
        // Tabs with longer text stay wider, and then the row scrolls.
        int min = width / count;
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (tab.getMinWidth() != min) {
                tab.setMinWidth(min);
                changed = true;
            }
        }
        // Measures again only if some minimum width changed, because the first pass used the old
        // minimums.
        if (changed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentPosition ? SELECTED_COLOR : TEXT_COLOR);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // The scroll target is the tab's left edge plus how far the swipe has moved across that
        // tab.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // Leaves a third of the width in front of the tab so the tab before it stays visible,
            // while the first tab at rest goes to 0; e.g. a tab at 500 in a 720px view targets
            // 260.
            newScrollX -= getWidth() / 3;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        final int height = getHeight();

        // Clamps the index in case the tabs were rebuilt with fewer pages.
        View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Blends linearly between the edges of the current tab and the next one: offset 0.5
            // between tabs at 0..200 and 200..300 gives a line at 100..250.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        rectPaint.setColor(UNDERLINE_COLOR);
        // A thin line across the whole tab row first, then the thicker indicator drawn over its
        // bottom edge.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        rectPaint.setColor(SELECTED_COLOR);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The offset is a share of the current tab's width in pixels, so the scroll moves
                // in step with the swipe.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, the scroll snaps to the final tab with no partial
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentPositionOffset = 0f;
            // Text colour changes only when a page is selected, not while dragging.
            updateTabStyles();
            invalidate();
        }
    }
}
