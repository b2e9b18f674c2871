/*
 * Shows animated images as pages of a ViewPager. The images come from the same "resourses" entry
 * in the application's global data that the picture gallery reads. initViewPager must run before
 * loadData, because loadGifs uses the adapter and pager it creates.
 */
package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.adapter.GifPageAdapter;
import com.obteria.macyandlarry.entity.ResDescribe;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

/**
  * 动图界面
  */
public class GifActivity extends BaseFragmentActivity {

	private ViewPager mViewPager;
	private GifPageAdapter gifAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gif);
		initTitle();
		initViewPager();
		loadData();
	}

	private void initTitle() {
		ImageButton return_btn = (ImageButton) findViewById(R.id.image_btn_left);
		return_btn.setVisibility(View.VISIBLE);
		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("查看图片");
	}
	
	/**
	 * Does nothing if the entry is missing or its list is null or empty, which leaves the pager
	 * with no pages.
	 */
	private void loadData()
	{
		// 装载图片
		UxinApplication app = (UxinApplication) getApplicationContext();
		Object obj = UxinApplication.getGlobData().get("resourses");
		if (obj != null)
		{
			ResDescribe resource = (ResDescribe) obj;
			List<VcomResourse> list = resource.res_list;
			if (null != list && list.size() > 0)
			{
				loadGifs(list);
			}
		}
	}

	private void loadGifs(List<VcomResourse> list)
	{
		// 清除原来的数据
		gifAdapter.Clear();
		// Clears the pager's child views as well as the adapter's data before the new list is
		// added.
		mViewPager.removeAllViews();
		
		// 加载新的数据
		gifAdapter.addFragment(list);
		// Always starts on the first animated image.
		mViewPager.setCurrentItem(0);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		gifAdapter = new GifPageAdapter(this);
		// The support ViewPager raises a limit below 1 to 1.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(gifAdapter);
	}
}
