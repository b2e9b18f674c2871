/*
 * Builds one pager page per entry of a category-to-messages map, in the map's iteration order. An
 * empty or null list becomes an error page, NEWEST becomes a NewestFragment, and every other
 * category becomes a TypeFragment. Titles are read from ExpertRecommend.tabs by position, so the
 * page order must line up with that array. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged makes the pager rebuild all its pages.
 */
package com.obteria.macyandlarry.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.entity.Categorys;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.view.ErrorFragment;
import com.obteria.macyandlarry.view.NewestFragment;
import com.obteria.macyandlarry.view.TypeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分栏滑动页面适配
 */
public class RecommendPageAdapter extends FragmentStatePagerAdapter {
	/**
	 * A page's position in the pager is its index in this list.
	 */
	public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public RecommendPageAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	public void addFragment(Map<Categorys, List<Message>> dataMap) {
		int page = 1;
		for (Map.Entry<Categorys, List<Message>> entry : dataMap.entrySet()) {
			Categorys key = entry.getKey();
			List<Message> group = entry.getValue();
			// An empty category still takes a slot, which keeps later positions aligned with the
			// titles.
			if (group == null || group.size() == 0) {
				addNullFragment();
				continue;
			}
			if (Categorys.NEWEST.equals(key)) {
				addTab(new NewestFragment(key, group, 0));
			} else {
				// NEWEST always gets 0. Other non-empty categories get their page index, empty pages counted.
				// For example, [NEWEST, A, empty B, C] gives A 1 and C 3.
				addTab(new TypeFragment(key, group, mFragments.size()));
			}

		}

		// Notifying once after every page is added makes the pager see the whole new set in a
		// single refresh.
		notifyDataSetChanged();

	}

	public void addNullFragment() {
		addTab(new ErrorFragment("暂无消息"));
	}

	/**
	 * Only empties the list; the pager learns of it at the next notifyDataSetChanged, such as the
	 * one at the end of addFragment.
	 */
	public void Clear() {
		mFragments.clear();
	}

	public void addTab(final Fragment fragment) {
		mFragments.add(fragment);
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return ExpertRecommend.tabs[position].getItem_name();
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
		// POSITION_NONE marks every existing fragment as gone, so the pager drops and recreates
		// pages on each refresh.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		super.destroyItem(container, position, object);
	}

}
