/*
 * Feeds a looping list of hot-news titles: the count is Integer.MAX_VALUE whenever the list is
 * non-empty, and every position is reduced modulo the list size. With 3 items, position 7 maps to
 * item 1.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.HomeInfo;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class HotNewsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HomeInfo.HotNewsChannel.HotNewsSubChannel> hotNewsList;
	public HotNewsAdapter(Context context,List<HomeInfo.HotNewsChannel.HotNewsSubChannel> mhotNewsList){
		mInflater=LayoutInflater.from(context);
		hotNewsList=mhotNewsList;
	}
	@Override
	public int getCount() {
		// endless list that cycles through the news items
		return hotNewsList!=null&&!hotNewsList.isEmpty()?Integer.MAX_VALUE:0;
	}

	@Override
	public Object getItem(int position) {
		return hotNewsList.get(position%hotNewsList.size());
	}

	@Override
	public long getItemId(int position) {
		return position%hotNewsList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created with each new row and stored as its tag, so recycled rows skip the
		// findViewById lookups.
		ViewHoler viewHolder;
		if(convertView==null){
			viewHolder=new ViewHoler();
			convertView=mInflater.inflate(R.layout.item_lv_hotnews, null);
			viewHolder.tv_news_contents=(TextView)convertView.findViewById(R.id.tv_news_contents);
			viewHolder.iv_news_point=(ImageView)convertView.findViewById(R.id.iv_news_point);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHoler)convertView.getTag();
		}
		// The title is set only when it is non-null.
		if(hotNewsList.get(position%hotNewsList.size()).title!=null){
			viewHolder.tv_news_contents.setText(hotNewsList.get(position%hotNewsList.size()).title);
		}
		return convertView;
	}
	static class ViewHoler{
		TextView tv_news_contents;
		ImageView iv_news_point;
	}
}
