/*
 * Builds the required-course pager pages from a list of category constants: a MyCourseFragment,
 * and two WebViewFragments for the study plan and the statistics. The web page URLs carry the
 * current user's id and URL-encoded real name. The statistics URL also carries a post label chosen
 * by the user's type. A null list gives three error pages instead. Titles come from
 * RequiredCourseActivity.tabs by position, and POSITION_NONE forces a full rebuild on each
 * refresh.
 */
package com.obteria.macyandlarry.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obteria.macyandlarry.activity.course.MyCourseFragment;
import com.obteria.macyandlarry.activity.course.RequiredCourseActivity;
import com.obteria.macyandlarry.activity.course.WebViewFragment;
import com.obteria.macyandlarry.entity.CategorysRC;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.view.ErrorFragment;
import com.renlavik.eduxin.liaoning.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 分栏滑动页面适配
 */
public class RequiredCoursePageAdapter extends FragmentStatePagerAdapter {

	public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private Activity mActivity;

	public RequiredCoursePageAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
	}

	public void addFragment(List<CategorysRC> dataMap) {
		// With no list, three placeholder pages are added and the user is never read.
		if (dataMap == null) {
			addNullFragment();
			addNullFragment();
			addNullFragment();
			notifyDataSetChanged();
			return;
		}
		User user = ProcessUtil.getUser(mActivity);
		String userid = user.getUserId();
		String realname = user.getRealName();
		String post = "";
		// A user type of "9" selects one post label, and every other type selects the second
		// label.
		if ("9".equals(user.getType())) {
			post = "党员";
		} else {
			post = "党员干部";
		}
		try {
			// The values are encoded so that non-ASCII names survive as query parameters;
			// URLEncoder uses form encoding, so a space becomes "+". If encoding fails, the raw
			// values are kept.
			realname = URLEncoder.encode(realname, "utf-8");
			post = URLEncoder.encode(post, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (CategorysRC entry : dataMap) {
			// A null entry still gets a placeholder page, which keeps later pages aligned with the
			// titles.
			if (entry == null || dataMap.size() == 0) {
				addNullFragment();
				continue;
			}
			// An entry that matches none of the three constants adds no page.
			if (CategorysRC.MY_COURSE.equals(entry)) {
				addTab(new MyCourseFragment());
			} else if (CategorysRC.STUDY_PLAN.equals(entry)) {
				WebViewFragment tabFragment = new WebViewFragment();
				// The URL is the configured base plus the query; for a base B, a user id 7 and an
				// encoded name N it reads "B?userid=7&username=N".
				String burl = mActivity.getResources().getString(R.string.url_study_plan)
						+ "?userid=" + userid + "&username=" + realname;
				Bundle bundle = new Bundle();
				// The fragment receives its address through its arguments Bundle under the key
				// "url".
				bundle.putString("url", burl);
				tabFragment.setArguments(bundle);
				addTab(tabFragment);
			} else if (CategorysRC.STUDY_STATISTIC.equals(entry)) {
				WebViewFragment tabFragment = new WebViewFragment();
				String burl = mActivity.getResources().getString(R.string.url_study_statistics)
						+ "?userid=" + userid + "&username=" + realname + "&post=" + post;
				Bundle bundle = new Bundle();
				bundle.putString("url", burl);
				tabFragment.setArguments(bundle);
				addTab(tabFragment);
			}

		}

		notifyDataSetChanged();

	}

	public void addNullFragment() {
		addTab(new ErrorFragment("暂无内容"));
	}

	public void Clear() {
		mFragments.clear();
	}

	public void addTab(final Fragment fragment) {
		mFragments.add(fragment);
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return RequiredCourseActivity.tabs[position].getItem_name();
	}

	@Override
	public Fragment getItem(final int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public int getItemPosition(final Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		super.destroyItem(container, position, object);
	}

}
