/*
 * Stands in as a started service that immediately stops itself, since the system performs the
 * downloads.
 */
package com.valrivel.common.downloadmanager.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：DownloadUtils 初始化时启动。下载由系统的下载管理执行，这个服务没有要做的，启动后就停止。
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stopSelf(startId) stops only if no newer start arrived. START_NOT_STICKY keeps the
		// system from restarting the service after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
