/*
 * Measures audio duration with a throwaway MediaPlayer.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 语音工具
 */
public class MediaUtil {

    private MediaUtil() {
    }

    /**
     * 取语音(本地路径或网址)的时长，按秒向上取整，写成 5'' 这样；
     * 打不开时抛出异常(调用处保留原来的时长)
     */
    public static String getVoiceLength(Context context, String url) throws Exception {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
            int ms = player.getDuration();
            if (ms < 0) {
                ms = 0;
            }
            // Rounds up to whole seconds, so 1001 ms gives 2'' and 0 ms gives 0''.
            return ((ms + 999) / 1000) + "''";
        } finally {
            // Released on every path, so a failed prepare does not keep the player.
            player.release();
        }
    }
}
