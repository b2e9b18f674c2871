/*
 * Turns each data item into a page through getTab and serves those pages from mFragments in order.
 * Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged drops and rebuilds all
 * shown pages, so Clear followed by addFragment replaces the whole set.
 */
package com.obteria.macyandlarry.adapter.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一项数据一页 Fragment 的滑动页面适配，子类由 getTab 为每项生成页面
 */
public abstract class BasePageStateAdapter<T> extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	public BasePageStateAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
	}

	/**
	 * 为一项数据生成它的页面
	 */
	protected abstract Fragment getTab(T tabInfo);

	/**
	 * 清空页面，需再调用 addFragment 刷新
	 */
	public void Clear() {
		mFragments.clear();
	}

	/**
	 * 按顺序为每项数据加一页并刷新
	 */
	public void addFragment(List<T> tabInfos) {
		if (tabInfos != null) {
			for (T tabInfo : tabInfos) {
				mFragments.add(getTab(tabInfo));
			}
		}
		// Notifies even for a null list, so Clear followed by addFragment(null) empties the pager.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * 数据变化后所有页面重建
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
