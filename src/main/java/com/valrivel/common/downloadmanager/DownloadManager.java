/*
 * Wraps the platform download service behind the calls DownloadUtils uses: enqueue a request,
 * query by id or status, and remove. Column names and status bits are the system's own, so cursors
 * from query are read with these constants directly. Pause and restart throw, while resume is a
 * no-op.
 */
package com.valrivel.common.downloadmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valrivel.common.BaseApp;

/**
 * 下载管理：DownloadUtils 用的那部分接口，下载本身交给系统的下载管理(android.app.DownloadManager)：
 * 登记请求、按状态或 id 查询(系统的 Cursor 在记录变化时通知)、删除。
 * 状态值和列名与系统的相同。系统自己排队、等网络、暂停和继续下载，不给应用暂停或重新下载的接口。
 */
public class DownloadManager {

	public static final String COLUMN_ID = android.app.DownloadManager.COLUMN_ID;
	public static final String COLUMN_TITLE = android.app.DownloadManager.COLUMN_TITLE;
	public static final String COLUMN_URI = android.app.DownloadManager.COLUMN_URI;
	public static final String COLUMN_TOTAL_SIZE_BYTES = android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES;
	public static final String COLUMN_LOCAL_URI = android.app.DownloadManager.COLUMN_LOCAL_URI;
	public static final String COLUMN_STATUS = android.app.DownloadManager.COLUMN_STATUS;
	public static final String COLUMN_REASON = android.app.DownloadManager.COLUMN_REASON;
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR;

	// 状态位，与系统的值相同(可组合做查询条件)
	public static final int STATUS_PENDING = 1 << 0;
	/**
	 * Example: STATUS_PENDING | STATUS_RUNNING is 1 | 2 = 3, which selects queued and active
	 * downloads in Query.setFilterByStatus.
	 */
	public static final int STATUS_RUNNING = 1 << 1;
	public static final int STATUS_PAUSED = 1 << 2;
	public static final int STATUS_SUCCESSFUL = 1 << 3;
	public static final int STATUS_FAILED = 1 << 4;

	/**
	 * The platform service that every call delegates to.
	 */
	private final android.app.DownloadManager mSystem;

	/**
	 * @param resolver    应用的 ContentResolver
	 * @param packageName 应用包名
	 */
	public DownloadManager(ContentResolver resolver, String packageName) {
		// The context comes from BaseApp, not from the arguments. Constructing this before BaseApp
		// has a context fails fast instead of leaving mSystem null.
		Context context = BaseApp.getContext();
		if (context == null) {
			throw new IllegalStateException("BaseApp not created");
		}
		mSystem = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/** 下载请求：地址、目标位置、网络类型、通知、说明等，都是系统请求的设置 */
	public static class Request extends android.app.DownloadManager.Request {
		public Request(Uri uri) {
			super(uri);
		}
	}

	/** 查询条件：按 id、按状态(状态位可组合) */
	public static class Query extends android.app.DownloadManager.Query {
		/**
		 * Overridden only to narrow the return type, so chained calls keep this Query type.
		 */
		@Override
		public Query setFilterByStatus(int flags) {
			super.setFilterByStatus(flags);
			return this;
		}
	}

	/** 登记下载，返回下载 id */
	public long enqueue(Request request) {
		// The returned id is the system's download id, usable in remove and in
		// Query.setFilterById.
		return mSystem.enqueue(request);
	}

	public Cursor query(Query query) {
		// The caller owns the returned Cursor and must close it.
		return mSystem.query(query);
	}

	/** 停止并删除下载(含未完成的文件)，返回删除的条数 */
	public int remove(long... ids) {
		return mSystem.remove(ids);
	}

	/** 系统等到网络或重试时间会自己继续暂停的下载，没有要做的 */
	public void resumeDownload(long... ids) {
	}

	/** 系统不给应用暂停下载的接口 */
	public void pauseDownload(long... ids) {
		// Callers must be ready for UnsupportedOperationException here, unlike resumeDownload,
		// which returns silently.
		throw new UnsupportedOperationException("系统下载管理不支持暂停");
	}

	/** 系统不给应用重新下载的接口 */
	public void restartDownload(long... ids) {
		throw new UnsupportedOperationException("系统下载管理不支持重新下载");
	}
}
