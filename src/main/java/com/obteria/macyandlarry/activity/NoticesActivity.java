/*
 * Shows one category of notice messages, read from the local database ten at a time into a
 * pull-to-refresh list. The user can play attached audio, open images full size, or long-press an
 * item to forward or delete it. loadIntent must run before loadData so the background load task
 * gets the message type. Each task reads a page starting at the current list size, appends it
 * through loadComplete, then reports read statistics and marks the whole category read. curMsg is
 * the list the adapter shows, so every change to it is followed by notifyDataSetChanged, and one
 * MediaPlayer plus the last pressed voice button are shared by playback, stop and onStop.
 */
package com.obteria.macyandlarry.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.business.ShareInfoComponent;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.UIHelper;
import com.obteria.macyandlarry.adapter.NoticesAdapter;
import com.obteria.macyandlarry.adapter.listener.NoticeAdapterListener;
import com.obteria.macyandlarry.api.ErrorHelper;
import com.obteria.macyandlarry.api.message.NoticeApi;
import com.obteria.macyandlarry.business.message.MsgTypeBiz;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.renlavik.eduxin.liaoning.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通知消息
 */
public class NoticesActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Rows currently shown; its size is also the offset of the next page to read, so clearing it
     * makes the next load start from 0.
     */
    private Group<Message> curMsg = new Group<Message>();
    public Group<Message> totalList = new Group<Message>();
    private ListView msgLV;
    private NoticesAdapter noticeAdapter;
    private PullToRefreshListView ptrLv;
    /**
     * Category taken from the intent extras; stays 0 when there are no extras, and is passed to
     * every page query and to the mark-as-read call.
     */
    private int message_type;

    private MessageDao msgListDao;
    private FriendDao friendDao;
    /**
     * 语音播放
     */
    private ImageButton lastPressVoiceButton;
    /**
     * Player for the current voice clip; null when nothing is loaded, replaced on each play and
     * released by stopMusic.
     */
    private MediaPlayer mMediaPlayer;
    private TextView title;

    private ClipboardManager cmb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xitongtuijian);

        // initView must run first because it builds the DAOs and the adapter that the load task
        // relies on; loadIntent then sets message_type before loadData queries with it.
        initView();
        loadIntent();
        loadData();
    }

    private void loadData() {
        cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // First page: the offset is curMsg.size(), which is 0 at this point, and the page size is
        // 10.
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(),
                10);
    }

    private void initView() {
        msgListDao = new MessageDao();
        friendDao = new FriendDao();
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        initRefresh();
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh() {
        // Only a pull at the end of the list triggers onRefresh, which reads the next page after
        // the rows already shown rather than reloading them.
        ptrLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        // The adapter is built over curMsg, so every add, remove or clear on curMsg is followed by
        // notifyDataSetChanged.
        noticeAdapter = new NoticesAdapter(NoticesActivity.this, curMsg, noticeAdapterListener);
        msgLV.setAdapter(noticeAdapter);
    }

    /**
     * 是否是路径包消息
     */
    public boolean isPathMsg(Message notice) {
        // The body is parsed as JSON and a subtype of "501" marks a path-package message; a body
        // that is not JSON throws, is logged, and yields false.
        String text = notice.getContent();
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(text);
            String subtype = json.optString("subtype");
            ret = "501".equals(subtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 是否需要调用统计接口 Pc消息、派安通、路径包3种消息不需要调用统计平台
     */
    public boolean needPostStatic(Message notice) {
        // Statistics are posted only for messages that are neither type 13, type 12 nor path
        // packages; for example a type-12 notice is never posted.
        return !isPcMsg(notice.getMessage_type()) && !isPathMsg(notice)
                && !isPingAnTong(notice.getMessage_type());
    }

    /**
     * 是否是Pc消息
     */
    public boolean isPcMsg(Integer message_type) {
        return 13 == StringUtil.parseInt(message_type);
    }

    /**
     * 是否是派安通消息
     */
    public boolean isPingAnTong(Integer message_type) {
        return 12 == StringUtil.parseInt(message_type);
    }

    /**
     * Pc消息、路径包消息不显示转发按钮
     */
    public boolean needForward(Message notice) {
        // Returns true when the forward button must be hidden, which showPop does on true; that is
        // the case for path-package and type-13 messages.
        return isPathMsg(notice) || isPcMsg(notice.getMessage_type());
    }

    /**
     * Returns the "content" field when the body is a JSON object with that key; otherwise,
     * including for non-JSON text, the raw body is returned unchanged.
     */
    public String getContent(Message notice) {
        String text = notice.getContent();
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("content"))
                text = json.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Long-press menu for one notice: shares the extracted text, wires the forward and delete
     * buttons, and always hides the copy button.
     */
    private void showPop(View view, final Message notice) {
        String text = getContent(notice);
        ShareInfoComponent sic = DialogUtil.getInstance().shareInfo(this, view, com.valrivel.common.R.layout.share_dialog,
                text);
        final Dialog dialog = sic.getDialog();
        sic.getDeletebutton().setBackgroundResource(com.valrivel.common.R.drawable.popup_side_l);
        // 转发按钮
        sic.getForwardbutton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding hands the whole notice to GroupTreeActivity under "forward_msg", with
                // message_type fixed at 9 rather than the category shown here.
                Bundle bundle = new Bundle();
                bundle.putSerializable("forward_msg", notice);
                bundle.putInt("message_type", 9);
                openActivity(GroupTreeActivity.class, bundle);
                dialog.dismiss();
            }
        });
        if (needForward(notice))
            sic.getForwardbutton().setVisibility(View.GONE);
        // 删除按钮
        sic.getDeletebutton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteNotice(notice);
                dialog.dismiss();
            }

            /**
             * 删除老师作业
             */
            private void deleteNotice(Message notice) {
                // Removes the row from the database by message id and sender id, then from curMsg;
                // the adapter refresh must follow so the list matches the data.
                msgListDao.deleteAllHomeWork(getContext(), notice.message_id, notice.sender_id);
                curMsg.remove(notice);
                noticeAdapter.notifyDataSetChanged();
            }
        });
        sic.getCopybutton().setVisibility(View.GONE);
    }

    /**
     * 音乐播放器初始化
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, String url) {
        // Runs on the worker thread started by playMusic and is synchronized with stopMusic, so a
        // stop cannot release the player halfway through setup. The previous button's animation is
        // reset and any old player is released before a new one is created.
        stopDongHua(lastPressVoiceButton);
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
            // prepare() blocks until the source is ready, which is why this runs off the UI
            // thread; if setDataSource or prepare throws, the error is only logged and the
            // listeners below are still attached.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both an error and a normal completion only reset the button image; the player itself is
        // kept until the next play or stopMusic.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopDongHua(voiceButton);
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopDongHua(voiceButton);
            }
        });
        // Remembered so that the next play or stopMusic can reset this button's animation.
        lastPressVoiceButton = voiceButton;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any playback and frees the player.
        stopMusic();
    }

    /**
     * 停止播放音乐
     */
    private synchronized void stopMusic() {
        // With a null player only the button reset runs; a player that has already stopped is
        // released without calling stop again.
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic(Message msg, final ImageButton voiceButton) {
        try {
            // The pressed button is reset first; the player setup then runs on a new thread
            // because prepare blocks.
            stopDongHua(voiceButton);
            String addioPath = msg.audio_path;
            // Paths starting with /cache are relative to the server, so the base URL from Init is
            // put in front of them before playing.
            if (addioPath.startsWith("/cache")) {// 本地语音加上ip
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
            }
            final String url = addioPath;
            new Thread() {

                @Override
                public void run() {
                    try {
                        initMediaplayer(voiceButton, url);
                        startDongHua(voiceButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopDongHua(voiceButton);
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopDongHua(voiceButton);
        }

    }

    /**
     * 播放动画
     */
    private void startDongHua(final ImageButton voiceButton) {
        // Posted to the UI thread because it is called from the playback thread; the
        // voice_play_notice drawable is cast to AnimationDrawable, so it must be an
        // animation-list.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                voiceButton.setImageResource(R.drawable.voice_play_notice);
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                animationDrawable.start();
            }
        });
    }

    /**
     * 关闭动画
     */
    private void stopDongHua(final ImageButton voiceButton) {
        // Also posted to the UI thread; a null button, as before the first play, is ignored.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (voiceButton != null) {
                    voiceButton.clearAnimation();
                    voiceButton.setImageResource(R.drawable.voice_play_03);
                }
            }
        });
    }

    private void loadIntent() {
        // Without extras, message_type stays 0, no title is set and no reminder is cleared.
        if (getIntent().getExtras() != null) {
            message_type = getIntent().getExtras().getInt("message_type");
            super.showBackWithTitle(MsgTypeBiz.getJiaXiaoTitle(message_type));

            // 清除提醒
            int type = StringUtil.parseInt(message_type);
            cancleNotice(type, "" + type);
        }

    }

    /**
     * Background read of one page from the local database. The params are message type, offset and
     * page size, all Integer; curOffset keeps the offset so onPostExecute can tell a first page
     * from a later one.
     */
    private class XiTongTuiJianLoadTask extends FixedAsyncTask<Object, Void, List<Message>> {
        public Integer curOffset;

        @Override
        protected List<Message> doInBackground(Object... params) {
            List<Message> mChatLists = null;

            try {
                // Set before the read, so the offset is known even when readNotices throws and
                // null is returned.
                curOffset = (Integer) params[1];
                mChatLists = msgListDao.readNotices((Integer) params[0], (Integer) params[1],
                        (Integer) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e.getMessage());
            }
            return mChatLists;
        }

        @Override
        protected void onPostExecute(List<Message> mChatLists) {
            // The pull indicator is stopped first on every path, including an empty or failed
            // result.
            ptrLv.onRefreshComplete();
            if (null == mChatLists || mChatLists.size() == 0) {// 如果为空时，如果是原来的数据就不做处理，如果是首次加载的数据，就隐藏列表
                if (curOffset == 0) {
                    findViewById(R.id.nothing).setVisibility(View.VISIBLE);
                    msgLV.setVisibility(View.GONE);
                }
            } else {
                if (curOffset == 0) {// a first page replaces the list (onNewMsg may reload while the first load runs)
                    curMsg.clear();
                    findViewById(R.id.nothing).setVisibility(View.GONE);
                    msgLV.setVisibility(View.VISIBLE);
                }
                // Rows are appended before statistics are posted, so the is_read changes made in
                // postStatic land on objects already in the list.
                loadComplete(mChatLists);
                updateReadStatic(mChatLists);
            }
        }

        /**
         * Posts statistics for each eligible notice, then marks the whole category read in the
         * database and calls UIHelper.showTab; any exception stops the remaining steps and is only
         * logged.
         */
        private void updateReadStatic(List<Message> mChatLists) {
            try {
                for (Message temp : mChatLists) {
                    if (needPostStatic(temp))
                        postStatic(temp);
                }
                // 将信息所属的组设为已读
                msgListDao.updateAllNoticesRead(message_type);
                UIHelper.showTab(NoticesActivity.this.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 提交统计信息
         */
        private void postStatic(final Message temp) {
            // In memory the flag is set to 1 before sending, so the same object is not posted
            // twice; the database copy changes only on a reply with code "1", so a failed post is
            // sent again when the page is next read from the database.
            if (temp.is_read_static != 1) {// 0:未读 1:已读
                // The current user's id is sent as the receiver id with the statistic.
                temp.receiver_id = ProcessUtil.getUser(getContext()).getUserId();
                temp.is_read_static = 1;
                // 列表里打开即已读：统计里报已读(此时内存中的 is_read 还是载入时的 0)
                temp.is_read = 1;
                final String message_id = temp.message_id;
                // 发起提交统计信息端请求
                Response.Listener<CodeMessage> staticListener = new Response.Listener<CodeMessage>() {

                    @Override
                    public void onResponse(CodeMessage response) {
                        LogUtil.d("提交统计信息成功，message_id=" + message_id);
                    }
                };
                // save2Local receives the parsed reply; only code "1" updates the local read flag,
                // and a database failure there is logged rather than thrown.
                LocalProcessor<CodeMessage> staticProcessor = new LocalProcessor<CodeMessage>() {
                    @Override
                    public void save2Local(Context ctx, CodeMessage response) throws DBError {
                        // 请求返回，更新本地数据库中的是否已读状态
                        if (null != response && "1".equals(response.getCode()))
                            updateStatic(message_id);
                    }

                    /**
                     * 保存数据,更新本地数据库中的是否已读状态
                     */
                    private void updateStatic(final String message_id) {
                        try {
                            msgListDao.updateReadStatic(getContext(), message_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("系统通知或作业，本地更新已读状态失败");
                        }
                    }
                };
                // Failures are only logged; the in-memory flags set above stay as they are.
                Response.ErrorListener staticErrorListener = new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final String errorMsg = new ErrorHelper().getMessage(getContext(), error);
                        LogUtil.e("提交统计信息失败:" + errorMsg);
                    }
                };
                NoticeApi.postStatic(getContext(), temp, staticListener, staticErrorListener,
                        staticProcessor);
            }
        }
    }

    /**
     * Appends the page and scrolls so the first new row is at the top; for example with 10 rows
     * shown and 10 added, the selection moves to position 10.
     */
    private void loadComplete(List<Message> mChatLists) {
        int lastPos = curMsg.size();
        curMsg.addAll(mChatLists);
        noticeAdapter.notifyDataSetChanged();
        msgLV.setSelection(lastPos);
    }

    @Override
    protected void onNewMsg() {
        curMsg.clear();
        noticeAdapter.notifyDataSetChanged();
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reads the page that starts right after the rows already shown.
        new XiTongTuiJianLoadTask().execute(message_type, curMsg.size(), 10);
    }

    private NoticeAdapterListener noticeAdapterListener = new NoticeAdapterListener() {

        @Override
        public void voiceOnClick(View v) {
            // The attachment is stored as a tag keyed by the view's own id; only its source_url is
            // used, wrapped in a bare Message for playMusic.
            AttachDescription attach = (AttachDescription) v.getTag(v.getId());
            Message audioMessage = new Message();
            audioMessage.audio_path = attach.source_url;
            playMusic(audioMessage, (ImageButton) v);
        }

        @Override
        public void multimediaOnLongClick(View v) {
            // A long press acts only on views tagged with a Message under R.id.gv_media; otherwise
            // nothing happens.
            Message notice = (Message) v.getTag(R.id.gv_media);
            if (notice != null)
                showPop(v, notice);
        }

        @Override
        public void imageOnClick(View v) {
            AttachDescription attach = (AttachDescription) v.getTag(v.getId());
            // 展示大图
            Message msg = new Message();
            // The big-image screen receives a Message that carries only source_image_url, under
            // the extra "msg".
            msg.source_image_url = attach.getSourseImgUrl();
            startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
        }

        @Override
        public void headOnClick(View v) {
        }
    };

}
