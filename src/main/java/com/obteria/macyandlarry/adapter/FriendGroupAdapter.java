/*
 * Shows a list of FriendGroup entries from BaseGroupAdapter's group, using the
 * select_group_list_row layout. Each row loads the group's header image through FileCache and
 * shows the group name, with the member count appended when present.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.Init;
import com.ralrelix.cache.FileCache;
import com.renlavik.eduxin.liaoning.R;

public class FriendGroupAdapter extends BaseGroupAdapter<FriendGroup> {
    private LayoutInflater mInflater;


    public FriendGroupAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // Sets g_default_header as the loading image on the FileCache instance from getInstance,
        // so it applies to any other loads through that instance as well.
        FileCache.getInstance().setLoadingImage(R.drawable.g_default_header);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder orderHolder;
        if (convertView == null) {
            // The row is inflated without a parent; the holder is kept as the tag so recycled rows
            // reuse their looked-up views.
            convertView = mInflater.inflate(R.layout.select_group_list_row, null);
            orderHolder = new ViewHolder();
            orderHolder.headerIV = (ImageView) convertView.findViewById(R.id.imageViewIdle);
            orderHolder.nameTV = (TextView) convertView.findViewById(R.id.textViewName);
            orderHolder.mumberTV = (TextView) convertView.findViewById(R.id.textViewCount);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (ViewHolder) convertView.getTag();
        }
        FriendGroup group = (FriendGroup) getItem(position);

        // The image URL is the interface base URL joined with the group's header image path.
        FileCache.getInstance().showPic(convertView.getContext(), orderHolder.headerIV,
                Init.getInstance().getJIEKOU_BASE_URL() + group.getHeaderImageUrl(), null);

        // The member count, when known, is appended to the name. For example, a group named
        // "Grade 3" with 32 members shows "Grade 3(32)"; groups read from t_group carry no count.
        String count = group.getMembersCount();
        orderHolder.nameTV.setText(group.getGroupName()
                + (count == null || count.length() == 0 ? "" : "(" + count + ")"));

        return convertView;
    }

    @Override
    public void setGroup(Group<FriendGroup> g) {
        // Only delegates to the base class.
        super.setGroup(g);
    }

    static class ViewHolder {
        ImageView headerIV;
        TextView nameTV;
        TextView mumberTV;
    }

}
