/*
 * Sets up process-wide services when the application starts: it keeps the application context in a
 * static field for getContext, then initialises the request manager, the image loader and the
 * crash handler. Volley logging and Stetho follow the LogUtil debug flag.
 */
package com.valrivel.common;

import android.app.Application;
import android.content.Context;

import com.android.volley.VolleyLog;
import com.facebook.stetho.Stetho;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.utils.LogUtil;

import java.io.File;

public class BaseApp extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this assignment runs.
		sContext = getApplicationContext();
		RequestManager.init(BaseApp.this); // 网络请求初始化

		// 初始化ImageLoader
		initImageLoader(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		// The same flag turns on Volley's verbose logging and, only in debug, Stetho inspection.
		VolleyLog.DEBUG = LogUtil.isDebug;
		
		if(LogUtil.isDebug) {
            Stetho.initializeWithDefaults(this);
        }
	}
	
	public static Context getContext(){
		return sContext;
	}

	protected void initImageLoader(Context context) {
		// The memory cache gets an eighth of the maximum heap, so a 256 MB heap gives a 32 MB
		// cache.
		int memoryCacheSize = (int) Runtime.getRuntime().maxMemory();
		memoryCacheSize = memoryCacheSize / 8;
		File cacheDir = new File(context.getCacheDir().getPath() + "/images");
		// 超时：7天
		int maxCacheTimeInSecond = 60 * 60 * 24 * 7;

		// LIFO loads the most recently requested images first; connect and read timeouts are 5
		// seconds each.
		ImageLoaderConfiguration builder = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCache(new LruMemoryCache(memoryCacheSize))
				.diskCache(
						new LimitedAgeDiscCache(cacheDir, maxCacheTimeInSecond))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 5 * 1000))
				.build();
		// The loader is a global singleton, so this configuration applies to every later display
		// call.
		ImageLoader.getInstance().init(builder);
	}
}
