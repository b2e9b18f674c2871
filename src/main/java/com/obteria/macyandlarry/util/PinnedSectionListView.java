/*
 * Draws a copy of the current section header over the top of the list while the real header row
 * scrolls away. Each scroll and layout calls updatePinnedSection, which finds the header at or
 * above the first visible row, builds it through the adapter when it changes, and computes a
 * negative offset when the next header reaches it. dispatchDraw paints the copy at that offset,
 * and dispatchTouchEvent turns taps on it into item clicks.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题可以"驻留"在顶部的列表：当某一分组的标题行滚出顶部时，把它画在列表顶部，
 * 下一个分组标题靠近时把它顶上去。标题行由适配器的 isItemViewTypePinned 决定。
 * setUseZhuLiu(false) 关闭驻留(例如所有分组都收起时)，setShadowVisible 控制驻留标题下方的阴影。
 */
public class PinnedSectionListView extends ListView {

    /**
     * 支持驻留标题的适配器
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        /** 这种行类型是否是要驻留的分组标题 */
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener mDelegateOnScrollListener;
    private boolean mUseZhuLiu = true;
    private boolean mShadowVisible = true;
    private GradientDrawable mShadowDrawable;
    private int mShadowHeight;

    /** 当前驻留的标题行 */
    private View mPinnedView;
    private int mPinnedPosition = -1;
    /**
     * View type of mPinnedView; createPinnedView compares it to decide whether the old view may be
     * handed back to getView for reuse.
     */
    private int mPinnedViewType = ITEM_VIEW_TYPE_IGNORE;
    private int mTranslateY;

    /** 按在驻留标题上的那次触摸 */
    private boolean mTouchingPinned;
    private final Rect mTouchRect = new Rect();

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedSection(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls super directly because the overridden setOnScrollListener would store the internal
        // listener as a delegate. The shadow is 4 dp tall, fading from translucent black to
        // transparent.
        super.setOnScrollListener(mOnScrollListener);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
        mShadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only the internal listener reaches ListView; any other listener, null included, becomes
        // the delegate, so pinning keeps working.
        if (l == mOnScrollListener) {
            super.setOnScrollListener(l);
        } else {
            mDelegateOnScrollListener = l;
        }
    }

