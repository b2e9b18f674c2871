/*
 * An advert carousel: a ViewPager filled from a caller-supplied PagerAdapter, with a row of dot
 * indicators beneath it, one per page. update stores the adapter, rebuilds the dots and attaches
 * the pager, then restarts auto-play. A single background scheduler advances the shared
 * currentItem every few seconds and signals the Handler, which moves the pager on the thread that
 * built the view. The page listener writes the same currentItem back on every selection and
 * repaints the dots. The next automatic step therefore continues from wherever the user swiped.
 */
package com.valrivel.common.widget.adverts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrivel.common.widget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告轮播View。调用时请通过 update(Context context,PagerAdapter adapter)更新数据。
 *
 */
public class AdsView extends FrameLayout {

    /**
     * Seconds between automatic page changes. The first change comes one second after startPlay.
     */
    private static final int TIME_INTERVAL = 5;
    private static final boolean mIsAutoPlay = true;
    /**
     * Replaced on every startPlay, so only the latest scheduler drives the pager.
     */
    private ScheduledExecutorService scheduledExecutorService;
    protected ViewPager viewPager;
    protected PagerAdapter mAdapter;
    /**
     * Written by both the background task and the page listener. It is read by the Handler to pick
     * the target page.
     */
    private int currentItem = 0;
    protected List<View> dotViewsList;
    private Context context;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the view.
     * setCurrentItem therefore runs there, not on the scheduler thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            viewPager.setCurrentItem(currentItem);

        }

    };

    /**
     * mAdapter is still null at this point, so initData only creates an empty dot list and
     * inflates nothing until update supplies an adapter.
     */
    public AdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initData();
        if (mIsAutoPlay) {
            startPlay();
        }
    }

    public AdsView(Context context) {
        this(context, null);

    }

    public AdsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 根据PagerAdaper更新界面
     */
    public void update(Context context, PagerAdapter adapter) {
        // Each call clears the dot list and rebuilds the dots from the new adapter's count. It
        // then restarts the timer.
        this.context = context;
        mAdapter = adapter;
        initData();
        if (mIsAutoPlay) {
            startPlay();
        }
    }

    /**
     * 开始轮播图切换
     */
    public void startPlay() {
        if (scheduledExecutorService != null) {
            // Stops the previous task so that two timers never advance pages at once.
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
                TIME_INTERVAL, TimeUnit.SECONDS);
    }

    public void stopPlay() {
        if (scheduledExecutorService != null) {
            // shutdown lets a running tick finish but schedules no further ones.
            scheduledExecutorService.shutdown();
        }
    }

    private void initData() {
        dotViewsList = new ArrayList<View>();
        initUI(context);
    }

    protected void initUI(Context context) {
        if (mAdapter != null) {
            // Inflated once; a later update reuses the pager and the dot row. With attachToRoot
            // true, inflate returns this view itself.
            View view = viewPager != null ? this : LayoutInflater.from(context).inflate(
                    R.layout.ads_view, this, true);

            LinearLayout dotLayout = (LinearLayout) view
                    .findViewById(R.id.dotLayout);
            // Without this, each update would append a second set of dots.
            dotLayout.removeAllViews();
            // 热点个数与图片特殊相关
            for (int i = 0; i < mAdapter.getCount(); i++) {
                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 4;
                params.rightMargin = 4;
                // The first dot starts highlighted to match the pager's initial page 0.
                dotView.setBackgroundResource(i == 0 ? R.drawable.ads_dot_pressed
                        : R.drawable.ads_dot_normal);
                dotLayout.addView(dotView, params);
                dotViewsList.add(dotView);
            }

            viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            viewPager.setFocusable(true);

            viewPager.setAdapter(mAdapter);
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        }
    }

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set on SETTLING (2) and cleared on DRAGGING (1). An idle state reached straight from a
         * drag, with no settle, therefore leaves it false.
         */
        boolean isAutoPlay = false;

        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:// 滑动结束
                    // This handles a drag that ends at an edge without changing page. For example,
                    // with 4 pages, dragging past item 3 jumps to 0, and dragging before item 0
                    // jumps to 3, both without animation.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter()
                            .getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0, false);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1,
                                false);

                    }
                    break;
                case 1:// 滑动中
                    isAutoPlay = false;
                    break;
                case 2:// 滑动完成
                    isAutoPlay = true;
                    break;

            }
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * Storing pos makes the next timer tick advance from the page the user chose.
         */
        public void onPageSelected(int pos) {
            currentItem = pos;

            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos)
                            .setBackgroundResource(R.drawable.ads_dot_pressed);
                } else {
                    dotViewsList.get(i)
                            .setBackgroundResource(R.drawable.ads_dot_normal);
                }
            }
        }

    }

    private class SlideShowTask implements Runnable {
        public void run() {
            synchronized (viewPager) {
                // This wraps around at the end: with 3 pages, item 2 becomes 0.
                currentItem = (currentItem + 1) % mAdapter.getCount();
                // The message carries no data, and handleMessage reads currentItem itself.
                handler.obtainMessage().sendToTarget();
            }
        }
    }


}
