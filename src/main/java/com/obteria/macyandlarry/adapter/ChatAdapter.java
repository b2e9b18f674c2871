/*
 * Binds chat messages to list rows, choosing a left layout for received messages and a right
 * layout for sent ones, then filling sender, time, send state and the body for text, image, voice
 * and combined image/text/voice messages. Each row's views carry their Message as a tag, and a
 * shared set of click and long-click listeners reads that tag and forwards it to the
 * ButtonOnClickHandler given at construction. Sender names and headers come from the local
 * FriendDao, then a group cached in preferences, and otherwise from an asynchronous profile
 * request that writes the name into the row when it returns. Text messages may instead show a
 * linked title, a forwarded-message summary or a course card, each with its own click target.
 */
package com.obteria.macyandlarry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.activity.ForwardMsgDetail;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.activity.course.CourseDetailWebActivity;
import com.obteria.macyandlarry.activity.course.ReqCourseUtils;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.Message.Detail;
import com.obteria.macyandlarry.entity.ReCourseItem;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.CustomLinkClickMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrivel.common.adapter.BaseListAdapter;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies only the row binding and the shared listeners; the item list, inflater and mContext are
 * inherited from BaseListAdapter.
 */
public class ChatAdapter extends BaseListAdapter<Message> {
    private Context pcontext;
    private ImageLoader imageLoader;
    private DisplayImageOptions thumbImgOptions;
    private DisplayImageOptions headerOptions;
    private FriendDao friendDao;
    /**
     * May be null; every listener below checks it and does nothing but consume the event when no
     * handler was given.
     */
    private ButtonOnClickHandler mClickListener = null;

    /**
     * Image options are built once here and reused for every row, so thumbnails and headers share
     * one configuration across the list.
     */
    public ChatAdapter(Context context, List<Message> msgList,
                       ButtonOnClickHandler mOnClickListener_, FriendDao friendDao_) {
        super(context, msgList);
        this.pcontext = context;
        this.friendDao = friendDao_;
        this.mClickListener = mOnClickListener_;
        this.imageLoader = ImageLoader.getInstance();
        thumbImgOptions = ImgOptionBuilder.getThumbImgOptions();
        headerOptions = ImgOptionBuilder
                .getHeaderOptions(R.drawable.f_default_header);
    }

    /**
     * Holds the looked-up child views of one row so the binding code and the async name callback
     * can reach them without repeated findViewById calls.
     */
    static class ViewHolder {
        TextView chatTV;
        TextView voiceTimeTV;
        TextView timeTV;
        TextView chatTVTip;
        TextView tv_username_tip;
        ImageView unreadIV;
        ImageButton voiceBtn;
        ImageView mediaIV;
        TextView descTV;
        ImageView headerIV;
        ImageView picIV;
        ImageView tuijianPicUrlIV;
        RelativeLayout tv_chatcontentRL;
        ImageView sendFailStateIV;
        ProgressBar progress;
        LinearLayout voiceLayout;
        LinearLayout mediaLayout;
        Button button;
    }

    /**
     * Builds a complete row for the message at position: inflate by direction, look up children,
     * attach listeners, fill sender and send state, then show exactly one body section chosen by
     * message_type. A new row is inflated on every call rather than reusing convertView, so no
     * state from an earlier message can leak into this one.
     */
    @Override
    public View bindView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder orderHolder;
        try {
            final Message msg = (Message) getItem(position);

            // 判断是否是收到的信息（0——不是,1——是）
            boolean isComeMsg = 1 == msg.is_come;
            // is_come 1 picks the left (received) layout; any other value, including 0, picks the
            // right (sent) layout.
            if (isComeMsg) {
                convertView = mInflater.inflate(R.layout.item_chat_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.item_chat_right, null);
            }
            orderHolder = new ViewHolder();
            orderHolder.headerIV = (ImageView) convertView
                    .findViewById(R.id.iv_userhead);
            orderHolder.unreadIV = (ImageView) convertView.findViewById(R.id.unread);
            orderHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            orderHolder.sendFailStateIV = (ImageView) convertView.findViewById(R.id.send_fail);
            orderHolder.tv_username_tip = (TextView) convertView.findViewById(R.id.tv_username_tip);
            orderHolder.tv_chatcontentRL = (RelativeLayout) convertView
                    .findViewById(R.id.tv_chatcontentRL);
            orderHolder.chatTVTip = (TextView) convertView.findViewById(R.id.tv_chatcontent_tip);
            orderHolder.tuijianPicUrlIV = (ImageView) convertView
                    .findViewById(R.id.tuijian_pic_url);
            orderHolder.chatTV = (TextView) convertView
                    .findViewById(R.id.tv_chatcontent);
            orderHolder.timeTV = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);
            orderHolder.voiceBtn = (ImageButton) convertView
                    .findViewById(R.id.btn_vedio);
            orderHolder.picIV = (ImageView) convertView.findViewById(R.id.iv_pic);
            orderHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
            //商品广播拓展
            orderHolder.mediaLayout = (LinearLayout) convertView.findViewById(R.id.media_layout);
            orderHolder.mediaIV = (ImageView) convertView.findViewById(R.id.image);
            orderHolder.descTV = (TextView) convertView.findViewById(R.id.desc);
            orderHolder.button = (Button) convertView.findViewById(R.id.vioce);

