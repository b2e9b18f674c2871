// Stand-in for PullToRefreshBase of Chris Banes' Android-PullToRefresh library
// (com.handmark.pulltorefresh.library), which no package registry serves. Own code, only the members
// the app calls: Mode, OnRefreshListener(2), setMode, setOnRefreshListener, getRefreshableView,
// isRefreshing, onRefreshComplete and createRefreshableView for subclasses.
// A vertical LinearLayout holds a text indicator, the refreshable view and a second indicator.
// Dragging down at the top (PULL_FROM_START) or up at the bottom (PULL_FROM_END) past a threshold
// starts a refresh: the indicator stays up and the listener is called (OnRefreshListener2: down or
// up, for Mode.BOTH); onRefreshComplete hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode {
        /** no pulling at all */
        DISABLED,
        /** pull down at the top of the view */
        PULL_FROM_START,
        /** pull up at the bottom of the view */
        PULL_FROM_END,
        /** both */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String PULL_LABEL = "下拉刷新...";
    private static final String RELEASE_LABEL = "松开刷新...";
    private static final String REFRESHING_LABEL = "正在刷新...";
    private static final String FROM_BOTTOM_PULL_LABEL = "上拉加载更多...";
    private static final String FROM_BOTTOM_RELEASE_LABEL = "松开加载更多...";
    private static final String FROM_BOTTOM_REFRESHING_LABEL = "正在加载...";

    /** the finger moves this many times farther than the pull distance */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeaderView;
    private final TextView mFooterView;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    /** true while the current drag pulls from the start (top) */
    private boolean mPullFromStart = true;
    private float mInitialY;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only the superclass and createRefreshableView. The library's
     * constructor reads its ptrMode and other ptr* attributes from them, but no XML setting
     * changes the mode here.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The refresh trigger is a fixed 48dp of pull. The library instead uses the height of the
        // header or footer indicator being pulled.
        mTriggerDistance = (int) (48 * context.getResources().getDisplayMetrics().density);

        mHeaderView = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooterView = createIndicator(context);

        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xFF666666);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /**
     * Builds the view that scrolls and refreshes. Called once from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode == null) {
            mode = Mode.PULL_FROM_START;
        }
        mMode = mode;
        if (mode == Mode.DISABLED && !mRefreshing) {
            resetIndicators();
        }
    }

    /**
     * Both listeners can be set at once, and startRefreshing calls both. In the library, setting
     * either overload clears the other, so only one of them fires.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends a refresh: the indicator goes away and pulling works again.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        resetIndicators();
    }

    private void resetIndicators() {
        mHeaderView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
    }

    private boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mBeingDragged = true;
                        mPullFromStart = true;
                    } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mBeingDragged = true;
                        mPullFromStart = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return mMode.permitsPullFromStart() && isReadyForPullStart()
                        || mMode.permitsPullFromEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    showPulling(pullDistance(event));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance(event) >= mTriggerDistance) {
                        startRefreshing();
                    } else {
                        resetIndicators();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private float pullDistance(MotionEvent event) {
        float dy = (event.getY() - mInitialY) / FRICTION;
        return mPullFromStart ? dy : -dy;
    }

    private void showPulling(float distance) {
        TextView indicator = mPullFromStart ? mHeaderView : mFooterView;
        boolean release = distance >= mTriggerDistance;
        if (mPullFromStart) {
            indicator.setText(release ? RELEASE_LABEL : PULL_LABEL);
        } else {
            indicator.setText(release ? FROM_BOTTOM_RELEASE_LABEL : FROM_BOTTOM_PULL_LABEL);
        }
        indicator.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A refresh starts here even when no listener is set, and isRefreshing stays true until
     * onRefreshComplete. The library enters the refreshing state on release only when a listener
     * exists.
     */
    private void startRefreshing() {
        mRefreshing = true;
        TextView indicator = mPullFromStart ? mHeaderView : mFooterView;
        indicator.setText(mPullFromStart ? REFRESHING_LABEL : FROM_BOTTOM_REFRESHING_LABEL);
        indicator.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
        if (mOnRefreshListener2 != null && mPullFromStart) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }
}
