/*
 * Shows the required-course screen: a title bar with a back button, a ViewPager of category pages
 * and a tab strip bound to that pager. onCreate sets up the title bar first and then the pager,
 * whose setup calls reload. reload runs LoadTask, which copies the static tabs array into mTabList
 * in the background, then rebuilds the adapter's pages on the UI thread and selects curPageNum.
 * onNewMsg can change curPageNum from an incoming intent and then rebuilds the pages the same way.
 */
package com.obteria.macyandlarry.activity.course;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.RequiredCoursePageAdapter;
import com.obteria.macyandlarry.entity.CategorysRC;
import com.obteria.macyandlarry.widget.indicator.PagerSlidingTabStrip;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <必修课主界面>
 */
public class RequiredCourseActivity extends BaseFragmentActivity
{
	private PagerSlidingTabStrip tab_indicator;
	public static CategorysRC tabs[] = {CategorysRC.MY_COURSE, CategorysRC.STUDY_PLAN, CategorysRC.STUDY_STATISTIC};
	private ViewPager mViewPager;
	private List<CategorysRC> mTabList = new ArrayList<CategorysRC>();
	private RequiredCoursePageAdapter mBasePageAdapter;
	private int curPageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_required_course);
		// Must run before initViewPager, because LoadTask.onPostExecute uses tab_indicator, which
		// is assigned here.
		initControl();
		initViewPager();
	}

	private void initViewPager()
	{
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mBasePageAdapter = new RequiredCoursePageAdapter(this);
		// ViewPager treats values below 1 as its default of 1, so the pages next to the current
		// one are still kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mBasePageAdapter);
		reload();
	}

	private void initControl()
	{
		try
		{
			findViewById(R.id.rl_left_back).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_name)).setText(R.string.rc_title);
			findViewById(R.id.iv_left_back).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			tab_indicator = (PagerSlidingTabStrip)findViewById(R.id.tab_indicator);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewMsg(Intent intent){
		super.onNewMsg(intent);
		 if (intent.getExtras() != null) {
			 // A missing "pageNum" key gives page 0; with no extras at all, the previously
			 // selected page is kept.
			 curPageNum = intent.getExtras().getInt("pageNum", 0);
	        }
		reload();
	}
	
	private void reload()
	{
		LoadTask task = new LoadTask();
		task.execute();
	}

	protected class LoadTask extends AsyncTask<Void, Void, List<CategorysRC>>
	{
		@Override
		protected List<CategorysRC> doInBackground(Void... params)
		{
			mTabList.clear();
			for(CategorysRC item : tabs){
				mTabList.add(item);
			}
			// Returns a copy, so the adapter's list stays separate from mTabList, which the next
			// reload clears.
			return new ArrayList<CategorysRC>(mTabList);
		}

		@Override
		protected void onPostExecute(List<CategorysRC> result)
		{
			// Clearing first keeps repeated reloads from adding the same pages twice.
			mBasePageAdapter.Clear();
			mViewPager.removeAllViews();
			mBasePageAdapter.addFragment(result);
			tab_indicator.setViewPager(mViewPager);
			// Selected after the strip is bound, so the strip follows the chosen page.
			mViewPager.setCurrentItem(curPageNum);

		}
	}
}