    /**
     * 是否在驻留标题下方画阴影
     */
    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    /**
     * 是否启用分组标题驻留
     */
    public void setUseZhuLiu(boolean use) {
        mUseZhuLiu = use;
        if (!use) {
            clearPinned();
        } else {
            // Re-enabling recomputes at once from the current first visible row instead of waiting
            // for the next scroll.
            updatePinnedSection(getFirstVisiblePosition(), getChildCount());
        }
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Clearing before the switch means a header view built by the old adapter is never drawn
        // or reused with the new one.
        clearPinned();
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updatePinnedSection(getFirstVisiblePosition(), getChildCount());
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // Adding list headers or footers wraps the adapter, so the pinning interface is looked up
        // on the wrapped one.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /** 位置上的行是否是要驻留的标题(位置含列表头) */
    private boolean isPinnedAt(int position) {
        ListAdapter adapter = getAdapter();
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        // Positions use the full adapter's numbering, list header rows included, which is the
        // numbering firstVisible uses.
        if (adapter == null || pinnedAdapter == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    private void clearPinned() {
        mPinnedView = null;
        mPinnedPosition = -1;
        mTranslateY = 0;
        mTouchingPinned = false;
    }

    private void updatePinnedSection(int firstVisible, int visibleCount) {
        ListAdapter adapter = getAdapter();
        if (!mUseZhuLiu || adapter == null || getPinnedAdapter() == null || adapter.getCount() == 0
                || visibleCount == 0 || firstVisible >= adapter.getCount()) {
            if (mPinnedView != null) {
                clearPinned();
                invalidate();
            }
            return;
        }
        // 顶部可见行所属的分组标题
        int section = -1;
        // Scans upward from the top row: with headers at 0 and 5 and firstVisible 7, section is 5,
        // and rows above the first header give -1.
        for (int p = firstVisible; p >= 0; p--) {
            if (isPinnedAt(p)) {
                section = p;
                break;
            }
        }
        View firstChild = getChildAt(0);
        // A header that is itself the first row and not yet above the top padding is drawn by the
        // list itself, so no copy is needed.
        boolean headerInPlace = section == firstVisible && firstChild != null
                && firstChild.getTop() >= getListPaddingTop();
        if (section < 0 || headerInPlace) {
            if (mPinnedView != null) {
                clearPinned();
                invalidate();
            }
            return;
        }
        // The view is rebuilt only when the section changes, so scrolling within one section
        // reuses the measured view.
        if (section != mPinnedPosition || mPinnedView == null) {
            createPinnedView(section);
        }
        if (mPinnedView == null) {
            return;
        }
        // 下一个标题靠近时把驻留标题顶上去
        mTranslateY = 0;
        // Example: with top padding 0, pinned height 40 and the next header's top at 25,
        // mTranslateY is -15 and the copy slides up 15 px; at 40 or below the offset stays 0.
        int pinnedBottom = getListPaddingTop() + mPinnedView.getHeight();
        // Only the first header below the top row matters, so the loop stops there whether or not
        // it overlaps.
        for (int p = firstVisible + 1; p < firstVisible + visibleCount; p++) {
            if (isPinnedAt(p)) {
                View next = getChildAt(p - firstVisible);
                if (next != null && next.getTop() < pinnedBottom) {
                    mTranslateY = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        ListAdapter adapter = getAdapter();
        int type = adapter.getItemViewType(position);
        // The old view is passed as convertView only when the row type matches, as the adapter
        // contract requires.
        View recycled = (mPinnedView != null && type == mPinnedViewType) ? mPinnedView : null;
        View view = adapter.getView(position, recycled, this);
        if (view == null) {
            clearPinned();
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = getWidth() - getListPaddingLeft() - getListPaddingRight();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // Width is the list's content width, clamped at 0 before the list has a size; the view is
        // laid out at the origin and placed later by dispatchDraw's canvas translation.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        mPinnedView = view;
        mPinnedPosition = position;
        mPinnedViewType = type;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView == null) {
            return;
        }
        int left = getListPaddingLeft();
        int top = getListPaddingTop();
        canvas.save();
        // Clipping to the pinned band plus shadow keeps a pushed-up copy from drawing into the top
        // padding.
        canvas.clipRect(left, top, left + mPinnedView.getWidth(),
                top + mPinnedView.getHeight() + (mShadowVisible ? mShadowHeight : 0));
        canvas.translate(left, top + mTranslateY);
        mPinnedView.draw(canvas);
        if (mShadowVisible && mShadowDrawable != null) {
            mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
                    mPinnedView.getHeight() + mShadowHeight);
            mShadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mPinnedView != null) {
            int left = getListPaddingLeft();
            int top = getListPaddingTop() + mTranslateY;
            mTouchRect.set(left, top, left + mPinnedView.getWidth(), top + mPinnedView.getHeight());
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            boolean inside = mTouchRect.contains((int) ev.getX(), (int) ev.getY());
            // A DOWN inside the copy starts a pinned touch; every later event of that gesture
            // stops here and never reaches the rows.
            if (action == MotionEvent.ACTION_DOWN && inside) {
                mTouchingPinned = true;
                return true;
            }
            if (mTouchingPinned) {
                if (action == MotionEvent.ACTION_UP) {
                    mTouchingPinned = false;
                    // The click fires only if the finger lifts still inside the copy, reporting
                    // the section's own position and id.
                    if (inside && getAdapter() != null && mPinnedPosition >= 0) {
                        performItemClick(mPinnedView, mPinnedPosition, getAdapter().getItemId(mPinnedPosition));
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    mTouchingPinned = false;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
