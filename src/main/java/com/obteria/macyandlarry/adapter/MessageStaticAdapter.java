/*
 * Binds contact entries (Friend) to rows showing a name, mobile number and header image, with
 * message and phone buttons. The current user's id is read once when the adapter is built. Each
 * bind compares that id with the row's user, so the user's own entry has no message or call
 * actions.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class MessageStaticAdapter extends BaseListAdapter<Friend> {
    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;
    private String curUserId;

    public MessageStaticAdapter(Context context, List<Friend> list) {
        super(context, list);
        this.imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        // Taken once at construction, so a later change of user is not seen by an existing
        // adapter.
        curUserId = ProcessUtil.getUser(mContext).getUserId();
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        Friend friend = (Friend) getItem(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_message_static, null);
        }
        TextView textViewName = ViewHolder.get(convertView, R.id.textViewName);
        TextView tv_mobile = ViewHolder.get(convertView, R.id.tv_mobile);
        ImageView imageViewIdle = ViewHolder.get(convertView, R.id.imageViewIdle);
        ImageView iv_send_msg = ViewHolder.get(convertView, R.id.iv_send_msg);
        ImageView iv_phone = ViewHolder.get(convertView, R.id.iv_phone);
        // no message or call actions on the current user's own entry
        if (curUserId.equals(friend.getUserId())) {
            iv_send_msg.setVisibility(View.GONE);
            iv_phone.setVisibility(View.GONE);
        } else {
            iv_send_msg.setVisibility(View.VISIBLE);
            iv_phone.setVisibility(View.VISIBLE);
        }
        // An empty real name falls back to the registration name.
        String name = friend.getRealName();
        if (name.equals("")) {
            name = friend.getRegisterName();
        }
        tv_mobile.setText(friend.getMobile());
        textViewName.setText(name);
        // The header image URL is the configured base URL followed by the friend's header path,
        // loaded with the default-header options.
        imageLoader.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url(), imageViewIdle, headerOptions);
        return convertView;
    }
}
