/*
 * Fills list rows with the sub-channels of a main channel. Each row shows a header image loaded by
 * the shared ImageLoader, a title, a subtitle and a creation time. Rows reuse convertView and
 * inflate item_channel only when none is passed in, and the child views are looked up through the
 * common ViewHolder helper.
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

public class ChannelAdapter extends BaseListAdapter<HomeInfo.MainChannel.SubChannel> {

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Despite the field name, these are the options from getSourseImgOptions, not the thumbnail
     * options used by AttachAdapter.
     */
    private final DisplayImageOptions thumbImgOptions = ImgOptionBuilder.getSourseImgOptions();


    public ChannelAdapter(Context context, List<HomeInfo.MainChannel.SubChannel> list) {
        super(context, list);
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_channel, null);
        }
        ImageView iv_header = ViewHolder.get(convertView, R.id.iv_header);
        TextView tv_main_title = ViewHolder.get(convertView, R.id.tv_main_title);
        TextView tv_sub_title = ViewHolder.get(convertView, R.id.tv_sub_title);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

        HomeInfo.MainChannel.SubChannel channel = getItem(position);

        // The image loader is given the view itself, so when a row is recycled its image is loaded
        // again for the new channel.
        imageLoader.displayImage(channel.image_url, iv_header, thumbImgOptions);
        tv_main_title.setText(channel.title);
        tv_sub_title.setText(channel.sub_title);
        // created_at is shown exactly as stored, with no date formatting.
        tv_time.setText(channel.created_at);
        return convertView;
    }
}
