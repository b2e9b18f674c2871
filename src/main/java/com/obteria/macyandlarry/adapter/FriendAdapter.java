/*
 * Shows a list of Friend entries supplied through BaseGroupAdapter's group. Each row shows the
 * friend's registration name and an avatar that FileCache loads from the interface base URL joined
 * with the header path.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.Init;
import com.ralrelix.cache.FileCache;
import com.renlavik.eduxin.liaoning.R;

/**
 * 好友列表Adapter
 *
 */
public class FriendAdapter extends BaseGroupAdapter<Friend> {
    private LayoutInflater mInflater;

    public FriendAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder orderHolder;
        if (convertView == null) {
            // The row is inflated without a parent; the holder is stored as the tag for reuse.
            convertView = mInflater.inflate(R.layout.item_friend_list, null);
            orderHolder = new ViewHolder();
            orderHolder.headerIV = (ImageView) convertView.findViewById(R.id.header);
            orderHolder.nameTV = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (ViewHolder) convertView.getTag();
        }
        Friend friend = (Friend) getItem(position);
        // The registration name is shown, not the real name.
        orderHolder.nameTV.setText(friend.getRegisterName());

        // No placeholder drawable is passed here.
        FileCache.getInstance().showPic(convertView.getContext(), orderHolder.headerIV,
                Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url(), null);

        return convertView;
    }

    @Override
    public void setGroup(Group<Friend> g) {
        // Only delegates to the base class.
        super.setGroup(g);
    }

    static class ViewHolder {
        ImageView headerIV;
        TextView nameTV;
    }
}
