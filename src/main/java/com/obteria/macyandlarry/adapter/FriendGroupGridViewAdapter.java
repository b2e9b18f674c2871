/*
 * Feeds a grid of group members where each cell shows either a member's avatar and name, or an
 * operation button. getView builds each cell from a recycled layout whose ViewHolder caches its
 * four child views. The item's user id picks the cell kind: "add" and "del" draw the plus or minus
 * button instead of a member. The showJianHao flag, set through setShowJianHao, turns on the
 * jianhao image over member cells. getView reads the flag on every bind, so the grid has to be
 * redrawn after the flag changes.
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
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

/**
 * 复用，删除，加号
 */
public class FriendGroupGridViewAdapter extends BaseGroupAdapter<Friend> {
    private LayoutInflater mInflater;

    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions headerOptions;

    /**
     * When true, member cells other than position 0 show the jianhao image.
     */
    private boolean showJianHao;

    public FriendGroupGridViewAdapter(Context ctx) {
        super(ctx);
        mInflater = LayoutInflater.from(ctx);
        context = ctx;
        imageLoader = ImageLoader.getInstance();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the cell at position 0 be recycled apart from the rest; this must
        // stay in step with getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 gets type 0 and every other position gets type 1, so a grid of five cells
        // yields types 0,1,1,1,1.
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = getCount();

        ViewHolder orderHolder;
        // A new cell is inflated and its children are looked up once; a recycled cell brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friendgroup_gridview, null);
            orderHolder = new ViewHolder();
            orderHolder.headerIV = (ImageView) convertView.findViewById(R.id.header);
            orderHolder.oper = (ImageView) convertView.findViewById(R.id.oper);
            orderHolder.jianhaoIV = (ImageView) convertView.findViewById(R.id.jianhao);
            orderHolder.nameTV = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (ViewHolder) convertView.getTag();
        }

        Friend friend = (Friend) getItem(position);
        // Sentinel user ids mark operation cells, which hide the avatar, name and badge and show
        // only the oper button with the add or minus drawable.
        if ("add".equals(friend.getUserId())) {
            orderHolder.headerIV.setVisibility(View.GONE);
            orderHolder.oper.setVisibility(View.VISIBLE);
            orderHolder.oper.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.roominfo_add_btn));
            orderHolder.nameTV.setVisibility(View.GONE);
            orderHolder.jianhaoIV.setVisibility(View.GONE);
        } else if ("del".equals(friend.getUserId())) {
            orderHolder.headerIV.setVisibility(View.GONE);
            orderHolder.oper.setVisibility(View.VISIBLE);
            orderHolder.oper.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.roominfo_minus_btn));
            orderHolder.nameTV.setVisibility(View.GONE);
            orderHolder.jianhaoIV.setVisibility(View.GONE);
        } else {
            // Every visibility is set again here because a recycled view may come from an
            // operation cell that hid these children.
            orderHolder.oper.setVisibility(View.GONE);
            orderHolder.nameTV.setVisibility(View.VISIBLE);
            orderHolder.headerIV.setVisibility(View.VISIBLE);

            if (isShowJianHao()) {
                // Even in badge mode, the cell at position 0 never shows the jianhao image.
                if (position == 0)
                    orderHolder.jianhaoIV.setVisibility(View.GONE);
                else
                    orderHolder.jianhaoIV.setVisibility(View.VISIBLE);
            } else
                orderHolder.jianhaoIV.setVisibility(View.GONE);

            if (friend.getType().equals(Init.getInstance().getRoleTeacher())) {
                orderHolder.nameTV.setText(friend.getRealName());
            } else {
                orderHolder.nameTV.setText(friend.getRealName());
            }
            // The avatar URL is the configured base URL with the friend's relative image path
            // appended, and headerOptions is built from the f_default_header drawable.
            imageLoader.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + friend.getHeader_image_url(), orderHolder.headerIV, headerOptions);

        }
        return convertView;
    }

    @Override
    public void setGroup(Group<Friend> group) {
        super.setGroup(group);
    }

    /**
     * Caches the child views of one cell and is stored in that cell's tag.
     */
    static class ViewHolder {

        ImageView headerIV;
        ImageView oper;
        ImageView jianhaoIV;
        TextView nameTV;

    }

    public boolean isShowJianHao() {
        return showJianHao;
    }

    public void setShowJianHao(boolean showJianHao) {
        this.showJianHao = showJianHao;
    }
}
