/*
 * Shows each Message in a Group<Message> as a row with its detail's title and a thumbnail loaded
 * from the detail's image URL. Data reaches the adapter only through setGroup, which replaces the
 * inherited group field. getView then reads from whichever group was set last, by position. As in
 * the other list adapters, row widgets are cached in a ViewHolder stored as the row's tag.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavik.eduxin.liaoning.R;

public class XiTongTuiJianItemAdapter extends BaseGroupAdapter<Message> {
    private Context pcontext;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private FriendDao friendDao;
    private DisplayImageOptions thumbImgOptions;


    public XiTongTuiJianItemAdapter(Context context) {
        super(context);
        pcontext = context;
        friendDao = new FriendDao();
        imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder orderHolder;
        if (convertView == null) {
            // The inflater is fetched only when no recycled row is available to reuse.
            mInflater = (LayoutInflater) pcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.act_xitongtuijian_item_list, null);
            orderHolder = new ViewHolder();
            orderHolder.subject = (TextView) convertView.findViewById(R.id.subject);
            orderHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (ViewHolder) convertView.getTag();
        }
        // The position must be within the group currently set, since the item is read straight
        // from it.
        Message notice = group.get(position);
        Message.Detail detail = notice.getDetail();
        String picUrl = detail.getImage_url();
        // The URL is set as the ImageView's tag on every bind, so a recycled row's picture carries
        // the URL of its current message.
        orderHolder.picture.setTag(picUrl);
        imageLoader.displayImage(picUrl, orderHolder.picture, thumbImgOptions);
        orderHolder.subject.setText(detail.getTitle());
        return convertView;
    }

    /**
     * Only the reference is swapped; no change notification is sent from here.
     */
    @Override
    public void setGroup(Group<Message> g) {
        group = g;
    }

    /**
     * Holds the subject and picture widgets of one row and is stored as the row's tag.
     */
    static class ViewHolder {
        public LinearLayout relativeLayout;
        public TextView subject;
        public ImageView picture;
    }

}
