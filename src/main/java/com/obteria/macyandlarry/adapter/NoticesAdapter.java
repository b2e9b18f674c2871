/*
 * Binds a list of Message notices into rows showing the sender name, a formatted send time, the
 * text body and a grid of attachments. Sender names come from the local friend table. When no
 * entry is found, a GetFriendTask fetches the profile in the background, stores it and fills in
 * the name. A tag on the name view makes sure only the row still showing that sender is updated.
 * Attachment clicks and long presses arrive through the BaseListAdapter internal listeners and are
 * passed to the NoticeAdapterListener together with their data, which is stored in view tags.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obteria.macyandlarry.adapter.listener.NoticeAdapterListener;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.http.MacyAndLarry;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.CustomLinkClickMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.async.FixedAsyncTask;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import org.json.JSONObject;

public class NoticesAdapter extends BaseListAdapter<Message> implements BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {

    private DisplayImageOptions thumbImgOptions;
    private DisplayImageOptions headerOptions;
    private FriendDao friendDao;
    private NoticeAdapterListener noticeListener;
    private ImageLoader imageLoader;

    public NoticesAdapter(Context context, List<Message> list,
                          NoticeAdapterListener noticeListener) {
        super(context, list);
        this.noticeListener = noticeListener;
        imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        headerOptions = ImgOptionBuilder.getHeaderOptions(R.drawable.f_default_header);
        friendDao = new FriendDao();
    }

    /**
     * Returns the "content" field when the message body is a JSON object that has one, and the raw
     * body otherwise. For example, {"content":"hi"} gives "hi". A body of plain text makes the
     * JSON constructor throw, and the raw text already assigned is returned.
     */
    private String getContent(Message message) {
        String content = "";
        try {
            content = message.getContent();
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("content")) {
                content = jsonObject.getString("content");
            }
        } catch (Exception e) {
        }
        return content;
    }

    @Override
    public @SuppressLint({"InflateParams", "ResourceAsColor"})
    View bindView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notices, null);
        }

        Message notice = (Message) getItem(position);

        TextView timeTV = (TextView) ViewHolder.get(convertView, R.id.tv_sendtime);
        TextView tv_sender_name = (TextView) ViewHolder.get(convertView, R.id.tv_sender_name);
        TextView tv_text = ViewHolder.get(convertView, R.id.tv_text);
        // Type 12 shows a fixed title instead of a person. Clearing the tag stops a GetFriendTask
        // started for this view's earlier sender from writing its name over the title.
        if ("12".equals(String.valueOf(notice.getMessage_type()))) {
            tv_sender_name.setTag(R.id.tv_sender_name, null);
            tv_sender_name.setText(MsgTypeBiz.getJiaXiaoTitle(12));
        } else {
            loadUserInfo(tv_sender_name, notice.getSender_id());
        }

        GridView gv_media = (GridView) ViewHolder.get(convertView, R.id.gv_media);

        String time = notice.getCreated_at(); // 服务器返回的时间
        // Turns the server's "yyyy-MM-dd HH:mm" time into the display pattern with year, month and
        // day characters.
        timeTV.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(time, "yyyy-MM-dd HH:mm"),
                "yyyy年MM月dd日 HH:mm"));

        // The message is stored under the gv_media key on both the grid and the text view, so the
        // long-press listener can recover the notice from the view it receives.
        gv_media.setTag(R.id.gv_media, notice);

        gv_media.setOnLongClickListener(internalLongClickListener);
        String content = getContent(notice);
        if (!TextUtils.isEmpty(content)) {
            tv_text.setVisibility(View.VISIBLE);
            tv_text.setText(content);
        } else {
            tv_text.setVisibility(View.GONE);
        }
        tv_text.setTag(R.id.gv_media, notice);
        tv_text.setOnLongClickListener(internalLongClickListener);
        loadContent(notice, gv_media);
        return convertView;
    }

    /**
     * Shared by every row. It switches a long-pressed TextView to the custom link movement method
     * before telling the listener. Returning true marks the long press as handled even when no
     * listener is set.
     */
    private View.OnLongClickListener internalLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (noticeListener != null) {
                if(v instanceof TextView){
                    TextView tv = (TextView) v;
                    tv.setMovementMethod(CustomLinkClickMethod.getInstance());
                }
                noticeListener.multimediaOnLongClick(v);
            }
            return true;
        }
    };

    private void loadUserInfo(final TextView tv_sender, String sender_id) {
        tv_sender.setText("");
        // The tag records which sender this view is waiting for. GetFriendTask compares against it
        // before writing, because the view may be recycled while the fetch runs.
        tv_sender.setTag(R.id.tv_sender_name, sender_id);
        try {
            Friend senderinfo = friendDao.findFriendById(mContext, sender_id);
            if (senderinfo == null) {
                // A fetch starts for every bind that misses the local table, so a repeated scroll
                // can start several fetches for the same sender until one has stored the friend.
                new GetFriendTask(mContext, tv_sender, sender_id).execute();
            } else {
                if (senderinfo != null && !TextUtils.isEmpty(senderinfo.getRealName())) {
                    tv_sender.setText(senderinfo.getRealName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void loadContent(Message notice, GridView gv_media) {

        List<AttachDescription> attach_list = notice.getAttach_list();
        // The grid is made visible first and hidden again only when there are no attachments,
        // which undoes a GONE state left by a recycled row.
        gv_media.setVisibility(View.VISIBLE);
        if (attach_list != null && attach_list.size() > 0) {
            // a single "1003" attachment takes the full row
            if (attach_list.size() == 1 && "1003".equals(attach_list.get(0).type)) {
                gv_media.setNumColumns(1);
            } else {
                gv_media.setNumColumns(3);
            }
            // The adapter sends taps and long presses on the audio and image views back to this
            // class's OnInternalClick and onInternalLongClick.
            AttachAdapter attachAdapter = new AttachAdapter(mContext, notice, attach_list);
            attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);
            gv_media.setAdapter(attachAdapter);
        } else {
            gv_media.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener audioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (noticeListener != null) {
                noticeListener.voiceOnClick(v);
            }
        }
    };
    private View.OnClickListener imgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (noticeListener != null) {
                noticeListener.imageOnClick(v);
            }
        }
    };

    @Override
    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
        // Stores the attachment under the view's own id, so the listener can read it with
        // getTag(id). Clicks on other view ids store the tag but go nowhere.
        itemView.setTag(itemView.getId(), item);
        switch (itemView.getId()) {
            case R.id.ib_send_notice_audio:
                if (noticeListener != null) {
                    noticeListener.voiceOnClick(itemView);
                }
                break;
            case R.id.iv_send_notice_img:
                if (noticeListener != null) {
                    noticeListener.imageOnClick(itemView);
                }
                break;
        }
    }

    @Override
    public void onInternalLongClick(View convertView, View itemView, Integer position, Object item) {
        if (noticeListener != null) {
            noticeListener.multimediaOnLongClick(itemView);
        }
    }


    class GetFriendTask extends FixedAsyncTask<Void, Void, Friend> {
        private TextView nameTV;
        private String friend_id;
        private Context context;

        GetFriendTask(Context context, TextView nameTV, String friend_id) {
            this.nameTV = nameTV;
            this.friend_id = friend_id;
            this.context = context;
        }

        @Override
        protected Friend doInBackground(Void... params) {

            Friend friend = null;
            try {
                friend = MacyAndLarry.getInstance(context).fetchPersonProfile(
                        ProcessUtil.getUser(context).getRegisterName(),
                        ProcessUtil.getUser(context).getPassword(), DeviceUtil.getId(context), friend_id);
                if (friend != null) {
                    new FriendDao().insert(context, friend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return friend;
        }

        @Override
        protected void onPostExecute(Friend f) {

            // Writes the name only if the view's tag still holds this friend_id. A row that has
            // been rebound to another sender, or to the type 12 title with a null tag, is left
            // unchanged.
            if (f != null && TextUtils.equals(friend_id, (String) nameTV.getTag(R.id.tv_sender_name))) {
                if (!TextUtils.isEmpty(f.getRealName())) {
                    nameTV.setText(f.getRealName());
                }
            }

        }
    }

}
