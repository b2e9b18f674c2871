/*
 * Holds the items of a list and adds a paging hook: getView calls onReachBottom whenever the last
 * position is bound and then leaves drawing to getExView. Items only grow through appendToList;
 * nothing here removes them.
 */
package com.obteria.macyandlarry.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表，子类由 getExView 生成每一项；
 * 显示到最后一项时回调 onReachBottom(可在此加载下一页)
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	private final List<T> mList = new ArrayList<T>();

	public AdapterBase() {
	}

	/**
	 * 追加数据并刷新
	 */
	public void appendToList(List<T> list) {
		if (list == null) {
			return;
		}
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs on every bind of the last row, so scrolling back to it or redrawing it calls
		// onReachBottom again.
		if (position == getCount() - 1) {
			onReachBottom();
		}
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	/**
	 * 已显示到最后一项
	 */
	protected abstract void onReachBottom();
}
