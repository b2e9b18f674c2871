/*
 * Builds one GifFragment page for each VcomResourse passed to addFragment; ordering, page
 * rebuilding and refresh come from BasePageStateAdapter.
 */
package com.obteria.macyandlarry.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obteria.macyandlarry.adapter.base.BasePageStateAdapter;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.view.GifFragment;

/**
 * 动图浏览：每个资源一页 GifFragment
 */
public class GifPageAdapter extends BasePageStateAdapter<VcomResourse> {

	public GifPageAdapter(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected Fragment getTab(VcomResourse res) {
		return new GifFragment(res);
	}
}
