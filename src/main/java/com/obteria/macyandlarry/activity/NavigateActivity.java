/*
 * Shows a swipeable series of four intro pages with a dot indicator. The launching intent may
 * carry an isSetting flag and a user type, and both go to SplashPageAdapter. The type also picks
 * teacher or parent dot colours. The pager and indicator are wired first, then the adapter is
 * cleared and refilled with the page indices.
 */
package com.obteria.macyandlarry.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.SplashPageAdapter;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.widget.indicator.CirclePageIndicator;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

public class NavigateActivity extends BaseFragmentActivity {

    /**
     * Page indices 0 to 3, shared by every instance and handed to the adapter on each
     * initViewPager.
     */
    private static List<Integer> posList = new ArrayList<Integer>();
    static {
        posList.add(0);
        posList.add(1);
        posList.add(2);
        posList.add(3);
    }

    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    private SplashPageAdapter splashAdapter;

    private boolean isSetting;
    private String userType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_navigate);
        initViewPager();
    }

    private void initViewPager() {
        mViewPager = ((ViewPager) findViewById(R.id.view_pager));
        // Without extras, isSetting stays false and userType stays null, which leads to the parent
        // colours.
        if (getIntent().getExtras() != null) {
            isSetting = getIntent().getExtras().getBoolean("isSetting", false);
            userType = getIntent().getExtras().getString("type");
        }
        splashAdapter = new SplashPageAdapter(this, isSetting, userType);
        // ViewPager raises any limit below 1 to its default of 1, so the neighbouring pages are
        // still kept.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(splashAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);

        if (isTeacher()) {
            mIndicator.setFillColor(getResources().getColor(R.color.dot_fill_teacher));
            mIndicator.setPageColor(getResources().getColor(R.color.dot_page_teacher));
        }
        else {
            mIndicator.setFillColor(getResources().getColor(R.color.dot_fill_parent));
            mIndicator.setPageColor(getResources().getColor(R.color.dot_page_parent));
        }

        // Empties the adapter and the pager's child views before the four pages are added, so the
        // pager starts empty on the same adapter.
        splashAdapter.Clear();
        mViewPager.removeAllViews();
        splashAdapter.addFragment(posList);
    }

    
    private boolean isTeacher() {
        // Calling equals on the role constant keeps a null userType from throwing; a null type
        // just yields false.
        return Init.getInstance().getRoleTeacher().equals(userType);
    }
}
