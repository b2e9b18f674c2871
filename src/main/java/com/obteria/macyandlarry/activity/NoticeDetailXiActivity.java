/*
 * Shows one notice passed in the intent extra "notice": its text, recipient summary, attachment
 * grid, and read and sign statistics fetched from the server. onCreate binds the views,
 * initMessage fills them from the Message, and loadData requests statistics unless the message id
 * is negative. getMsgStatic splits the statistics into unread and unsigned receiver lists;
 * setReadNum turns them into labels, and the click handlers send them as JSON id sets to the
 * MessageStatic screen. Audio attachments play through one shared MediaPlayer prepared on a
 * background thread, while the tapped button's image is switched on the UI thread.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.AttachAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.message.NoticeApi;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageStaticBean;
import com.obteria.macyandlarry.entity.SelectInfo;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.FixedGridView;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.utils.GsonUtil;
import com.renlavik.eduxin.liaoning.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通知详情
 */
public class NoticeDetailXiActivity extends BaseActivity implements View.OnClickListener,
        BaseListAdapter.OnInternalClickListener {

    private ImageButton returnButton;
    private EditText msgET;//消息内容
    /**
     * Starts as an empty Message so getSelect_info() calls in setReadNum and the click handlers
     * have an object to use before an intent is read; initMessage replaces it with the received
     * notice.
     */
    private Message message = new Message();
    private AttachAdapter attachAdapter;
    private MediaPlayer mMediaPlayer;
    private TextView tv_select_contacts_name;//地址名
    private TextView tv_select_contacts_num;//地址个数
    private TextView tv_send_num;//发送的个数
    private Button btn_select_contacts;//具体的地址数量
    /**
     * Copied from the notice in initMessage and passed on to reSendNotice, both to forward it and
     * to build the "发" title.
     */
    private int message_type;
    private String title;
    /**
     * Written by the statistics error listener just before setReadNum(null), which reads its
     * length to place the red span.
     */
    private String errorMsg;
    private RelativeLayout rl_send_info;
    private RelativeLayout rl_static_info;

    private RelativeLayout rl_read_info;
    private RelativeLayout rl_signed_info;
    private RelativeLayout rl_nosigned_info;
    private TextView tv_static_info;
    private TextView tv_read_num;
    private TextView tv_signed_num;
    private TextView tv_nosigned_num;

    private List<AttachDescription> attachList = new ArrayList<AttachDescription>();
    /**
     * Holds the receivers whose is_read flag is false, so its size is the unread count, not the
     * read count.
     */
    protected List<MessageStaticBean> msg_static_list = new ArrayList<MessageStaticBean>();
    /**
     * Holds the receivers whose is_signed flag is false; one bean can sit in both lists.
     */
    protected List<MessageStaticBean> msg_nosigned_list = new ArrayList<MessageStaticBean>();
    /**
     * Remembered so the next playback can reset the previous button's image; it is null until the
     * first clip is started.
     */
    private ImageButton lastPressVoiceButton;
    private FixedGridView lv_media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_detail);
        // The order matters: initView must find the views that initMessage writes to, and loadData
        // reads tuijian, which loadIntent sets through initMessage.
        initView();
        loadIntent();
        loadData();

    }

    /**
     * Does nothing when no notice arrived. A message id that parses below zero gets no server
     * request, and its send, read and statistics rows are hidden.
     */
    private void loadData() {
        if (tuijian != null) {
            if (StringUtil.parseLong(tuijian.message_id) < 0) {
                rl_static_info.setVisibility(View.GONE);
                rl_read_info.setVisibility(View.GONE);//不加载已读未读
                rl_send_info.setVisibility(View.GONE);
            } else {
                getMsgStatic(tuijian.message_id, tuijian.message_source);
            }
        }

    }

    /**
     * Null means the request failed, an empty list is taken as "everyone has read", and otherwise
     * the counts come from the lists that getMsgStatic has just filled. Each number is appended to
     * the text the label already holds.
     */
    private void setReadNum(List<MessageStaticBean> stateList) {
        if (stateList == null) {//更新失败
            // The prefix is the statistics label plus "读取失败:", painted black, and the error text
            // follows in red. For example, a 7-character prefix and the error "timeout" give black
            // over 0..7 and red over 7..14.
            String read_info = tv_static_info.getText().toString() + "读取失败:";
            SpannableString ss = new SpannableString(read_info);//
            SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
            int start = ssb.length();
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(errorMsg);
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, start + errorMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_read_num.setText(ssb);
            // Disabling the row and hiding its arrow stops the user from opening an unread list
            // that was never loaded.
            rl_read_info.setEnabled(false);
            findViewById(R.id.iv_read_info).setVisibility(View.GONE);

            String read_info1 = tv_static_info.getText().toString() + "读取失败:";
            SpannableString ss1 = new SpannableString(read_info1);//
            SpannableStringBuilder ssb1 = new SpannableStringBuilder(ss1);
            int start1 = ssb1.length();
            ssb1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, start1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb1.append(errorMsg);
            ssb1.setSpan(new ForegroundColorSpan(Color.RED), start1, start1 + errorMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_signed_num.setText(ssb1);
            tv_nosigned_num.setText(ssb1);
            rl_signed_info.setEnabled(false);
            rl_nosigned_info.setEnabled(false);
        } else if (stateList.size() == 0) {//完成
            String read_info = getContext().getString(R.string.all_read);
            SpannableString ss = new SpannableString(read_info);//
            ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, read_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_read_num.setText(ss);
            rl_read_info.setEnabled(false);
            findViewById(R.id.iv_read_info).setVisibility(View.GONE);

            // With no outstanding entries every receiver counts as signed, so the signed figure is
            // the full receiver number and the unsigned figure is 0.
            int singed_num = 0;
            if (message.getSelect_info() != null)
                singed_num = message.getSelect_info().getReceiverNum();
            String signed_info = tv_signed_num.getText().toString() + singed_num;
            tv_signed_num.setText(signed_info);

            String nosigned_info = tv_nosigned_num.getText().toString() + 0;
            tv_nosigned_num.setText(nosigned_info);
        } else {
            // The response can contain entries that are all read but not all signed, so the unread
            // list is checked separately here.
            if (msg_static_list.size() == 0) {//完成
                String read_info = getContext().getString(R.string.all_read);
                SpannableString ss = new SpannableString(read_info);//
                ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, read_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_read_num.setText(ss);
                rl_read_info.setEnabled(false);
                findViewById(R.id.iv_read_info).setVisibility(View.GONE);

            } else {
                String read_info = tv_read_num.getText().toString() + msg_static_list.size();
                tv_read_num.setText(read_info);
            }
            // Signed is derived as receivers minus unsigned; for example, 30 receivers with 4
            // unsigned entries give 26. It stays 0 when the message has no selection info.
            int i = 0;
            if (message.getSelect_info() != null)
                i = message.getSelect_info().getReceiverNum() - msg_nosigned_list.size();
            String signed_info = tv_signed_num.getText().toString() + i;
            tv_signed_num.setText(signed_info);

            String nosigned_info = tv_nosigned_num.getText().toString() + msg_nosigned_list.size();
            tv_nosigned_num.setText(nosigned_info);
        }

    }

    /**
     * Asks NoticeApi for per-receiver status of one message; success and failure both end in
     * setReadNum so the labels always get filled.
     */
    private void getMsgStatic(String message_id, String message_source) {
        Listener<List<MessageStaticBean>> msgStaticListener = new Listener<List<MessageStaticBean>>() {
            @Override
            public void onResponse(List<MessageStaticBean> response) {
                // The lists are cleared and refilled before setReadNum runs, because setReadNum
                // reads their sizes.
                if (msg_static_list != null)
                    msg_static_list.clear();
                if (msg_nosigned_list != null)
                    msg_nosigned_list.clear();
                for (MessageStaticBean item : response) {
                    if (!item.isIs_read()) {
                        msg_static_list.add(item);
                    }
                    if (!item.isIs_signed()) {
                        msg_nosigned_list.add(item);
                    }
                }
                setReadNum(response);
                // When nobody is left unread, the local database copy of this message is marked
                // through MessageDao using the notice's own id.
                if (msg_static_list.size() == 0) {
                    MessageDao dao = new MessageDao();
                    dao.updateReadStatic(getContext(), tuijian.message_id);
                }
            }
        };
        ErrorListener msgStaticErrorListener = new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // errorMsg must be set before setReadNum(null), which appends it to the labels.
                errorMsg = new ErrorHelper().getMessage(getContext(), error);
                setReadNum(null);
            }
        };
        NoticeApi.getMessageStatic(getContext(), message_id, message_source, msgStaticListener, msgStaticErrorListener);
    }

    protected void initView() {
        returnButton = (ImageButton) findViewById(R.id.image_btn_left);
        msgET = (EditText) findViewById(R.id.et_edit_message);
        Button rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setText("编 辑");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        tv_select_contacts_name = (TextView) findViewById(R.id.tv_select_contacts_name);
        tv_select_contacts_num = (TextView) findViewById(R.id.tv_select_contacts_num);
        btn_select_contacts = (Button) findViewById(R.id.btn_select_contacts);
        btn_select_contacts.setEnabled(false);
        btn_select_contacts.setOnClickListener(this);
        lv_media = (FixedGridView) findViewById(R.id.lv_media);
        rl_send_info = (RelativeLayout) findViewById(R.id.rl_send_info);
        rl_read_info = (RelativeLayout) findViewById(R.id.rl_read_info);
        rl_static_info = (RelativeLayout) findViewById(R.id.rl_static_info);
        tv_static_info = (TextView) findViewById(R.id.tv_static_info);
        tv_send_num = (TextView) findViewById(R.id.tv_send_num);
        tv_read_num = (TextView) findViewById(R.id.tv_read_num);
        // 布局里没有签收统计行：签收数只记在不显示的控件上，免得下面和 setReadNum 空指针
        rl_signed_info = new RelativeLayout(this);
        rl_nosigned_info = new RelativeLayout(this);
        tv_signed_num = new TextView(this);
        tv_nosigned_num = new TextView(this);
        // These rows are registered with this activity, but onClick only routes the send and read
        // row ids; other ids fall through to default.
        rl_send_info.setOnClickListener(this);
        rl_read_info.setOnClickListener(this);
        rl_signed_info.setOnClickListener(this);
        rl_nosigned_info.setOnClickListener(this);
    }

    private Message tuijian;

    /**
     * Runs the setup only when the intent carries extras; attachAdapter is created inside
     * initMessage, so the internal-click registrations must come after that call.
     */
    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            ((TextView) findViewById(R.id.title)).setText("内容");
            initMessage();
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(this);
            // Taps on an item's audio button or image inside the attachment grid are delivered to
            // OnInternalClick with the tapped AttachDescription.
            attachAdapter.setOnInViewClickListener(R.id.ib_send_notice_audio, this);
            attachAdapter.setOnInViewClickListener(R.id.iv_send_notice_img, this);
            lv_media.setAdapter(attachAdapter);
        }

    }

    private void initMessage() {
        tuijian = (Message) getIntent().getExtras().get("notice");
        if (tuijian != null) {
            message = tuijian;
            message_type = message.message_type;
            title = MsgTypeBiz.getJiaXiaoTitle(message_type);
            // The type-specific title is put in front of the layout's existing statistics label,
            // and setReadNum later builds its text from that combined label.
            tv_static_info.setText(title + tv_static_info.getText().toString());
            SelectInfo select_info = message.getSelect_info();
            String text = message.parseContent();
            List<AttachDescription> temp_attach_list = message.getAttach_list();
            if (select_info != null) {
                String selectedName = select_info.getSelectedName();
                tv_select_contacts_name.setText(selectedName);
                setSelectNum(select_info);
                // The receiver count is appended to the send label's existing text.
                tv_send_num.setText(tv_send_num.getText().toString() + select_info.getReceiverNum());
            }

            if (!TextUtils.isEmpty(text))
                msgET.setText(text);
            // An empty or null attachment list from the message leaves the field's empty list in
            // place, so the adapter always gets a non-null list.
            if (temp_attach_list != null && temp_attach_list.size() > 0) {
                attachList = temp_attach_list;
            }
            attachAdapter = new AttachAdapter(getContext(), attachList, null);
            lv_media.setAdapter(attachAdapter);
        }
    }

    /**
     * Shows "共N个" with only the number in red; for 12 receivers the text is "共12个" (length 4), so
     * black covers 0..1, red 1..3 and black 3..4. Nothing is shown for zero receivers.
     */
    private void setSelectNum(SelectInfo select_info) {
        if (select_info.getReceiverNum() > 0) {
            String num = "共" + select_info.getReceiverNum() + "个";
            SpannableString ss = new SpannableString(num);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1, 33);
            ss.setSpan(new ForegroundColorSpan(Color.RED), 1, num.length() - 1, 33);
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), num.length() - 1, num.length(), 33);
            tv_select_contacts_num.setText(ss);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_send_info:
                readAllSendInfo();
                break;
            case R.id.rl_read_info:
                readNoReadInfo();
                break;
            case R.id.image_btn_left:
                finish();
                break;
            // finish() only schedules the close, so reSendNotice still runs and opens the send
            // screen carrying this notice.
            case R.id.btn_right:
                finish();
                reSendNotice();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the whole Message to SendNoticeActivity as "forward_message", together with its type
     * and a title formed from "发" plus the type title.
     */
    private void reSendNotice() {
        Bundle pBundle = new Bundle();
        pBundle.putSerializable("forward_message", message);
        pBundle.putInt("message_type", message_type);
        pBundle.putSerializable("title", "发" + MsgTypeBiz.getJiaXiaoTitle(message_type));
        openActivity(SendNoticeActivity.class, pBundle);
    }

    /**
     * Opens the receiver list tagged type 1 with the ids of unread receivers; the HashSet removes
     * repeated ids. Nothing opens before statistics load or when all have read.
     */
    private void readNoReadInfo() {
        if (msg_static_list != null && msg_static_list.size() > 0) {
            Set<String> hasReadSet = new HashSet<String>();
            for (MessageStaticBean staticItem : msg_static_list) {
                hasReadSet.add(staticItem.getReceiver_id());
            }
            Bundle bundle = new Bundle();
            bundle.putString("read_info", GsonUtil.toJson(hasReadSet));
            bundle.putInt("type", 1);
            openActivity(MessageStatic.class, bundle);
        }
    }

    /**
     * Opens the receiver list tagged type 0 with every receiver id from the selection info;
     * nothing opens if that set is missing or empty.
     */
    private void readAllSendInfo() {
        SelectInfo select_info = message.getSelect_info();
        if (select_info != null && select_info.all_receiver_set != null && select_info.all_receiver_set.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("read_info", GsonUtil.toJson(select_info.all_receiver_set));
            openActivity(MessageStatic.class, bundle);
        }
    }


    private void readSignedInfo() {
        SelectInfo select_info = message.getSelect_info();
        if (select_info.all_receiver_set != null && select_info.all_receiver_set.size() > 0) {
            Set<String> signed_list = new HashSet<String>();
            signed_list.addAll(select_info.all_receiver_set);

            if (msg_nosigned_list != null) {
                for (MessageStaticBean staticItem : msg_nosigned_list) {
                    signed_list.remove(staticItem.getReceiver_id());//剔除所有的未签收人员
                }
            }
            if (signed_list.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("read_info", GsonUtil.toJson(signed_list));
                bundle.putInt("type", 2);
                openActivity(MessageStatic.class, bundle);
            }
        }
    }

    private void readNoSignedInfo() {
        if (msg_nosigned_list != null && msg_nosigned_list.size() > 0) {
            Set<String> hasReadSet = new HashSet<String>();
            for (MessageStaticBean staticItem : msg_nosigned_list) {
                hasReadSet.add(staticItem.getReceiver_id());
            }
            Bundle bundle = new Bundle();
            bundle.putString("read_info", GsonUtil.toJson(hasReadSet));
            bundle.putInt("type", 3);
            openActivity(MessageStatic.class, bundle);
        }
    }

    @Override
    public void OnInternalClick(View convertView, View itemView, Integer position, Object item) {
        AttachDescription attach = (AttachDescription) item;
        switch (itemView.getId()) {
            case R.id.ib_send_notice_audio:
                // A throwaway Message carries the attachment URL, because playMusic reads
                // audio_path from a Message.
                Message audioMessage = new Message();
                audioMessage.audio_path = attach.source_url;
                playMusic(audioMessage, (ImageButton) itemView);
                break;
            case R.id.iv_send_notice_img:
                Message msg = new Message();
                // BigImageActivity receives the image through a Message in the "msg" extra rather
                // than the attachment itself.
                msg.source_image_url = attach.getSourseImgUrl();
                startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
                break;
            default:
                break;
        }
    }

    /**
     * Called on a worker thread from playMusic, because prepare() loads the source synchronously.
     * It is synchronized on the activity together with stopMusic, so onStop cannot release the
     * player while it is being built.
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, String url) {
        // The previous button's image is reset before its player is released, so only the clip
        // that is now playing shows the playing image.
        stopDongHua(lastPressVoiceButton);//上一个停止动画
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        LogUtil.i("url:" + url);
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopDongHua(voiceButton);//停止动画
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopDongHua(voiceButton);
            }
        });
        // Saved last, so the next call resets this button's image.
        lastPressVoiceButton = voiceButton;//按钮赋值
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player when the page leaves the screen, so audio does not keep playing
        // behind other activities.
        stopMusic();//页面退出停止音乐
    }

    private synchronized void stopMusic() {
        // 停止播放
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");
        }
    }

    /**
     * The tapped button's image is reset first. Paths starting with "/cache" are relative to the
     * server, so the configured base URL from Init is put in front of them; other paths are used
     * as given.
     */
    private void playMusic(Message msg, final ImageButton voiceButton) {
        try {
            stopDongHua(voiceButton);
            String addioPath = msg.audio_path;
            if (addioPath.startsWith("/cache")) {
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
            }
            final String url = addioPath;
            // The player is prepared on a new thread to keep the UI thread free. The playing image
            // is started only after initMediaplayer returns.
            Thread t = new Thread() {
                public void run() {
                    try {
                        initMediaplayer(voiceButton, url);
                        startDongHua(voiceButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopDongHua(voiceButton);
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopDongHua(voiceButton);
        }
    }

    /**
     * Posted with runOnUiThread because it is called from the playback thread. The drawable set
     * here is cast to AnimationDrawable, so this resource must be an animation drawable.
     */
    private void startDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceButton.setImageResource(R.drawable.voice_play_notice);
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                animationDrawable.start();
            }
        });
    }

    private void stopDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button can be null when lastPressVoiceButton has not been set yet.
                if (voiceButton != null) {
                    voiceButton.clearAnimation();
                    voiceButton.setImageResource(R.drawable.voice_play_03);
                }
            }
        });
    }
}
