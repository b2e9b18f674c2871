/*
 * Plays one audio clip at a time through a shared MediaPlayer and shows playback on an ImageButton
 * by swapping a still image for a frame animation. playMusic resolves the path, then a background
 * thread sets up and starts the player under this object's lock, which stopMusic also holds. The
 * animation starts only if the player reports playing; otherwise a toast is shown. Every image
 * change is posted through runOnUiThread, so the context must be an Activity.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renlavik.eduxin.liaoning.R;

/**
 * 功能描述(音频播放工具)
 */
public class AudioPlayUtil {
    protected Context mCtx;
    /**
     * Null before the first play and after stopMusic; otherwise the same player is reused across
     * plays.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Button of the latest setup; the next play and stopMusic both reset its image.
     */
    private ImageButton lastPressVoiceButton;

    //专门设置音频播放时,显示静态和动画资源可配置项
    private int mDefaultId = -1;
    /**
     * -1 means unset: voice_play_notice is then used for the animation and voice_play_03 for the
     * still image.
     */
    private int mAnimId = -1;

    public AudioPlayUtil(Context ctx) {
        mCtx = ctx;
    }

    /**
     * 功能描述：配置静态和动画资源
     * @param defaultResId  defaultResId 静态资源
     * @param animResId    animResId 动画资源
     */
    public void configResource(int defaultResId, int animResId) {
        this.mDefaultId = defaultResId;
        this.mAnimId = animResId;
    }

	/**
	 * 播放音乐
	 * @param url    音频播放所在路径
	 * @param voiceButton  音频控制按钮
	 */
    public void playMusic(final String url, final ImageButton voiceButton) {
        try {
            stopDongHua(voiceButton);

            String addioPath = url;
            // Only paths starting with "/cache" get the base URL prefixed, so "/cache/a.mp3"
            // becomes base + "/cache/a.mp3"; anything else is used as given.
            if (url.startsWith("/cache")) {
                addioPath = Init.getInstance().getJIEKOU_BASE_URL() + url;
            }

            final String url2 = addioPath;
            // prepare() blocks until the source is ready, so setup runs off the calling thread.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        boolean playing;
                        // Sharing the monitor with stopMusic keeps a stop from releasing the
                        // player mid-setup; isPlaying is read inside the lock because stopMusic
                        // may null the field right after.
                        synchronized (AudioPlayUtil.this) {
                            initMediaplayer(voiceButton, url2);
                            playing = mMediaPlayer.isPlaying();
                        }
                        // Setup errors are swallowed in initMediaplayer, so a player that is not
                        // playing is how a failure shows up here.
                        if (playing) {
                        	startDongHua(voiceButton);
                        } else {
                            ((Activity) mCtx).runOnUiThread(new Runnable() {
                                @SuppressLint("ShowToast")
                                public void run() {
                                    Toast.makeText(mCtx, "播放失败", 0).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopDongHua(voiceButton);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            // A null url throws at startsWith and ends up here.
            e.printStackTrace();
            stopDongHua(voiceButton);
        }
    }

    /**功能描述: 停止音频播放 */
    public synchronized void stopMusic() {
        stopDongHua(lastPressVoiceButton);
        if (mMediaPlayer != null) {
            // release() frees the player, and nulling it makes the next play build a new one.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtil.i("stop play...");
        }
    }

    /**
	 * 功能描述:开启音频动画效果
	 * @param voiceButton
	 */
	public void startDongHua(final ImageButton voiceButton) {
		((Activity) mCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
                if (mAnimId == -1) {
                    voiceButton.setImageResource(R.drawable.voice_play_notice);
                } else {
                    voiceButton.setImageResource(mAnimId);
                }

				// The cast needs the chosen resource to be an AnimationDrawable.
				AnimationDrawable animationDrawable = (AnimationDrawable) voiceButton
						.getDrawable();
				animationDrawable.start();
			}
		});
	}

	/**
	 * 功能描述: 停止音频动画效果
	 * @param voiceButton 音频控制按钮
	 */
	public void stopDongHua(final ImageButton voiceButton) {
		((Activity) mCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (voiceButton != null) {
					// The frame animation ends because its drawable is replaced by the still image
					// below.
					voiceButton.clearAnimation();
                    if (mDefaultId == -1) {
                        voiceButton.setImageResource(R.drawable.voice_play_03);
                    } else {
                        voiceButton.setImageResource(mDefaultId);
                    }
				}
			}
		});
	}

    /**
     * 功能描述: 播放音频对象初始化
     * @param voiceButton 音频控制按钮
     * @param url 播放音频路径
     */
    private void initMediaplayer(final ImageButton voiceButton, final String url) {
        stopDongHua(lastPressVoiceButton);
        // An existing player is reused; reset() returns it to the idle state so a new data source
        // can be set.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        } else {
            mMediaPlayer = new MediaPlayer();
        }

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

        // Returning true marks the error as handled, so the completion listener is not also
        // called.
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

        // Recorded even when preparation failed.
        lastPressVoiceButton = voiceButton;
    }

}