            orderHolder.voiceTimeTV = (TextView) convertView
                    .findViewById(R.id.voice_time);
            // The holder is stored on the row as its tag alongside the per-view Message tags set
            // below.
            convertView.setTag(orderHolder);

            // These listeners are shared fields; they learn which message was tapped only from the
            // tag of the clicked view, so each view that has a listener needs a Message tag for
            // its handler call to receive a message.
            orderHolder.headerIV.setOnClickListener(headClickBtn);
            orderHolder.picIV.setOnClickListener(imageClickBtn);
            orderHolder.voiceBtn.setOnClickListener(voiceClickBtn);
            orderHolder.mediaIV.setOnClickListener(goodsImageClickBtn);
            orderHolder.button.setOnClickListener(goodsVoiceClickBtn);
            // Set early so a long press on the text container works for every message type, not
            // only text.
            orderHolder.tv_chatcontentRL.setTag(msg);
            orderHolder.tv_chatcontentRL
                    .setOnLongClickListener(textOnLongClickBtn);
            orderHolder.chatTV
                    .setOnLongClickListener(textOnLongClickBtn);
            orderHolder.picIV
                    .setOnLongClickListener(imageOnLongClickBtn);
            orderHolder.voiceBtn
                    .setOnLongClickListener(voiceOnLongClickBtn);
            orderHolder.mediaLayout
                    .setOnLongClickListener(multimediaOnLongClickBtn);

