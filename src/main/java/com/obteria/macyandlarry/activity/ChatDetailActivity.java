/*
 * onCreate reads the extras first, because the title, the list and the input bar all branch on
 * groupId, receiverId and threadType; it then fills msgList from the database and finally sends
 * any message handed over in the intent. msgList is the one list the ChatAdapter draws, oldest
 * first: loadMsgs rebuilds it, loadOlder prepends to it and saveAndShow appends a new outgoing
 * message. Every outgoing message passes through prepareSend and send, and the success and error
 * listeners change that same object, save it and reload the list. Voice recording is driven by
 * onTalkTouch through the flags talking and recordCanceled, and startRecord and stopRecord share
 * recorder, voiceFile, recordStart and the record dialog.
 */
package com.obteria.macyandlarry.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.business.ShareInfoComponent;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.ChatAdapter;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.group.GroupApi;
import com.obteria.macyandlarry.api.message.MessageApi;
import com.obteria.macyandlarry.api.user.UserApi;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.config.Constants;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.GroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.AudioPlayUtil;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.ImageUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.permission.RxPermissions;
import com.renlavik.eduxin.liaoning.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

/**
 * 聊天界面：单聊(receiver_id)或群聊(group_id)的消息，发送文字、图片、语音。
 * <br>
 * 消息先存本地(发送中)，再经 MessageApi 上传附件、发送，成功后记下服务器的消息id(已发送)，失败标为发送失败。
 * 收到新消息广播时重新读取；界面在前台时记下会话id，通知栏不再提示本会话的消息。
 * <br>
 * 由会话列表打开非聊天类型(message_type 不在 1-4)时，只读地显示该类型的全部消息。
 */
public class ChatDetailActivity extends BaseActivity implements ChatAdapter.ButtonOnClickHandler {

    /**
     * 群聊信息页退出/解散群后的结果码：聊天界面随之关闭
     */
    public static int existChatDetailActivity = 100;

    /**
     * The three request codes are told apart in onActivityResult.
     */
    private static final int REQUEST_CHAT_INFO = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_CAMERA = 3;

    /**
     * Number of rows read per page; loadMsgs reads at least this many.
     */
    private static final int PAGE_SIZE = 15;
    /** 本地消息在得到服务器的消息id之前用的id前缀 */
    private static final String LOCAL_ID_PREFIX = "local_";
    /** 录音最短时长(毫秒) */
    private static final long MIN_RECORD_TIME = 1000;

    /**
     * Non-null means a group chat. loadIntent turns an empty id into null, so isGroup can rely on
     * a plain null check.
     */
    private String groupId;
    private String receiverId;
    private String groupName;
    /** 非聊天类型的会话(由会话列表打开)，聊天为 null */
    private Integer threadType;
    /**
     * Passed to cancleNotice on every resume. onPause clears the stored session id through
     * ProcessUtil.
     */
    private String sessionId;
    private User user;

    private TextView title;
    private ListView msgLV;
    private ChatAdapter chatAdapter;
    /**
     * Shared with ChatAdapter and ordered oldest to newest. Every change is followed by
     * notifyDataSetChanged.
     */
    private List<Message> msgList = new ArrayList<Message>();
    /**
     * Set when a read returns fewer rows than were asked for; loadOlder then stops querying.
     */
    private boolean noMoreOlder;

    private View chatBottomLayout;
    private Button btnVoice;
    private Button btnKeyboard;
    private Button btnTalk;
    private EditText etMsg;
    private Button btnMore;
    private Button btnSend;
    private View llMedia;

    private MessageDao msgDao;
    private FriendDao friendDao;
    private AudioPlayUtil audioPlayUtil;
    /**
     * Plays only multimedia voice from multimediaVoiceOnClick; chat voice messages play through
     * audioPlayUtil.
     */
    private MediaPlayer mediaPlayer;

    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Taken from uptimeMillis, so changes to the wall clock don't alter the measured length.
     */
    private long recordStart;
    /**
     * True while the finger is on the talk button. The asynchronous permission callback checks it,
     * so a release that comes before the answer starts no recording.
     */
    private boolean talking;
    private boolean recordCanceled;
    private Dialog recordDialog;
    private ImageView dialogImg;
    private TextView voiceTip;

