/*
 * Reuses ContactsAdapter's list, filtering and holders, but draws rows as friends using the
 * friend_list_row layout. Each bind reads the friend's stored record through FriendDao to show its
 * post as the motto, and loads its avatar through FileCache.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.Init;
import com.ralrelix.cache.FileCache;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class ContactsDetailAdapter extends ContactsAdapter {
    private Context ctx;
    private FriendDao friendDao;

    public ContactsDetailAdapter(Context context, List<ContactItem> listData) {
        super(context, listData);
        ctx = context;
        // One FriendDao is used for every row; each bind performs a lookup with ctx.
        friendDao = new FriendDao();
    }

    @Override
    public View getView(int position, View covertView, ViewGroup parent) {
        ContactItem item = mListData.get(position);
        Object obj = item.getData();
        if (obj instanceof Friend) {
            return getUserView((Friend) obj, item.getLabel(), covertView, parent);
        }
        return null;
    }

    private View getUserView(Friend user, String label, View convertView,
                             ViewGroup parent) {
        UserViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.friend_list_row, parent,
                    false);
            holder = new UserViewHolder();
            holder.idle = (ImageView) convertView.findViewById(R.id.imageViewIdle);
            holder.name = (TextView) convertView.findViewById(R.id.textViewName);
            holder.motto = (TextView) convertView.findViewById(R.id.textViewMotto);
            holder.label = (TextView) convertView.findViewById(R.id.textViewSection);
            holder.info = (RelativeLayout) convertView.findViewById(R.id.info);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        String name = user.getRealName();
        // An empty real name falls back to the registration name.
        if (name.equals("")) {
            name = user.getRegisterName();
        }
        // Both branches display the same text: prefixing with "" leaves the name unchanged.
        if (user.getType().equals(Init.getInstance().getRoleTeacher())) {
            holder.name.setText(name);
        } else {
            holder.name.setText("" + name);
        }
        // The motto and avatar come from the stored record fetched by user id, not from the list
        // item itself.
        Friend f = friendDao.findFriendById(ctx, user.getUserId());
        holder.motto.setText(f.getPost());

        // The avatar URL is the configured interface base URL joined with the stored header path,
        // with f_default_header as the fallback drawable.
        FileCache.getInstance()
                .showPic(convertView.getContext(),
                        holder.idle,
                        Init.getInstance().getJIEKOU_BASE_URL() + f.getHeader_image_url(),
                        R.drawable.f_default_header,
                        null);
        // The label is first hidden, then shown again only when the item carries a non-null label.
        holder.label.setVisibility(View.GONE);
        if (label == null) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setText(label);
            holder.label.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
