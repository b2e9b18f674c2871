/*
 * Binds a list of Message objects to homework rows. Each row shows the sender name and reformatted
 * send time, the message text, a grid of attachments, and, for one message type, a sign hint and a
 * sign action. Long clicks on the text, the grid and the sign area are forwarded to the
 * NoticeAdapterListener given at construction, and so are clicks and long clicks on audio and
 * image items inside the grid. When that listener is null, these events are dropped. Forwarding
 * views carry the row's Message as a tag so the listener can read it back from the view.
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
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.ViewHolder;
import com.obteria.macyandlarry.widget.CustomLinkClickMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import org.json.JSONObject;

public class HomeWorkAdapter extends BaseListAdapter<Message> implements BaseListAdapter.OnInternalClickListener, BaseListAdapter.OnInternalLongClickListener {
    private NoticeAdapterListener noticeListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions thumbImgOptions;
    /**
     * Used during binding to turn a sender id into a display name.
     */
    private FriendDao friendDao;

    public HomeWorkAdapter(Context context, List<Message> list, NoticeAdapterListener noticeListener) {
        super(context, list);
        this.noticeListener = noticeListener;
        imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        friendDao = new FriendDao();
    }

    /**
     * Extracts the text to show. If the stored content is a JSON object with a "content" key, that
     * value is returned: {"content":"Read ch. 3"} gives Read ch. 3. Plain text fails to parse, the
     * exception is swallowed, and the raw text is returned unchanged.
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

    @SuppressLint({"InflateParams", "ResourceAsColor"})
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_home_work, null);
        }
        Message notice = (Message) getItem(position);
        TextView timeTV = ViewHolder.get(convertView, R.id.tv_sendtime);
        TextView tv_text = ViewHolder.get(convertView, R.id.tv_text);
        GridView gv_media = ViewHolder.get(convertView, R.id.gv_media);
        // Reparses the "yyyy-MM-dd HH:mm" creation time and rewrites it in the display pattern
        // used on the row.
        String timestr = StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(notice.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm");
        String senderName = friendDao.findFriendNameById(convertView.getContext(), notice.getSender_id());
        // The name is prepended only when the lookup gives a non-empty string, for example "Ann  "
        // followed by the time; otherwise the time is shown alone.
        if (!senderName.equals("")) {
            timestr = senderName + "  " + timestr;
        }
        timeTV.setText(timestr);
        // The Message is stored under the R.id.gv_media key on each view that forwards long
        // clicks, so the listener can get it from whichever view was pressed.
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

        // Rebuilds or hides the attachment grid on every bind, because recycled rows still hold
        // the previous message's grid state.
        loadContent(notice, gv_media);

        // only messages of type 7 show the sign hint and action
        if (StringUtil.parseInt(notice.getMessage_type()) == 7) {
            ViewHolder.get(convertView, R.id.ll_signed_hint).setVisibility(View.VISIBLE);
            ViewHolder.get(convertView, R.id.ll_signed_hint).setOnLongClickListener(internalLongClickListener);
            ViewHolder.get(convertView, R.id.ll_signed_hint).setTag(R.id.gv_media, notice);
            TextView signed_text = ViewHolder.get(convertView, R.id.tv_signed_action);
            TextView signed_text_hint = ViewHolder.get(convertView, R.id.tv_signed_hint);

            signed_text.setTag(notice);
            // An is_sign of 1 disables the action and shows the signed texts; any other value
            // keeps the action enabled with the unsigned texts.
            if (notice.is_sign == 1) {
                signed_text.setEnabled(false);
                signed_text_hint.setText(R.string.hint_homework_signed);
                signed_text.setText(R.string.action_signed);
            } else {
                signed_text.setEnabled(true);
                signed_text_hint.setText(R.string.hint_homework_unsigned);
                signed_text.setText(R.string.action_unsigned);
            }
        } else {
            ViewHolder.get(convertView, R.id.ll_signed_hint).setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shared by the text, the grid and the sign hint. It returns false, so the long click is not
     * reported as consumed.
     */
    private View.OnLongClickListener internalLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (noticeListener != null) {
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    // Before forwarding, a long-pressed TextView gets the custom link movement
                    // method.
                    tv.setMovementMethod(CustomLinkClickMethod.getInstance());
                }
                noticeListener.multimediaOnLongClick(v);
            }
            return false;
        }
    };

    @SuppressLint("ResourceAsColor")
    private void loadContent(Message message, GridView gv_media) {

        List<AttachDescription> attach_list = message.getAttach_list();
        // A null or empty attachment list hides the grid instead of setting an empty adapter.
        if (attach_list != null && attach_list.size() > 0) {
            gv_media.setVisibility(View.VISIBLE);
            AttachAdapter attachAdapter = new AttachAdapter(mContext, message, attach_list);
            // This adapter receives clicks from the audio button and image view inside each
            // attachment cell, then routes them to OnInternalClick and onInternalLongClick.
            attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);

            attachAdapter.setOnInViewLongClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewLongClickListener(R.id.iv_send_notice_img, this);

            gv_media.setAdapter(attachAdapter);
        } else {// no attachments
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
    public void OnInternalClick(View convertView, View itemView, Integer position, Object data) {
        // Tags the clicked item with its data under the view's own id before forwarding, so the
        // listener can read it with that same id.
        itemView.setTag(itemView.getId(), data);
        switch (itemView.getId()) {
            case R.id.ib_send_notice_audio: {
                if (noticeListener != null) {
                    noticeListener.voiceOnClick(itemView);
                }
                break;
            }

            case R.id.iv_send_notice_img: {
                if (noticeListener != null) {
                    noticeListener.imageOnClick(itemView);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Long clicks on any attachment view go to the same multimedia handler, whatever the view id.
     */
    @Override
    public void onInternalLongClick(View convertView, View itemView, Integer position, Object data) {
        if (noticeListener != null) {
            noticeListener.multimediaOnLongClick(itemView);
        }
    }
}