    /**
     * The file the camera app is asked to write into; onActivityResult checks that it is not
     * empty.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_detail);
        msgDao = new MessageDao();
        friendDao = new FriendDao();
        audioPlayUtil = new AudioPlayUtil(this);
        user = ProcessUtil.getUser(this);
        // Must run before initTitle, initList and initBottom, because all three branch on
        // threadType and the ids it sets.
        loadIntent();
        initTitle();
        initList();
        initBottom();
        loadMsgs();
        // Only on a fresh start, so recreating the activity (for example after rotation) doesn't
        // send the intent's messages a second time.
        if (savedInstanceState == null) {
            sendIntentMsgs();
        }
    }

    private void loadIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString("group_id");
            receiverId = extras.getString("receiver_id");
            groupName = extras.getString("group_name");
            // extras.get is used so that a missing or non-Integer value leaves threadType null.
            // Example: 2 opens a normal chat; 7 makes it a read-only thread of type 7.
            Object type = extras.get("message_type");
            if (type instanceof Integer) {
                int t = (Integer) type;
                if (t < 1 || t > 4) {
                    threadType = t;
                }
            }
        }
        if (TextUtils.isEmpty(groupId)) {
            groupId = null;
        }
        if (extras != null && !TextUtils.isEmpty(extras.getString("sessionId"))) {
            // 从通知栏打开：沿用通知的会话id
            sessionId = extras.getString("sessionId");
        } else if (threadType != null) {
            // A read-only thread uses its type number as the session id, e.g. "7".
            sessionId = String.valueOf(threadType);
        } else {
            // 与通知栏(NotifiyHelper)的会话id一致："6"+群id 或 "6"+对方id
            sessionId = "6" + (isGroup() ? groupId : receiverId);
        }
    }

    private boolean isGroup() {
        return groupId != null;
    }

    private String getMyId() {
        return user != null ? user.getUserId() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each return to the front, the notification for this session is cancelled and the
        // conversation is marked read.
        cancleNotice(StringUtil.parseInt(sessionId), sessionId);
        markRead();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开本会话后它的消息重新提示
        ProcessUtil.updateSessionId(this, "");
        audioPlayUtil.stopMusic();
        stopMediaPlayer();
        // Setting recordCanceled before stopRecord makes an interrupted recording get deleted
        // rather than sent.
        if (recorder != null) {
            recordCanceled = true;
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the window goes away.
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 收到新消息广播(推送的聊天消息已存库)时重新读取
     */
    @Override
    protected void onNewMsg(Intent intent) {
        // Only broadcasts whose state is "haveMessage" trigger a reload.
        if (intent != null && "haveMessage".equals(intent.getStringExtra("state"))) {
            loadMsgs();
            markRead();
        }
    }

    // ---------------------------------------------------------------- 标题栏