            // 设置消息创建时间
            orderHolder.timeTV.setText(StringUtil.getDateStrFromDate(StringUtil.getDateFromStr(msg.getCreated_at(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
            // 收到的消息
            if (isComeMsg) {
                // A failure while resolving the sender is caught here so the body below still
                // binds; the row then keeps whatever header and name were set before the
                // exception.
                try {
                    // getNotNullStr lets a null sender_id reach the comparison instead of
                    // throwing.
                    if (StringUtil.getNotNullStr(msg.sender_id).equals(
                            "-1"))// 根据发送者的id判断是否是系统发送的信息
                    {
                        orderHolder.headerIV.setVisibility(View.GONE);
                        orderHolder.timeTV.setVisibility(View.GONE);
                        orderHolder.chatTV.setVisibility(View.VISIBLE);
                        orderHolder.tv_username_tip
                                .setText(pcontext
                                        .getString(R.string.xitongxiaoxitip));

                    } else// 其他用户发送的信息
                    {
                        orderHolder.headerIV.setVisibility(View.VISIBLE);
                        orderHolder.tv_username_tip.setVisibility(View.VISIBLE);
                        orderHolder.chatTV.setVisibility(View.VISIBLE);
                        orderHolder.timeTV.setVisibility(View.VISIBLE);

                        String username = "";
                        String header = null;
                        // headClickBtn reads this tag; only incoming rows from other users set it.
                        orderHolder.headerIV.setTag(msg);
                        // The local friend table is checked first; a hit supplies both header and
                        // name synchronously.
                        Friend senderinfo = friendDao.findFriendById(pcontext, msg.sender_id);
                        //如果数据库中没有发送者信息，需要向服务器请求信息
                        if (senderinfo == null) {
                            // The callback captures this row's holder, so when the profile arrives
                            // later it writes the name into this row's label, replacing the empty
                            // name set below.
                            Response.Listener<Friend> friendListener = new Response.Listener<Friend>() {
                                @Override
                                public void onResponse(Friend response) {
                                    String friendName;

                                    if (response.getType().equals(Init.getInstance().getRoleTeacher())) {
                                        friendName = response.getRealName();
                                    } else {
                                        friendName = response.getRealName();
                                    }

                                    orderHolder.tv_username_tip.setText(friendName);
                                }
                            };

                            // Started only when the friend is not stored locally; the null
                            // arguments leave error handling to UserApi.
                            UserApi.getOtherProfie(pcontext, msg.sender_id, friendListener, null, null);
                        }

                        if (senderinfo != null) {
                            header = senderinfo.getHeader_image_url();
                            username = senderinfo.getRealName();
                        }

                        if (header == null) {

                            // Fallback when the local friend has no header: scan the group cached
                            // under group_id. The last matching friend wins.
                            FriendGroup cur_firend_group = (FriendGroup) PreferencesUtils.getObject(pcontext, msg.group_id);
                            if (cur_firend_group != null) for (Friend friend : cur_firend_group.getFriends()) {
                                if (friend.getUserId().equals(msg.sender_id)) {
                                    header = friend.getHeader_image_url();
                                }
                            }
                        }

                        // Header paths are relative, so they are appended to the API base URL; an
                        // empty or null header leaves the default header drawable from
                        // headerOptions.
                        if (!TextUtils.isEmpty(header)) {
                            imageLoader.displayImage(new StringBuilder().append(Init.getInstance().getJIEKOU_BASE_URL()).append(header).toString(), orderHolder.headerIV, headerOptions);
                        }

                        orderHolder.tv_username_tip
                                .setVisibility(View.VISIBLE);

                        if (senderinfo != null && senderinfo.getType().equals(Init.getInstance().getRoleTeacher())) {
                            username = senderinfo.getRealName();
                        } else if (senderinfo != null) {
                            username = senderinfo.getRealName();
                        }
                        // Stays an empty string when the friend is unknown locally, until the
                        // profile callback above fills it in.
                        orderHolder.tv_username_tip.setText(username);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // 发出去的消息
            else {
                // 显示自己的头像

                orderHolder.tv_username_tip.setVisibility(View.GONE);

                // Sent rows always show the current user's own header, taken from ProcessUtil
                // rather than the friend table.
                User info = ProcessUtil.getUser(pcontext);
                if (info != null && !TextUtils.isEmpty(info.getHeader_image_url()))
                    imageLoader.displayImage(Init.getInstance().getJIEKOU_BASE_URL() + info.getHeader_image_url(), orderHolder.headerIV,headerOptions);


                // String.valueOf makes the comparison work the same whether send_state is numeric
                // or text: 0 shows the spinner, 2 shows the failure icon, and 1 or any other value
                // hides both.
                if ("0".equals(String.valueOf(msg.send_state))) {
                    // findViewById returns null when the inflated layout lacks a view, so these
                    // checks keep such a layout from throwing here.
                    if (orderHolder.progress != null) // 正在发送
                        orderHolder.progress.setVisibility(View.VISIBLE);
                    if (orderHolder.sendFailStateIV != null)
                        orderHolder.sendFailStateIV.setVisibility(View.GONE);
                } else if ("1".equals(String.valueOf(msg.send_state))) {
                    if (orderHolder.progress != null) // 已经发送成功
                        orderHolder.progress.setVisibility(View.GONE);
                    if (orderHolder.sendFailStateIV != null)
                        orderHolder.sendFailStateIV.setVisibility(View.GONE);

                } else if ("2".equals(String.valueOf(msg.send_state))) {
                    if (orderHolder.progress != null) // 发送失败
                        orderHolder.progress.setVisibility(View.GONE);

                    if (orderHolder.sendFailStateIV != null)
                        orderHolder.sendFailStateIV.setVisibility(View.VISIBLE);
                } else {
                    if (orderHolder.progress != null) // 待发送
                        orderHolder.progress.setVisibility(View.GONE);
                    if (orderHolder.sendFailStateIV != null)
                        orderHolder.sendFailStateIV.setVisibility(View.GONE);
                }

            }

            //隐藏转发类型的显示内容
            orderHolder.chatTVTip.setVisibility(View.GONE);
            // All three forwarded-content views start hidden; only the text branch turns any of
            // them back on, so other message types never show a stale tip or recommendation image.
            orderHolder.tuijianPicUrlIV.setVisibility(View.GONE);
            orderHolder.tv_chatcontentRL.setVisibility(View.GONE);

            // 消息类型为1文字类型
            if (1 == msg.message_type) {
                // The text branch shows the text container and hides the image, voice and combined
                // sections so only one body is visible.
                orderHolder.tv_chatcontentRL.setVisibility(View.VISIBLE);
                orderHolder.chatTV.setVisibility(View.VISIBLE);
                orderHolder.picIV.setVisibility(View.GONE);
                orderHolder.voiceLayout.setVisibility(View.GONE);
                orderHolder.mediaLayout.setVisibility(View.GONE);

                // Default shown text; the detail and course handling below may replace it.
                String text = msg.content;

                try {
                    // If parsing fails or the detail list is empty, get(0) throws and the empty
                    // catch leaves text as msg.content with default styling and no click listener.
                    List<Message.Detail> details = msg.parseDetailList();
                    Detail detail = details.get(0);

                    // A detail with a non-empty title is shown as a blue link whose tap opens the
                    // web view through showWeb, with the tip line and recommendation image
                    // visible.
                    if (detail != null && !StringUtil
                            .getNotNullStr(detail.getTitle())
                            .equals("")) {
                        // 设置文字颜色
                        orderHolder.chatTV.setTextColor(Color.BLUE);

                        // 设置标题
                        text = detail.getTitle();
                        convertView.getContext();
                        orderHolder.chatTV
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        showWeb(msg);
                                    }
                                });

                        // The recommendation image is loaded only when the detail has an image
                        // URL; otherwise the view stays visible but blank.
                        orderHolder.chatTVTip.setVisibility(View.VISIBLE);
                        orderHolder.tuijianPicUrlIV.setVisibility(View.VISIBLE);
                        // 显示推荐图片
                        if (!TextUtils.isEmpty(detail.getImage_url())) {
                            imageLoader.displayImage(detail.getImage_url(),
                                    orderHolder.tuijianPicUrlIV,
                                    thumbImgOptions);
                        }

                    } else if (!StringUtil
                            .getNotNullStr(detail.getSubject()).equals("")) {
                        // A detail with a subject but no title becomes a one-line forwarding
                        // summary built from the subject, and a tap opens ForwardMsgDetail
                        // instead.
                        text = "给您转发一条" + detail.getSubject();
                        // 设置文字颜色
                        orderHolder.chatTV.setTextColor(Color.BLUE);
                        orderHolder.chatTV
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The whole Message is passed as a serializable extra
                                        // under forward_msg, so the detail screen receives the
                                        // message itself rather than an id.
                                        Intent intent = new Intent(pcontext,
                                                ForwardMsgDetail.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("forward_msg",
                                                msg);
                                        intent.putExtras(bundle);
                                        pcontext.startActivity(intent);
                                    }
                                });
                        orderHolder.chatTVTip.setVisibility(View.GONE);
                        orderHolder.tuijianPicUrlIV.setVisibility(View.GONE);

                    } else {
                        // Neither a title nor a subject: the plain content is shown with the
                        // forwarded-content views hidden.
                        text = msg.content;
                        orderHolder.chatTVTip.setVisibility(View.GONE);
                        orderHolder.tuijianPicUrlIV.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

                // Checked after the detail handling, so for a course forward it overrides the
                // text, the click target and the tip visibility set above.
                if (msg.isBXKForwardMessage()) {
                    orderHolder.chatTV.setTextColor(mContext.getResources().getColor(R.color.gray_primary2));
                    // The course data is parsed from text, which at this point may already be a
                    // detail title rather than the raw content.
                    final ReCourseItem reqData = ReqCourseUtils
                            .parseCourseData(text);
                    orderHolder.chatTV.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent reqintent = new Intent(mContext,
                                    CourseDetailWebActivity.class);
                            // The click passes the raw msg.content, not the parsed course data, to
                            // the course page.
                            reqintent.putExtra("content", msg.content);
                            mContext.startActivity(reqintent);
                        }
                    });

                    orderHolder.chatTVTip.setVisibility(View.VISIBLE);
                    orderHolder.tuijianPicUrlIV.setVisibility(View.VISIBLE);

                    orderHolder.chatTVTip.setText(reqData
                            .getTitle());

                    // The chat line shows the course's title tip while the tip view above it shows
                    // the course title.
                    text = reqData.getTitletip();
                    if (!TextUtils.isEmpty(reqData.getLogo()))
                        imageLoader.displayImage(
                                reqData.getLogo(),
                                orderHolder.tuijianPicUrlIV,
                                thumbImgOptions);
                }

                // The final text is applied once after all branches; the Message tag lets the
                // long-press handler know which message was pressed.
                orderHolder.chatTV.setText(text);
                orderHolder.chatTV.setTag(msg);
            } else if (2 == msg.message_type) { // 消息类型为2图片
                orderHolder.chatTV.setVisibility(View.GONE);
                orderHolder.voiceLayout.setVisibility(View.GONE);
                orderHolder.mediaLayout.setVisibility(View.GONE);
                orderHolder.picIV.setVisibility(View.VISIBLE);

                // Image messages show only the thumbnail; the full image is left to the handler's
                // imageOnClick.
                showImage(msg, orderHolder.picIV);

                orderHolder.picIV.setTag(msg);
            } else if (3 == msg.message_type) { // 消息类型为3语音
                orderHolder.chatTV.setVisibility(View.GONE);
                orderHolder.picIV.setVisibility(View.GONE);
                orderHolder.mediaLayout.setVisibility(View.GONE);
                orderHolder.voiceLayout.setVisibility(View.VISIBLE);
                // audio_length is shown as given, with no formatting here.
                orderHolder.voiceTimeTV.setText(msg.audio_length);
                // 音频的未读标记

                if (isComeMsg) {
                    // For received voice messages send_state 0 shows the unread dot; sent rows
                    // skip this so their unread view is never touched.
                    if ("0".equals(String.valueOf(msg.send_state)))
                        orderHolder.unreadIV.setVisibility(View.VISIBLE);
                    else
                        orderHolder.unreadIV.setVisibility(View.GONE);
                }
                // Both the button and its layout carry the message so voiceClickBtn and
                // voiceOnLongClickBtn can forward it.
                orderHolder.voiceBtn.setTag(msg);
                orderHolder.voiceLayout.setTag(msg);

            } else if (4 == msg.message_type) { // 消息类型为4图片+文字+语音
                orderHolder.chatTV.setVisibility(View.GONE);
                orderHolder.picIV.setVisibility(View.GONE);
                orderHolder.voiceLayout.setVisibility(View.GONE);
                orderHolder.mediaLayout.setVisibility(View.VISIBLE);

                // The combined type reuses the thumbnail logic but draws into the media image
                // instead of the picture view.
                showImage(msg, orderHolder.mediaIV);
                // The description and the voice button appear only when content or audio_path is
                // non-empty, so a combined message can be image only.
                if (!TextUtils.isEmpty(msg.content)) {
                    orderHolder.descTV.setVisibility(View.VISIBLE);
                    orderHolder.descTV.setText(msg.content);
                } else
                    orderHolder.descTV.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(msg.audio_path)) {
                    orderHolder.button.setVisibility(View.VISIBLE);
                    orderHolder.button.setText(msg.audio_length);
                    orderHolder.button.setTag(msg);
                } else
                    orderHolder.button.setVisibility(View.GONE);
                // The media layout tag feeds the multimedia long press, and the image tag feeds
                // the multimedia image click.
                orderHolder.mediaIV.setTag(msg);
                orderHolder.mediaLayout.setTag(msg);

            }

        } catch (Exception e) {
            // Any failure during binding is logged and the row is returned as far as it was
            // filled; if the failure came before inflation, the view passed in is returned
            // instead.
            e.printStackTrace();
            return convertView;
        }

        return convertView;
    }

    /**
     * 获取百姓课JSON内容中指定字段的值，解析失败时返回原内容
     */
    private String getBXKTitle(String content, String tap) {
        // ret starts as the input, so both invalid JSON and a missing key fall back to the
        // original content, since getString throws JSONException when the key is absent.
        String ret = content;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // For example, content {"title":"A"} with tap "title" returns A, while content hello
            // returns hello unchanged.
            ret = jsonObject.getString(tap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Opens the first detail of the message as a web item: the clone is marked as type 5 and given
     * that detail before being passed to UIHelper.showWeb.
     */
    private void showWeb(Message msg) {
        try {
            List<Detail> details = msg.parseDetailList();
            Detail detail = null;
            try {
                // An empty or null detail list leaves detail null, and then nothing is opened.
                if (BeanUtils.noEmptyList(details))
                    detail = details.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (detail != null) {
                // Any exception from cloning or from UIHelper is caught by the outer handler, so a
                // failed open only logs.
                Message forward_msg = (Message) msg.clone();
                forward_msg.message_type = 5;
                forward_msg.setDetail(detail);
                UIHelper.showWeb(mContext, forward_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A thumbnail path starting with /cache is treated as server-relative and joined to the API
     * base URL; any other path is treated as a local file.
     */
    @SuppressLint("SdCardPath")
    private void showImage(Message msg, ImageView imageView) {//显示缩略图
        String imagePath = msg.thumb_image_url;
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.startsWith("/cache"))
                imagePath = Init.getInstance().getJIEKOU_BASE_URL() + imagePath;
            else
                imagePath = "file://" + imagePath;
            imageLoader.displayImage(imagePath, imageView, thumbImgOptions);
        }
    }


    /**
     * Forwards a voice tap together with the row's voice button and, when present, its unread
     * view, so the handler can update both for this row.
     */
    private OnClickListener voiceClickBtn = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();
                // Both views are looked up from the tapped button's parent rather than from the
                // holder, since this shared listener has no holder of its own.
                View vp = (View) v.getParent();
                ImageButton voiceImageButton = (ImageButton) vp
                        .findViewById(R.id.btn_vedio);
                ImageView unreadImageView = null;
                View obj = vp.findViewById(R.id.unread);
                // The unread view may be missing from the parent, in which case the handler
                // receives null.
                if (obj != null)
                    unreadImageView = (ImageView) obj;
                mClickListener.voiceOnClick(msg, voiceImageButton,
                        unreadImageView);

            }
        }
    };

    /**
     * Forwards the sender header tap; the message is null for rows where bindView sets no tag on
     * the header.
     */
    private OnClickListener headClickBtn = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.headOnClick(msg);
            }

        }
    };
    /**
     * Forwards a tap on an image message's picture with the message from its tag.
     */
    private OnClickListener imageClickBtn = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.imageOnClick(msg);
            }

        }
    };
    /**
     * Forwards a tap on the image of a combined message.
     */
    private OnClickListener goodsImageClickBtn = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.multimediaImageOnClick(msg);
            }

        }
    };
    /**
     * Forwards a tap on the voice button of a combined message; the button has a tag only when the
     * message has an audio path.
     */
    private OnClickListener goodsVoiceClickBtn = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.multimediaVoiceOnClick(msg);
            }

        }
    };

    /**
     * Shared by the text view and its container; both carry the message as their tag.
     */
    private OnLongClickListener textOnLongClickBtn = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) {
                // Only the TextView gets the custom link movement method; the container is a
                // RelativeLayout and is forwarded unchanged.
                if (v instanceof TextView)
                    ((TextView) v).setMovementMethod(CustomLinkClickMethod
                            .getInstance());
                Message msg = (Message) v.getTag();

                mClickListener.textOnLonePressClick(msg, v);
            }
            // Returning true consumes the long press, so the click listener on the same view does
            // not also fire when the press is released.
            return true;
        }
    };

    /**
     * Forwards a long press on the voice button together with the pressed view.
     */
    private OnLongClickListener voiceOnLongClickBtn = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.voiceOnLonePressClick(msg, v);
            }
            return true;
        }
    };
    /**
     * Forwards a long press on an image message's picture together with the pressed view.
     */
    private OnLongClickListener imageOnLongClickBtn = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.imageOnLonePressClick(msg, v);
            }
            return true;
        }
    };
    /**
     * The media layout carries a tag only for combined messages, so this handler receives a
     * message only for those rows.
     */
    private OnLongClickListener multimediaOnLongClickBtn = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null) {
                Message msg = (Message) v.getTag();

                mClickListener.multimediaOnLonePressClick(msg);
            }
            return true;
        }
    };


    /**
     * Implemented by the host screen; every callback receives the Message taken from the tag of
     * the view that was tapped or long-pressed.
     */
    public interface ButtonOnClickHandler {
        void headOnClick(Message msg);

        void voiceOnClick(Message msg, ImageButton voiceButton,
                          ImageView unreadView);

        void textOnLonePressClick(Message msg, View view);

        void imageOnClick(Message msg);

        void voiceOnLonePressClick(Message msg, View view);

        void imageOnLonePressClick(Message msg, View view);

        public void multimediaOnLonePressClick(Message msg);

        public void multimediaImageOnClick(Message msg);

        public void multimediaVoiceOnClick(Message msg);
    }

}
