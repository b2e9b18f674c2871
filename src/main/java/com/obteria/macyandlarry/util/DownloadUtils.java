/*
 * Downloads a URL on a new thread into the resource-cache file named after that URL. Start,
 * progress, success and failure callbacks reach the main thread through one Handler. One cancel
 * counter is shared by all downloads: each download remembers its value at start and stops
 * reporting once the value changes. Since the instance is a singleton, cancle stops every download
 * running at that moment, not just one.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 资源文件下载：在子线程下载到资源缓存目录(FileUtil.createFileByUrl)，回调在主线程
 */
public class DownloadUtils {

    /**
     * 15 seconds, used for both the connect timeout and the timeout of each read.
     */
    private static final int TIME_OUT = 15 * 1000;

    private static DownloadUtils instance;

    /**
     * This Handler on the main looper is how every callback reaches the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Counts cancels; a download that started before the latest cancel reports nothing. */
    private volatile int mCancelGen;

    /**
     * onStart receives the declared length, or -1 when the server sends none; onProcess receives
     * the running byte total, not a fraction.
     */
    public interface CallBack {
        void onSuccess(File cacheFile);

        void onStart(int totle);

        void onProcess(int currentLength);

        void onFailure(String reason);
    }

    private DownloadUtils() {
    }

    public static synchronized DownloadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    public void cancle() {
        // A download started after this call captures the new value and runs normally.
        mCancelGen++;
    }

    public void download(Context context, final String url, final CallBack callBack) {
        // Read on the caller's thread before the worker starts, so a cancle issued while the
        // thread is still starting still counts.
        final int gen = mCancelGen;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doDownload(url, callBack, gen);
            }
        }, "DownloadUtils").start();
    }

    private void doDownload(String url, final CallBack callBack, int gen) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            // Asking for an unencoded body keeps the reported length comparable with the byte
            // totals passed to onProcess.
            conn.setRequestProperty("Accept-Encoding", "identity");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // For example, a 404 reply reports "http 404". No file has been created yet at
                // this point.
                postFailure(callBack, "http " + code);
                return;
            }
            final int total = conn.getContentLength();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart(total);
                }
            });
            // The file is created only after the status check, and an existing file with the same
            // name is overwritten.
            final File file = FileUtil.createFileByUrl(url);
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            int done = 0;
            while ((len = in.read(buf)) != -1) {
                // Checked after each read and before writing, so a cancelled download stops within
                // one 8 KB buffer and posts no further callbacks.
                if (mCancelGen != gen) {
                    return;
                }
                out.write(buf, 0, len);
                done += len;
                // Each chunk posts its own runnable, so a 1 MB body read in chunks of at most 8 KB
                // queues at least 128 progress callbacks.
                final int current = done;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onProcess(current);
                    }
                });
            }
            out.flush();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because a cancle can land between posting
                    // this runnable and running it.
                    if (mCancelGen == gen) {
                        callBack.onSuccess(file);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(e);
            // A failure that comes after a cancel is only logged. A null e.getMessage() is passed
            // on as the text "null" by String.valueOf.
            if (mCancelGen == gen) {
                postFailure(callBack, String.valueOf(e.getMessage()));
            }
        } finally {
            // The streams and the connection are released on every path, including the early
            // returns for a non-200 reply or a cancel; a failing close is only logged.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postFailure(final CallBack callBack, final String reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(reason);
            }
        });
    }
}
