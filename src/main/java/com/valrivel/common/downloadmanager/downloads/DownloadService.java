package com.valrivel.common.downloadmanager.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the download-provider library's service (no registry serves it).
 * 下载服务：DownloadUtils 初始化时启动。下载本身由 DownloadManager 的后台线程执行，
 * 服务只是让下载有一个运行中的组件，不做别的事。
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
