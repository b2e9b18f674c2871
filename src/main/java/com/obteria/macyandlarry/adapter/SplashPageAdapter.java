/*
 * Supplies splash pages: each Integer tab value becomes a SplashFragment whose arguments carry
 * that value as "pos" and the adapter's isSetting flag.
 */
package com.obteria.macyandlarry.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obteria.macyandlarry.adapter.base.BasePageStateAdapter;
import com.obteria.macyandlarry.view.SplashFragment;

public class SplashPageAdapter extends BasePageStateAdapter<Integer> {
	/**
	 * Set once at construction and copied into every page's arguments.
	 */
	private boolean isSetting;
	private String userType;
	public SplashPageAdapter(FragmentActivity activity, boolean isSetting,String userType){
		super(activity);
		this.isSetting = isSetting;
		this.userType = userType;
	}

	@Override
	protected Fragment getTab(Integer tabInfo) {
		SplashFragment tabFragment = new SplashFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("pos", tabInfo.intValue());
		bundle.putBoolean("isSetting", isSetting);
		tabFragment.setArguments(bundle);
		return tabFragment;
	}

}
