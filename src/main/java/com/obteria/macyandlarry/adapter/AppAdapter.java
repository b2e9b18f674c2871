/*
 * Provides a BaseAdapter for the convenience-app grid. It inflates item_app for each cell, caches
 * the icon and title views in a ViewHolder stored as the view's tag, and fills them from the
 * AppItem at that position.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.AppItem;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民应用宫格：图标和名称。
 */
public class AppAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<AppItem> mList;

    public AppAdapter(Context context, List<AppItem> list) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes empty; otherwise the caller's list is used directly, so its changes
        // appear once the adapter is notified.
        mList = list != null ? list : new ArrayList<AppItem>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating and looking up views happens only when no recycled view is offered; recycled
        // cells reuse the cached holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppItem item = mList.get(position);
        // getIcon is used as a drawable resource id, not a URL.
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
