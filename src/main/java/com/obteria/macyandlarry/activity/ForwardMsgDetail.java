/*
 * Shows one forwarded message, taken from the serializable "forward_msg" extra, in a list whose
 * pull-to-refresh is turned off. onCreate must run initView before loadData, because initView
 * creates the adapter that loadData adds the message to. Adapter callbacks open images full size
 * and play voice attachments: playMusic builds the URL and starts a thread that prepares a
 * MediaPlayer and then starts the button's animation. mMediaPlayer and lastPressVoiceButton are
 * shared between that thread and onStop; both initMediaplayer and stopMusic are synchronized on
 * the activity to guard the player.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.adapter.HomeWorkAdapter;
import com.obteria.macyandlarry.adapter.listener.NoticeAdapterListener;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.renlavik.eduxin.liaoning.R;

public class ForwardMsgDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * The button whose animation is reset when the next clip starts; it is null until the first
     * clip plays.
     */
    private ImageButton lastPressVoiceButton;

    private MediaPlayer mMediaPlayer;

    private ListView msgLV;

    private HomeWorkAdapter homeworkAdapter;

    private Message forward_msg;

    private PullToRefreshListView ptrLv;

    /**
     * Backs the adapter; loadData fills it through homeworkAdapter.add.
     */
    private Group<Message> curMsg = new Group<Message>();

    private TextView title;
    public Group<Message> totalList = new Group<Message>();
    private NoticeAdapterListener noticeAdapterListener = new NoticeAdapterListener() {
        @Override
        public void voiceOnClick(View v) {
            // The attachment is stored as a view tag keyed by the view's own id, and its URL is
            // wrapped in a temporary Message because playMusic takes a Message.
            AttachDescription attach = (AttachDescription) v.getTag(v.getId());
            Message audioMessage = new Message();
            audioMessage.audio_path = attach.source_url;
            playMusic(audioMessage, (ImageButton) v);
        }

        @Override
        public void multimediaOnLongClick(View v) {

        }

        @Override
        public void imageOnClick(View v) {
            AttachDescription attach = (AttachDescription) v.getTag(v.getId());
            Message msg = new Message();
            // Only the source image URL is copied into the Message passed to BigImageActivity.
            msg.source_image_url = attach.getSourseImgUrl();
            startActivity(new Intent(getContext(), BigImageActivity.class).putExtra("msg", msg));
        }

        @Override
        public void headOnClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xitongtuijian);
        initView();
        // loadIntent runs before loadData so that forward_msg is set when it is added to the
        // adapter.
        loadIntent();
        loadData();
    }

    private void loadData() {

        homeworkAdapter.add(forward_msg);
    }

    private void initView() {
        ImageButton returnButton = (ImageButton) this.findViewById(R.id.image_btn_left);
        if (returnButton != null) {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.forward_detail);
        ptrLv = (PullToRefreshListView) findViewById(R.id.msg_list);
        initRefresh();
    }

    private void initRefresh() {
        // Set a listener to be invoked when the list should be refreshed.
        ptrLv.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrLv.setOnRefreshListener(this);
        msgLV = ptrLv.getRefreshableView();
        homeworkAdapter = new HomeWorkAdapter(getContext(), curMsg, noticeAdapterListener);
        msgLV.setAdapter(homeworkAdapter);
    }

    private void loadIntent() {
        if (getIntent().getExtras() != null) {
            forward_msg = (Message) getIntent().getExtras().getSerializable("forward_msg");
        }
    }

    /**
     * This runs on the worker thread started by playMusic, because prepare() blocks while the URL
     * loads. A player that already exists (playing or finished) is stopped and released first, so
     * the tapped clip always plays.
     */
    private synchronized void initMediaplayer(final ImageButton voiceButton, final String url) {
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMediaPlayer = new MediaPlayer();
        LogUtil.i("url:" + url);
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // The error and completion listeners both reset the animation of the button this call
            // started, not of lastPressVoiceButton.
            mMediaPlayer.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        lastPressVoiceButton = voiceButton;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player when the screen leaves view, so audio does not keep playing in the
        // background.
        stopMusic();
    }

    private synchronized void stopMusic() {
        if (mMediaPlayer != null) {
            // stop() is only called while playing; release() and the null assignment run in every
            // case, so the next initMediaplayer always builds a new player.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");
        }
    }

    /**
     * 播放语音文件
     */
    private void playMusic(Message msg, final ImageButton voiceButton) {
        try {
            stopDongHua(voiceButton);
            String addioPath = msg.audio_path;
            // A path starting with "/cache" is relative to the server, so the base URL is put in
            // front of it; for example "/cache/a.amr" becomes the base URL followed by
            // "/cache/a.amr". Any other path is used as it is.
            if (addioPath.startsWith("/cache")) {
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + addioPath;
            }
            final String url = addioPath;
            new Thread() {
                public void run() {
                    try {
                        initMediaplayer(voiceButton, url);
                        // Runs only after initMediaplayer returns, so the animation starts once
                        // start() has been reached or its exception has been caught.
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

    private void startDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                voiceButton.setImageResource(R.drawable.voice_play_notice);
                // The cast requires voice_play_notice to be an animation drawable; the animation
                // is started on the UI thread because this is called from the worker thread.
                AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton.getDrawable();
                animationDrawable.start();
            }
        });
    }

    private void stopDongHua(final ImageButton voiceButton) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The null check covers the first play, when lastPressVoiceButton has not been set
                // yet.
                if (voiceButton != null) {
                    voiceButton.clearAnimation();
                    voiceButton.setImageResource(R.drawable.voice_play_03);
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }
}
