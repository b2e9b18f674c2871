/*
 * Renders Message items as rows with a subject, a picture and a date. The row's widgets are found
 * once when the row is inflated, kept in the static ViewHolder and stored as the row's tag, so
 * recycled rows skip the lookups. What a row shows depends on message_type. For type 5 the
 * detail's title is shown and its image URL is loaded through the shared ImageLoader with
 * thumbnail options. For type 11 a format icon from UIHelper.getLogo is shown, and the sender is
 * looked up in FriendDao to label the recommender.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

public class TypetemAdapter extends BaseListAdapter<Message> {

    private Context pcontext;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private FriendDao friendDao;
    private DisplayImageOptions thumbImgOptions;


    public TypetemAdapter(Context context, List mgslist) {
        super(context, mgslist);
        pcontext = context;
        friendDao = new FriendDao();
        imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        ViewHolder orderHolder;
        if (convertView == null) {
            // The inflater is obtained only when a fresh row has to be built; recycled rows reuse
            // their cached holder.
            mInflater = (LayoutInflater) pcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.type_recommand_item_list, null);
            orderHolder = new ViewHolder();
            orderHolder.subject = (TextView) convertView.findViewById(R.id.subject);
            orderHolder.picture = (ImageView) convertView.findViewById(R.id.picture);
            orderHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(orderHolder);
        } else {
            orderHolder = (ViewHolder) convertView.getTag();
        }
        Message notice = (Message) getItem(position);
        // created_at is parsed with the pattern "yyyy-MM-dd HH:mm" and reformatted as
        // "yyyy年MM月dd日", so only the year, month and day are shown.
        orderHolder.time.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(notice.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日"));
        int subject_type = notice.getMessage_type();
        Message.Detail detail = notice.getDetail();
        // The URL is read for every message type but used only in the type 5 branch.
        String picUrl = notice.getDetail().getImage_url();
        // 5: network picture, 11: recommendation
        if (5 == subject_type) {
            orderHolder.subject.setText(detail.getTitle());
            orderHolder.picture.setTag(picUrl);
            imageLoader.displayImage(picUrl, orderHolder.picture, thumbImgOptions);


        } else if (11 == subject_type) {

            // The icon resource is chosen from the detail's format rather than loaded from a URL.
            int icon = UIHelper.getLogo(detail.getFormat());
            orderHolder.picture.setImageResource(icon);
            // FriendDao is queried each time a type 11 row is bound. When no friend matches the
            // sender id, the subject text is left as it was.
            Friend friend = friendDao.findFriendById(pcontext, notice.getSender_id());
            if (friend != null)
                orderHolder.subject.setText("推荐人:" + friend.getRealName());


        }
        return convertView;
    }
    /**
     * Holds the widgets of one row. It is attached as the row's tag so the widgets are looked up
     * only once per inflated row.
     */
    static class ViewHolder {
        public LinearLayout relativeLayout;
        public TextView subject;
        public TextView time;
        public ImageView picture;
    }
}
