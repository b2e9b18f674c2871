/*
 * Lists a message's attachments, with one row layout for each of three kinds: picture, audio and
 * other file. getItemViewType turns each item's type code into a view type, and bindView inflates
 * the matching layout and fills it in. Paths beginning with "/cache" are made into server URLs by
 * putting the base URL in front. Pictures stored elsewhere are read as local files. Which
 * constructor is used decides the optional state: the second keeps a ScrollView, so add can scroll
 * to the newest item. The third keeps a Message, which is tagged onto the picture and audio views.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class AttachAdapter extends BaseListAdapter<AttachDescription> {


    private ImageLoader imageLoader;

    private DisplayImageOptions thumbImgOptions;
    /**
     * Set only by the third constructor; when set, it is stored on the picture and audio views
     * under the R.id.gv_media tag key.
     */
    private Message notice;
    /**
     * Set only by the second constructor; when it is null, add does not scroll.
     */
    private ScrollView scrollView;

    public final int TYPE_PICTURE = 0;

    public final int TYPE_AUDIO = 1;

    public final int TYPE_OTHER = 2;

    /**
     * Must match the number of distinct values getItemViewType returns, because the list recycles
     * rows by view type.
     */
    public int TYPE_COUNT = 3;



    public AttachAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
        this.imageLoader = ImageLoader.getInstance();
        this.thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    public AttachAdapter(Context context, List<AttachDescription> list, ScrollView scrollView) {
        super(context, list);
        this.imageLoader = ImageLoader.getInstance();
        this.thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        this.scrollView = scrollView;
    }

    public AttachAdapter(Context context,Message notice, List<AttachDescription> list) {
        super(context, list);
        this.imageLoader = ImageLoader.getInstance();
        this.thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        this.notice = notice;
    }

    @Override
    public void add(AttachDescription e) {
        super.add(e);

        if(scrollView != null) {
            // Posting the scroll lets it run after the list has laid out the new row, so the
            // scroll reaches the true bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        AttachDescription des = (AttachDescription) getItem(position);
        // The codes map as "1001" to picture, "1002" to audio and "1003" to other; equals is
        // called on the literal, so a null type falls through to the base class.
        if ("1001".equals(des.type)) {
            return TYPE_PICTURE;
        } else if ("1002".equals(des.type)) {
            return TYPE_AUDIO;
        }else if ("1003".equals(des.type)) {
            return TYPE_OTHER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        int itemViewType = getItemViewType(position);
        AttachDescription des = (AttachDescription) getItem(position);

        if (convertView == null) {
            switch (itemViewType) {
                case TYPE_PICTURE:
                    // Each view type has its own layout, so a recycled convertView always belongs
                    // to the same type as the current position.
                    convertView = mInflater.inflate(R.layout.item_notice_attach_img, null);
                    break;
                case TYPE_AUDIO:
                    convertView = mInflater.inflate(R.layout.item_notice_attach_audio, null);
                    break;
                case TYPE_OTHER:
                    convertView = mInflater.inflate(R.layout.item_notice_attach_other, null);
                    break;
            }
        }
        if (TYPE_AUDIO == itemViewType) {
            String audioPath = des.source_url;
            if (!TextUtils.isEmpty(audioPath)) {
                if (audioPath.startsWith("/cache")) {
                    audioPath = Init.getInstance().getJIEKOU_BASE_URL() + audioPath;
                }
                TextView tv_voice_time = (TextView) convertView.findViewById(R.id.tv_voice_time);
                // Shows the duration with two quote marks after it, so a duration of 15 appears as
                // 15''.
                tv_voice_time.setText(des.duration + "''");
                ImageButton ib_send_notice_audio = (ImageButton) convertView.findViewById(R.id.ib_send_notice_audio);
                if (this.notice != null) {
                    ib_send_notice_audio.setTag(R.id.gv_media, this.notice);
                }
            }
        } else if (itemViewType == TYPE_PICTURE) {
            ImageView iv_send_notice_img = (ImageView) convertView.findViewById(R.id.iv_send_notice_img);
            if (this.notice != null) {
                iv_send_notice_img.setTag(R.id.gv_media, this.notice);
            }
            String imagePath = des.getThumbImgUrl();
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath.startsWith("/cache")) {
                    imagePath = Init.getInstance().getJIEKOU_BASE_URL() + imagePath;
                } else {
                    imagePath = "file://" + imagePath;
                }
                imageLoader.displayImage(imagePath, iv_send_notice_img, thumbImgOptions);
            }
        }
        return convertView;
    }
}
