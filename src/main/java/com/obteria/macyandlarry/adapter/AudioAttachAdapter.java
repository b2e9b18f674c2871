/*
 * Builds one row for each audio attachment, with a voice button whose width grows with the clip's
 * duration and a label showing that duration. Each row reuses convertView when it is given and
 * inflates the layout only when it is absent.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ViewHolder;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.utils.DensityUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

/**
 * 语音附件适配器
 */
public class AudioAttachAdapter extends BaseListAdapter<AttachDescription> {
    public AudioAttachAdapter(Context context, List<AttachDescription> list) {
        super(context, list);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        AttachDescription itemData = (AttachDescription) getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hw_audio_item_layout, null);
        }
        ImageButton ib_voice = ViewHolder.get(convertView, R.id.iv_voice_anim);
        TextView tv_duration = ViewHolder.get(convertView, R.id.tv_duration);
        String sDuration = itemData.getDuration();
        // The duration string must hold a whole number; Integer.parseInt throws a
        // NumberFormatException otherwise.
        int iDuration = Integer.parseInt(sDuration);
        //动态设置控件宽度
        ib_voice.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, iDuration / 3 + 60), DensityUtil.dip2px(mContext, 30)));
        tv_duration.setText(iDuration + "''");
        return convertView;
    }
}
