/*
 * Shows the same sub-channel data as ChannelAdapter but in a grid cell, item_shequ_child, which
 * holds only a logo and a title. Cells reuse convertView and inflate the layout only when none is
 * given, and the logo is loaded through the shared ImageLoader.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.HomeInfo;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class ChannelGridviewAdapter extends BaseListAdapter<HomeInfo.MainChannel.SubChannel> {

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Uses getSourseImgOptions, the same image options as ChannelAdapter, even though the field is
     * named for thumbnails.
     */
    private final DisplayImageOptions thumbImgOptions = ImgOptionBuilder.getSourseImgOptions();


    public ChannelGridviewAdapter(Context context, List<HomeInfo.MainChannel.SubChannel> list) {
        super(context, list);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shequ_child, null);
        }
        // The local names come from ChannelAdapter, but here they refer to iv_logo and tv_title in
        // the grid cell layout.
        ImageView iv_header = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_main_title = ViewHolder.get(convertView, R.id.tv_title);

        HomeInfo.MainChannel.SubChannel channel = getItem(position);

        imageLoader.displayImage(channel.image_url, iv_header, thumbImgOptions);
        tv_main_title.setText(channel.title);
        return convertView;
    }
}
