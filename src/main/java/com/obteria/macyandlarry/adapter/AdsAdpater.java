/*
 * Provides the pages of the home-screen ad carousel: one full-size ImageView per ad, built on
 * demand by the ViewPager. Each page starts with the default home background and loads the ad
 * image through ImageLoader when a URL is present. The ad object is stored as the view's tag, so
 * the shared click listener reads it with v.getTag(). setData swaps the list, and getItemPosition
 * forces every page to be rebuilt.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.entity.HomeInfo;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播广告的页面：每条广告一张图，点击时把该广告(作为页面 View 的 tag)交给点击监听。
 */
public class AdsAdpater extends PagerAdapter {

    private final Context mContext;
    private List<HomeInfo.AdertisingItem> mList;
    private View.OnClickListener mOnPageClickListener;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One set of display options is built once and shared by all pages, with the same default
     * drawable used as the placeholder.
     */
    private final DisplayImageOptions options = ImgOptionBuilder.getHeaderOptions(R.drawable.bg_home_default);

    public AdsAdpater(Context context, List<HomeInfo.AdertisingItem> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.mList = list != null ? list : new ArrayList<HomeInfo.AdertisingItem>();
    }

    /**
     * 换成新的广告列表(null 时清空)并刷新页面
     */
    public void setData(List<HomeInfo.AdertisingItem> list) {
        this.mList = list != null ? list : new ArrayList<HomeInfo.AdertisingItem>();
        notifyDataSetChanged();
    }

    public void setOnPageClickListener(View.OnClickListener l) {
        this.mOnPageClickListener = l;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeInfo.AdertisingItem item = mList.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.bg_home_default);
        imageView.setTag(item);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the pages were
                // created still receives clicks.
                if (mOnPageClickListener != null) {
                    mOnPageClickListener.onClick(v);
                }
            }
        });
        // With a null or empty URL nothing is loaded, and the page keeps the default drawable set
        // above.
        if (item != null && item.image_url != null && item.image_url.length() > 0) {
            imageLoader.displayImage(item.image_url, imageView, options);
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts it back to a View.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据整体替换后所有页面重建
        return POSITION_NONE;
    }
}
