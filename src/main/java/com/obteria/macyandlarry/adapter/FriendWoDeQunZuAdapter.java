/*
 * Lists groups, each row showing a fixed header image, the group name and its member count in
 * parentheses. Rows are string-keyed maps: getView reads "g_name" for the title and passes "g_id"
 * to GroupFriendDao to get the member count. setListdate keeps the caller's list itself rather
 * than a copy, so later changes to that list appear after notifyDataSetChanged.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.database.GroupFriendDao;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

public class FriendWoDeQunZuAdapter extends BaseAdapter {

	private Context con;
	/**
	 * Starts empty, so getCount returns 0 before setListdate is called.
	 */
	private List<ArrayMap<String, String>> listdate = new ArrayList();
	private LayoutInflater mInflater;
	private FriendWoDeQunZuAdapter oThis = this;

	private ImageLoader imageLoader;
	private DisplayImageOptions headerOptions;

	private GroupFriendDao groupFriendDao;

	public FriendWoDeQunZuAdapter(Context c) {
		con = c;
		mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.g_jigou_header);
		groupFriendDao = new GroupFriendDao();
	}

	public int getCount() {
		return listdate.size();
	}

	public Object getItem(int position) {
		return listdate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<ArrayMap<String, String>> getListdate() {
		return listdate;
	}

	/**
	 * Keeps the given reference rather than copying it; a null list would make getCount throw.
	 */
	public void setListdate(List<ArrayMap<String, String>> listdate) {
		this.listdate = listdate;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wodequzu, null);
			holder = new ViewHolder();
			holder.touxing = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.mingcheng = (TextView) convertView.findViewById(R.id.mingcheng);
			holder.tishi = (TextView) convertView.findViewById(R.id.tishi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ArrayMap<String, String> hm = (ArrayMap<String, String>) getItem(position);
		holder.touxing.setBackgroundResource(R.drawable.g_jigou_header);
		holder.mingcheng.setText(hm.get("g_name"));
		// The member count is queried from the DAO on every bind, recycled rows included, so it
		// reflects the stored data at the moment the row is drawn.
		String memberNum = groupFriendDao.getGroupMemberNumByGroupId(convertView.getContext(),hm.get("g_id"));
		// A count of 12 shows as "(12)".
		holder.tishi.setText("("+memberNum +")");
		return convertView;
	}

	static class ViewHolder {
		ImageView touxing;
		TextView mingcheng;
		TextView tishi;
	}
	
}