    private void initTitle() {
        ImageButton back = (ImageButton) findViewById(R.id.image_btn_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // Read-only threads take their title from MsgTypeBiz and get no chat-info button.
        if (threadType != null) {
            title.setText(MsgTypeBiz.getJiaXiaoTitle(threadType));
            return;
        }
        Button info = (Button) findViewById(R.id.btn_right);
        info.setText("聊天信息");
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatInfo();
            }
        });
        if (isGroup()) {
            loadGroupTitle();
        } else {
            loadFriendTitle();
        }
    }

    private void loadGroupTitle() {
        // The local group table is tried first. Errors are only logged, so the title falls back to
        // the generic label.
        if (TextUtils.isEmpty(groupName)) {
            try {
                FriendGroup group = new GroupDao().findFriendByGroupId(this, groupId);
                if (group != null) {
                    groupName = group.getGroupName();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        title.setText(TextUtils.isEmpty(groupName) ? "群聊" : groupName);
        // 群成员(头像、姓名)没有缓存时向服务器取一次群信息，存本地
        if (TextUtils.isEmpty(groupName) || PreferencesUtils.getObject(this, groupId) == null) {
            Response.Listener<FriendGroup> listener = new Response.Listener<FriendGroup>() {
                @Override
                public void onResponse(FriendGroup response) {
                    if (response == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(groupName)) {
                        // The server's group name is shown only when getSetName returns "1";
                        // otherwise the generic label is used.
                        groupName = "1".equals(response.getSetName()) ? response.getGroupName() : "群聊";
                        title.setText(groupName);
                    }
                    // Redraws the rows so they can pick up the group data that was just received.
                    chatAdapter.notifyDataSetChanged();
                }
            };
            LocalProcessor<FriendGroup> processor = new LocalProcessor<FriendGroup>() {
                @Override
                public void save2Local(Context ctx, FriendGroup response) throws DBError {
                    // Stored both in the group table and in preferences under the group id, which
                    // is the cache key that the check above looks for.
                    if (response != null && !TextUtils.isEmpty(response.getGroupId())) {
                        new GroupDao().insertSGGroup(ctx, response);
                        PreferencesUtils.storeObject(ctx, response.getGroupId(), response);
                    }
                }
            };
            GroupApi.getGroup(this, groupId, listener, null, processor);
        }
    }

    private void loadFriendTitle() {
        // Without a receiver id the title stays empty and nothing is requested.
        if (TextUtils.isEmpty(receiverId)) {
            return;
        }
        // A cached friend with a real name is shown directly; otherwise the profile is fetched
        // from the server only to set the title.
        Friend friend = friendDao.findFriendById(this, receiverId);
        if (friend != null && !TextUtils.isEmpty(friend.getRealName())) {
            title.setText(friend.getRealName());
            return;
        }
        Response.Listener<Friend> listener = new Response.Listener<Friend>() {
            @Override
            public void onResponse(Friend response) {
                if (response != null) {
                    title.setText(response.getRealName());
                }
            }
        };
        UserApi.getOtherProfie(this, receiverId, listener, null, null);
    }

    private void openChatInfo() {
        if (isGroup()) {
            Intent intent = new Intent(this, GroupProfileChatInfoActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_name", groupName);
            // Groups open the info page for a result, so leaving the group can close this screen
            // and a rename can update the title; friends need no result.
            startActivityForResult(intent, REQUEST_CHAT_INFO);
        } else {
            Intent intent = new Intent(this, FriendProfileChatInfoActivity.class);
            intent.putExtra("person_id", receiverId);
            intent.putExtra("person_name", title.getText().toString());
            startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- 消息列表

    private void initList() {
        msgLV = (ListView) findViewById(R.id.msg_list);
        chatAdapter = new ChatAdapter(this, msgList, this, friendDao);
        msgLV.setAdapter(chatAdapter);
        msgLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到顶部时读更早的消息
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    loadOlder();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        msgLV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the media panel and the keyboard. Returning false lets
                // the list still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    llMedia.setVisibility(View.GONE);
                    UIHelper.hideKeyBoard(ChatDetailActivity.this, etMsg);
                }
                return false;
            }
        });
    }

    /**
     * 本会话的一页消息(最新的在前)
     */
    private List<Message> queryMsgs(int offset, int limit) {
        // Chat messages come straight from the DAO. Read-only threads are read by type, and each
        // row is turned into a type-1 clone for display.
        if (threadType == null) {
            return msgDao.queryChatMsgs(this, groupId, receiverId, offset, limit);
        }
        // 非聊天类型按文字消息显示(推荐等带标题的内容显示为可点开的链接，作业等带 subject 的内容显示其文字)
        List<Message> list = msgDao.readByMessageType(threadType, offset, limit);
        List<Message> shown = new ArrayList<Message>();
        for (Message m : list) {
            try {
                Message copy = (Message) m.clone();
                copy.message_type = 1;
                List<Message.Detail> details = m.parseDetailList();
                // The content is replaced by the notify content only when the first detail has no
                // title but has a subject; titled items keep their content.
                if (details != null && !details.isEmpty() && TextUtils.isEmpty(details.get(0).getTitle())
                        && !TextUtils.isEmpty(details.get(0).getSubject())) {
                    copy.content = m.parseNotifyContent();
                }
                shown.add(copy);
            } catch (CloneNotSupportedException e) {
                LogUtil.e(e);
            }
        }
        return shown;
    }

    /**
     * 重新读取(至少一页，已翻出的更早消息保留)，停在最后一条
     */
    private void loadMsgs() {
        // After the user has paged back to 40 messages, a reload asks for 40, so the older pages
        // stay; a fresh screen asks for 15.
        int count = Math.max(PAGE_SIZE, msgList.size());
        List<Message> page = queryMsgs(0, count);
        // A short read means the oldest message is already on screen.
        noMoreOlder = page.size() < count;
        // The DAO returns newest first. Reversing puts the oldest at the top and the newest at the
        // bottom, next to the input bar.
        Collections.reverse(page);
        msgList.clear();
        msgList.addAll(page);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void loadOlder() {
        if (noMoreOlder) {
            return;
        }
        // The offset equals the number of rows already shown. This works because msgList always
        // holds the newest messages without gaps, and local sends are also stored in the database.
        List<Message> page = queryMsgs(msgList.size(), PAGE_SIZE);
        noMoreOlder = page.size() < PAGE_SIZE;
        if (page.isEmpty()) {
            return;
        }
        Collections.reverse(page);
        msgList.addAll(0, page);
        chatAdapter.notifyDataSetChanged();
        // Keeps the row that was first before the load at the top. Example: after 15 older rows
        // are prepended, position 15 is that old row.
        msgLV.setSelection(page.size());
    }

    private void scrollToBottom() {
        if (msgList.size() > 0) {
            msgLV.setSelection(msgList.size() - 1);
        }
    }

    private void markRead() {
        if (threadType == null) {
            // Chats are marked read by group or receiver, read-only threads by type, and then
            // UIHelper.showTab is called.
            msgDao.updateChatRead(this, groupId, receiverId);
        } else {
            msgDao.updateReadByMessageType(this, threadType);
        }
        UIHelper.showTab(this);
    }

    // ---------------------------------------------------------------- 底部输入栏

    private void initBottom() {
        chatBottomLayout = findViewById(R.id.chat_bottom_layout);
        btnVoice = (Button) findViewById(R.id.btn_voice);
        btnKeyboard = (Button) findViewById(R.id.btn_keyboard);
        btnTalk = (Button) findViewById(R.id.img_btn_voice);
        etMsg = (EditText) findViewById(R.id.et_msg);
        btnMore = (Button) findViewById(R.id.btn_more);
        btnSend = (Button) findViewById(R.id.btn_send);
        llMedia = findViewById(R.id.ll_media);
        // Read-only threads hide the input bar and return before any listener is attached.
        if (threadType != null) {
            chatBottomLayout.setVisibility(View.GONE);
            return;
        }
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMode(true);
            }
        });
        btnKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMode(false);
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.hideKeyBoard(ChatDetailActivity.this, etMsg);
                // Toggles the media panel; the keyboard is hidden first so the two don't share the
                // screen.
                llMedia.setVisibility(llMedia.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        etMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button appears only when the trimmed text is non-empty, and it takes
                // the place of the more button.
                boolean hasText = s.toString().trim().length() > 0;
                btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
                btnMore.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });
        etMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    llMedia.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.rl_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMedia.setVisibility(View.GONE);
                pickPhoto();
            }
        });
        findViewById(R.id.rl_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMedia.setVisibility(View.GONE);
                // The camera permission is asked for on each tap; if it is refused, a toast is
                // shown and no photo is taken.
                RxPermissions.getInstance(ChatDetailActivity.this).request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    takePhoto();
                                } else {
                                    showToast(R.string.permission_camara_refuse_for_send);
                                }
                            }
                        });
            }
        });
        btnTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTalkTouch(event);
            }
        });
    }

    /**
     * Voice mode hides the text field and keyboard and shows the talk button. Switching back
     * restores send or more according to the text still in the field.
     */
    private void showVoiceMode(boolean voice) {
        btnVoice.setVisibility(voice ? View.GONE : View.VISIBLE);
        btnKeyboard.setVisibility(voice ? View.VISIBLE : View.GONE);
        btnTalk.setVisibility(voice ? View.VISIBLE : View.GONE);
        etMsg.setVisibility(voice ? View.GONE : View.VISIBLE);
        llMedia.setVisibility(View.GONE);
        if (voice) {
            UIHelper.hideKeyBoard(this, etMsg);
            btnSend.setVisibility(View.GONE);
            btnMore.setVisibility(View.VISIBLE);
        } else {
            etMsg.requestFocus();
            boolean hasText = etMsg.getText().toString().trim().length() > 0;
            btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
            btnMore.setVisibility(hasText ? View.GONE : View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------- 发送

    private static String now() {
        // Local send time in the same yyyy-MM-dd HH:mm:ss text form; sentListener replaces it with
        // the server's created_at when one is returned.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
    }

    private static boolean isLocalId(String messageId) {
        // A null id counts as local, so messages with no server id can't be forwarded.
        return messageId == null || messageId.startsWith(LOCAL_ID_PREFIX);
    }

    /**
     * 发给本会话的消息：发送人是自己，接收人是群(receiver_type 2)或对方(1)，未发送、已读
     */
    private void prepareSend(Message msg) {
        // Clears id so that messages passed in from the intent or cloned for forwarding don't
        // carry the source row's id.
        msg.id = null;
        // A temporary id of "local_" plus the current milliseconds, until sentListener stores the
        // server's message id.
        msg.message_id = LOCAL_ID_PREFIX + System.currentTimeMillis();
        msg.sender_id = getMyId();
        if (isGroup()) {
            msg.receiver_id = groupId;
            msg.receiver_type = 2;
            msg.group_id = groupId;
        } else {
            msg.receiver_id = receiverId;
            msg.receiver_type = 1;
            msg.group_id = null;
        }
        // Outgoing (is_come 0), sending (send_state 0) and already read.
        msg.is_come = 0;
        msg.send_state = 0;
        msg.is_read = 1;
        msg.created_at = now();
    }

    private void sendText() {
        // The text is sent as typed; trimming is used only to reject blank input.
        String text = etMsg.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        Message msg = new Message();
        msg.message_type = 1;
        msg.content = text;
        prepareSend(msg);
        etMsg.setText("");
        send(msg);
    }

    private void sendImage(String thumbPath, String sourcePath) {
        Message msg = new Message();
        msg.message_type = 2;
        msg.thumb_image_url = thumbPath;
        msg.source_image_url = sourcePath;
        prepareSend(msg);
        send(msg);
    }

    private void sendVoice(String audioPath, int seconds) {
        Message msg = new Message();
        msg.message_type = 3;
        msg.audio_path = audioPath;
        // 与收到的语音(MediaUtil.getVoiceLength)同样写成 5''
        msg.audio_length = seconds + "''";
        prepareSend(msg);
        send(msg);
    }

    /**
     * 存本地(发送中)并显示，再上传附件、发送
     */
    private void send(final Message msg) {
        // Saved and shown before the network call, so the bubble appears at once in the sending
        // state; the listeners later update this same object.
        saveAndShow(msg);
        MessageApi.sendMultiyMessage(getContext(), msg, sentListener(msg), sendErrorListener(msg));
    }

    private void saveAndShow(Message msg) {
        msgDao.insertMsg(this, msg);
        msgList.add(msg);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * 发送成功：记下服务器的消息id和时间，状态改为已发送
     */
    private Response.Listener<Message> sentListener(final Message msg) {
        return new Response.Listener<Message>() {
            @Override
            public void onResponse(Message response) {
                // The server id and time replace the local ones only when they are non-empty;
                // otherwise the local id stays and the message still can't be forwarded.
                if (response != null) {
                    if (!TextUtils.isEmpty(response.message_id)) {
                        msg.message_id = response.message_id;
                    }
                    if (!TextUtils.isEmpty(response.created_at)) {
                        msg.created_at = response.created_at;
                    }
                }
                // Marked sent even when the response is null.
                msg.send_state = 1;
                // Uses the application context because the reply may arrive after the activity is
                // gone; the reload is skipped while the activity is finishing.
                msgDao.updateMsg(getApplicationContext(), msg);
                if (!isFinishing()) {
                    loadMsgs();
                }
            }
        };
    }

    private Response.ErrorListener sendErrorListener(final Message msg) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // State 2 marks the send as failed; the message stays in the database and in the
                // list.
                msg.send_state = 2;
                msgDao.updateMsg(getApplicationContext(), msg);
                if (!isFinishing()) {
                    loadMsgs();
                    showToast(new ErrorHelper().getMessage(getContext(), error));
                }
            }
        };
    }

    /**
     * 打开时带来的待发消息：拍照分享的图片(photo_share_msg)、转发到本群的消息(forword_msg)
     */
    private void sendIntentMsgs() {
        // Read-only threads never send anything.
        if (threadType != null || getIntent().getExtras() == null) {
            return;
        }
        Object share = getIntent().getExtras().getSerializable("photo_share_msg");
        if (share instanceof Message) {
            Message msg = (Message) share;
            // The shared message is rewritten into an outgoing message of this conversation before
            // it is sent.
            prepareSend(msg);
            send(msg);
        }
        Object forward = getIntent().getExtras().getSerializable("forword_msg");
        if (forward instanceof Message) {
            forward((Message) forward);
        }
    }

    /**
     * 转发：推荐(5、11、19)和平安通(12)以文字重发，其他按消息id转发。
     * 转发后仍是聊天消息(类型1-4)的才存进本会话
     */
    private void forward(Message src) {
        final Message msg;
        try {
            // Working on a clone leaves src as it was; its message_id and message_source are still
            // needed for the forward request below.
            msg = (Message) src.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.e(e);
            return;
        }
        prepareSend(msg);
        final Response.Listener<Message> sent = sentListener(msg);
        // Wraps the normal success listener so that a forward-success toast comes first.
        Response.Listener<Message> listener = new Response.Listener<Message>() {
            @Override
            public void onResponse(Message response) {
                showToast(R.string.forward_success);
                sent.onResponse(response);
            }
        };
        Response.ErrorListener errorListener = sendErrorListener(msg);
        int type = StringUtil.parseInt(msg.message_type);
        if (type == 5 || type == 11 || type == 19 || type == 12) {
            // Traced cases: type 5 gets audio_path "5", becomes type 1, is saved and shown, and is
            // sent as text. Type 11 gets audio_path "5", stays 11, is not saved and is still sent.
            // Type 12 is left unchanged, is not saved and is sent as text.
            if (type != 12) {
                msg.audio_path = "5";
            }
            if (type == 5 || type == 19) {
                msg.message_type = 1;
            }
            if (isChatType(msg.message_type)) {
                saveAndShow(msg);
            }
            MessageApi.sendText(getContext(), msg, listener, errorListener);
        } else {
            // All other types are saved only if they are types 1-4. The request carries only the
            // source message id and source plus the target ids.
            if (isChatType(msg.message_type)) {
                saveAndShow(msg);
            }
            Message request = new Message();
            request.message_id = src.message_id;
            request.message_source = src.message_source;
            request.receiver_id = receiverId;
            request.group_id = groupId;
            if (isGroup()) {
                MessageApi.forwardMessageToGroup(getContext(), request, listener, errorListener);
            } else {
                MessageApi.forwardMessageToFriend(getContext(), request, listener, errorListener);
            }
        }
    }

    private static boolean isChatType(Integer type) {
        return type != null && type >= 1 && type <= 4;
    }

    // ---------------------------------------------------------------- 图片

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (Exception e) {
            LogUtil.e(e);
            showToast("没有可以选择图片的程序");
        }
    }

    private void takePhoto() {
        // The camera app writes into this file; its length is checked when the result comes back.
        cameraFile = FileUtil.createFile("/unxin/images/origina/", System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            LogUtil.e(e);
            showToast(R.string.take_photo_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT_INFO) {
            // The info page returns this code after leaving or dissolving the group.
            if (resultCode == existChatDetailActivity) {
                // 已退出或解散该群
                finish();
            } else if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("new_name"))) {
                groupName = data.getStringExtra("new_name");
                title.setText(groupName);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // Even with RESULT_OK, an empty or missing file counts as a failed photo.
                if (cameraFile != null && cameraFile.length() > 0) {
                    new SampleTask().execute(cameraFile.getAbsolutePath());
                } else {
                    showToast(R.string.take_photo_fail);
                }
            }
        } else if (requestCode == REQUEST_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The Uri is passed as text; SampleTask sees "://" and resolves it.
                new SampleTask().execute(data.getData().toString());
            }
        }
    }

    /**
     * 相册返回的图片没有文件路径时，复制到本地缓存
     */
    private String copyToLocal(Uri uri) throws Exception {
        // Streams the content into a new file under the same images folder that the camera uses.
        File file = FileUtil.createFile("/unxin/images/origina/", System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * 后台把图片采样成缩略图和发送用的大图，得到 {缩略图, 大图}，失败为 null
     */
    private class SampleTask extends FixedAsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute.
            showPD(R.string.waiting);
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                String path = params[0];
                // Content Uris are turned into file paths. If no path is found or the file doesn't
                // exist, the image is copied locally. Plain camera paths are used directly.
                if (path.contains("://")) {
                    Uri uri = Uri.parse(path);
                    path = ImageUtil.getPath(ChatDetailActivity.this, uri);
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        path = copyToLocal(uri);
                    }
                }
                File source = PictureUtil.getSampOriginalPic(path);
                File thumb = PictureUtil.getThumbnail(path);
                // If either sample is missing or empty, the result is null and onPostExecute shows
                // the failure toast.
                if (source == null || thumb == null || source.length() <= 0 || thumb.length() <= 0) {
                    return null;
                }
                // Order is thumbnail first, then the large image, matching the parameters of
                // sendImage.
                return new String[]{thumb.getAbsolutePath(), source.getAbsolutePath()};
            } catch (Exception e) {
                LogUtil.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            dismissPD();
            if (result == null) {
                showToast("图片处理失败");
                return;
            }
            sendImage(result[0], result[1]);
        }
    }

    // ---------------------------------------------------------------- 语音

    private boolean onTalkTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // talking is set before the asynchronous permission request, and the callback
                // starts recording only if the finger is still down.
                talking = true;
                recordCanceled = false;
                btnTalk.setPressed(true);
                btnTalk.setText(R.string.record_begin);
                RxPermissions.getInstance(this).request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (!granted) {
                                    showToast(R.string.permission_record_refuse_for_send);
                                } else if (talking) {
                                    startRecord();
                                }
                            }
                        });
                return true;
            case MotionEvent.ACTION_MOVE:
                // 手指移出按钮上方：松开即取消
                boolean out = event.getY() < 0;
                if (out != recordCanceled) {
                    recordCanceled = out;
                    if (voiceTip != null) {
                        voiceTip.setText(out ? R.string.release_to_cancle : R.string.cancel_to_send);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                talking = false;
                // A cancelled gesture is treated like sliding out, so the recording is thrown
                // away.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    recordCanceled = true;
                }
                btnTalk.setPressed(false);
                btnTalk.setText(R.string.press_to_talk);
                // Does nothing if recording never started, for example when permission was
                // refused.
                stopRecord();
                return true;
            default:
                return false;
        }
    }

    private void startRecord() {
        // Any chat voice that is playing is stopped before the microphone is opened.
        audioPlayUtil.stopMusic();
        voiceFile = FileUtil.createFile("/unxin/voice/", System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtil.e(e);
            // On failure the recorder is released and set to null, so the later stopRecord from
            // the release is a no-op.
            releaseRecorder();
            showToast(R.string.record_failure);
            return;
        }
        // Timing starts only after start succeeds, and only then is the dialog shown.
        recordStart = SystemClock.uptimeMillis();
        showRecordDialog();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            recorder = null;
        }
    }

    /**
     * 结束录音：取消的删掉；不足 1 秒的提示太短；其余发送
     */
    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        // The length is measured before stop, from start to release.
        long duration = SystemClock.uptimeMillis() - recordStart;
        try {
            recorder.stop();
        } catch (Exception e) {
            // 刚开始就停止时 stop 会抛出异常，录音作废
            LogUtil.e(e);
            duration = 0;
        }
        releaseRecorder();
        if (recordCanceled) {
            dismissRecordDialog();
            deleteVoiceFile();
            showToast(R.string.cancel_to_record);
        } else if (duration < MIN_RECORD_TIME) {
            deleteVoiceFile();
            if (dialogImg != null) {
                dialogImg.setImageResource(R.drawable.voice_to_short);
                voiceTip.setText(R.string.record_time_too_short);
            }
            msgLV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissRecordDialog();
                }
            }, 500);
        } else {
            dismissRecordDialog();
            // Rounds up to whole seconds: 1000 ms gives 1, 1001 ms gives 2, and 3000 ms gives 3.
            int seconds = (int) ((duration + 999) / 1000);
            sendVoice(voiceFile.getAbsolutePath(), seconds);
        }
    }

    private void deleteVoiceFile() {
        if (voiceFile != null) {
            FileUtil.deleteFile(voiceFile.getAbsolutePath());
        }
    }

    /**
     * 录音提示框：不抢焦点、不接收触摸，手指仍按在"按住 说话"上
     */
    private void showRecordDialog() {
        // Created once and reused; the image and tip views are looked up only on creation.
        if (recordDialog == null) {
            recordDialog = new Dialog(this, R.style.Translucent_NoTitle);
            recordDialog.setContentView(R.layout.my_dialog);
            recordDialog.getWindow().setGravity(Gravity.CENTER);
            recordDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            dialogImg = (ImageView) recordDialog.findViewById(R.id.dialog_img);
            voiceTip = (TextView) recordDialog.findViewById(R.id.voicetip);
        }
        dialogImg.setImageResource(R.drawable.record_animate_01);
        voiceTip.setText(recordCanceled ? R.string.release_to_cancle : R.string.cancel_to_send);
        if (!isFinishing()) {
            recordDialog.show();
        }
    }

    private void dismissRecordDialog() {
        if (recordDialog != null && recordDialog.isShowing()) {
            recordDialog.dismiss();
        }
    }

    // ---------------------------------------------------------------- 消息上的点击、长按

    @Override
    public void headOnClick(Message msg) {
        // Senders with an empty id or "-1" have no profile to open.
        if (msg == null || TextUtils.isEmpty(msg.sender_id) || "-1".equals(msg.sender_id)) {
            return;
        }
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("person_id", msg.sender_id);
        startActivity(intent);
    }

    @Override
    public void voiceOnClick(Message msg, ImageButton voiceButton, ImageView unreadView) {
        if (msg == null || TextUtils.isEmpty(msg.audio_path)) {
            return;
        }
        // Stops any multimedia voice first so that two players don't sound at once.
        stopMediaPlayer();
        audioPlayUtil.playMusic(msg.audio_path, voiceButton);
        // 收到的语音 send_state 兼作已听标记：0 未听
        if (msg.is_come != null && msg.is_come == 1 && (msg.send_state == null || msg.send_state == 0)) {
            msg.send_state = 1;
            msgDao.updateMsg(this, msg);
            if (unreadView != null) {
                unreadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void imageOnClick(Message msg) {
        if (msg == null) {
            return;
        }
        startActivity(new Intent(this, BigImageActivity.class).putExtra("msg", msg));
    }

    @Override
    public void multimediaImageOnClick(Message msg) {
        imageOnClick(msg);
    }

    @Override
    public void multimediaVoiceOnClick(Message msg) {
        if (msg == null || TextUtils.isEmpty(msg.audio_path)) {
            return;
        }
        audioPlayUtil.stopMusic();
        stopMediaPlayer();
        String url = msg.audio_path;
        // Server paths starting with /cache get the API base URL in front; other values are passed
        // to the player unchanged.
        if (url.startsWith("/cache")) {
            url = Init.getInstance().getJIEKOU_BASE_URL() + url;
        }
        final String source = url;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // prepare() blocks until the source is ready, so it runs off the UI thread. The field
        // holds the player so stopMediaPlayer can stop it.
        new Thread() {
            public void run() {
                try {
                    player.setDataSource(source);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }.start();
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // stop can throw if the player never started; the exception is logged and the
                // player is released anyway.
                mediaPlayer.stop();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void textOnLonePressClick(Message msg, View view) {
        showMsgMenu(msg, view, true);
    }

    @Override
    public void voiceOnLonePressClick(Message msg, View view) {
        showMsgMenu(msg, view, false);
    }

    @Override
    public void imageOnLonePressClick(Message msg, View view) {
        showMsgMenu(msg, view, false);
    }

    @Override
    public void multimediaOnLonePressClick(Message msg) {
        showMsgMenu(msg, null, false);
    }

    /**
     * 长按菜单：复制(文字)、转发(已发出的消息)、删除
     */
    private void showMsgMenu(final Message msg, View view, boolean canCopy) {
        if (msg == null) {
            return;
        }
        // DialogUtil builds the dialog around the message text, with an empty string when the
        // content is null.
        final ShareInfoComponent sic = DialogUtil.getInstance().shareInfo(this, view,
                com.valrivel.common.R.layout.share_dialog, StringUtil.getNotNullStr(msg.content));
        if (!canCopy) {
            sic.getCopybutton().setVisibility(View.GONE);
        }
        // Forwarding is hidden for read-only threads and for messages that have no server id yet.
        if (threadType != null || isLocalId(msg.message_id)) {
            sic.getForwardbutton().setVisibility(View.GONE);
        }
        sic.getForwardbutton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sic.getDialog().dismiss();
                Bundle bundle = new Bundle();
                bundle.putSerializable("forward_msg", msg);
                bundle.putInt("message_type", Constants.GroupTreeType.MESSAGE);
                // Hands the message to GroupTreeActivity in MESSAGE mode, where the target
                // conversation is picked.
                openActivity(GroupTreeActivity.class, bundle);
            }
        });
        sic.getDeletebutton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sic.getDialog().dismiss();
                deleteMsg(msg);
            }
        });
    }

    private void deleteMsg(Message msg) {
        // Read-only thread rows are deleted by message_id; chat rows are deleted through the whole
        // message.
        if (threadType != null) {
            msgDao.deleteMsgById(this, msg.message_id);
        } else {
            msgDao.deleteMsg(this, msg);
        }
        // Removes the row from the screen at once, without reloading from the database.
        msgList.remove(msg);
        chatAdapter.notifyDataSetChanged();
    }
}
