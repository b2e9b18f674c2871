/*
 * Runs one download at a time through a single shared instance, and every static call does nothing
 * until init has created it. doDownlaod and doRequest first look for a paused, pending, running or
 * finished entry with a matching URL, and then resume, reuse or re-enqueue it; otherwise they
 * enqueue a new one. That entry's id becomes the current download. A content observer on its
 * cursor re-reads the status on each change and turns it into onStart, onProcess, onPaused,
 * onSuccess or onFailure calls. Finishing, failing or cancelling detaches the observer.
 */
package com.valrivel.common.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.valrivel.common.downloadmanager.downloads.DownloadService;

import java.io.File;
import java.net.URLDecoder;

public class DownloadUtils {

	public static String tag = "DownloadUtils";
	
	public static interface DLRequestListener {
		public void onSuccess(File file);
		public void onFailure(int error);
		public void onPaused(int reason);
		public void onStart(int size);
		public void onProcess(int percent);
	}
	
	public static class ErrorReason {
		public static final int ERROR_UNKNOWN = 1000;
		public static final int ERROR_FILE_ERROR = 1001;
		public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
		public static final int ERROR_HTTP_DATA_ERROR = 1004;
		public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
		public static final int ERROR_INSUFFICIENT_SPACE = 1006;
		public static final int ERROR_DEVICE_NOT_FOUND = 1007;
		public static final int ERROR_CANNOT_RESUME = 1008;
		public static final int ERROR_FILE_ALREADY_EXISTS = 1009;
	}
	
	public static class PausedReason {
		public static int PAUSED_BY_RETRY = 1;
		public static int PAUSED_BY_WAIT_NETWORK = 2;
		public static int PAUSED_BY_NON_WIFI = 3;
		public static int PAUSED_BY_UNKNOWN = 4;
	}
	
	/**
	 * 实际做下载和管理的单例实体类
	 */
	protected static DownloadUtils sInstance = null;
	
	/**
	 * 在应用启动的时候，初始化出一个对象
	 * @param cxt
	 */
	public static void init(Context cxt) {
		// Later calls keep the first instance and ignore their context.
		if (sInstance == null) {
			sInstance = new DownloadUtils(cxt);
		} 
	}
	
	/**
	 * 在指定的目录下下载文件，若该文件若存在直接返回存在的文件
	 * 
	 * @param url 下载的资源链接
	 * @param saveDir 下载到目的目录
	 * @param ll 下载的资源回调函数
	 */
	public static long doDownlaod(String url, String saveDir, DLRequestListener ll) {
		// Returns -1 without calling the listener when init has not run; otherwise returns the id
		// of the reused or enqueued download.
		if (sInstance == null) {
			return -1;
		} 
		// Resetting the size lets onStart fire again. Clearing the stored request makes
		// startDownload build a default Wi-Fi-only request.
		sInstance.mCurrentFileSize = 0;
		sInstance.mRequest = null;
		sInstance.download(url, saveDir, ll);
		return sInstance.mIds;
	}
	
	//使用外部建立的DownloadRequest进行下载
	public static long doRequest(DownloadRequest request) {
		if (sInstance == null) {
			Log.e(tag, "DownloadUtils Instance isn't init.");
			return -1;
		} 
		sInstance.mCurrentFileSize = 0;
		// The external request is enqueued as given. A null save dir keeps the folder from the
		// previous call.
		sInstance.mRequest = request;
		sInstance.download(request.mUrl, null, request.mListener);
		return sInstance.mIds;
	}
	
	public static void cancel(long ids) {
		if (ids != -1 && sInstance != null) {
			sInstance.mDownloadManager.remove(ids);
			// The observer is detached even when ids is not the download it watches.
			sInstance.closeContentListener();
		}
	}

	public static void cancelAll() {
	}
	
	public static void cancelCurrent() {
		// An mIds of -1 means no download has been started or matched yet.
		if (sInstance != null && sInstance.mIds != -1) {
			sInstance.mDownloadManager.remove(sInstance.mIds);
			sInstance.closeContentListener();
		}
	}
	
	public static void pause(long ids) {
		if (sInstance != null) {
			sInstance.mDownloadManager.pauseDownload(ids);
		}
	}
	
	public static void pauseCurrent() {
		if (sInstance != null) {
			sInstance.mDownloadManager.pauseDownload(sInstance.mIds);
		}
	}
	
	public static void resume(long ids) {
		if (sInstance != null) {
			sInstance.mDownloadManager.resumeDownload(ids);
		}
	}
	
	public static void resumeCurrent() {
		if (sInstance != null) {
			sInstance.mDownloadManager.resumeDownload(sInstance.mIds);
		}
	}
	
	public static void restart(long ids) {
		if (sInstance != null) {
			sInstance.mDownloadManager.restartDownload(ids);
		}
	}
	
	public static void restartCurrent() {
		if (sInstance != null) {
			sInstance.mDownloadManager.restartDownload(sInstance.mIds);
		}
	}
	
	//实例成员
	private DownloadManager mDownloadManager = null;
	private Context mContext = null;
	/**
	 * Subfolder of public storage used by default requests. A non-empty saveDir replaces it, and
	 * the new value stays for later calls.
	 */
	private String mSaveDir = "/download/";
	private DLRequestListener mCallback = null;
	private Cursor mCursor = null;
	/**
	 * Id of the current download, or -1 before the first one. checkPausedList overwrites it
	 * whenever it finds a match.
	 */
	private long mIds = -1;
	/**
	 * Status and local URI of the last match found by checkPausedList, read by download.
	 */
	private int mStatusFlags = 0x00;
	private String mLocalUri = "";
	/**
	 * Created together with the instance, so its Handler binds to the Looper of the thread that
	 * ran init, and status callbacks run there; Handler() throws if that thread has no Looper.
	 */
	private DownloadContentObserver mListener = new DownloadContentObserver();
	private DownloadRequest mRequest = null;
	
	/**
	 * 构造函数，做一些初始化的工作
	 * @param context
	 */
	private DownloadUtils(Context context) {
		mContext = context;
		mDownloadManager = new DownloadManager(mContext.getContentResolver(), mContext.getPackageName());
		// The service is started once, when the instance is created.
		startDownloadService();
	}
	
	/**
	 * 下载方法的真正实现
	 * 1) 先判断资源是否已经存在
	 * @param uri
	 * @param saveDir
	 * @param l
	 */
	private void download(String uri, String saveDir, DLRequestListener l) {
		mCallback = l;
		if (saveDir != null && saveDir.length() != 0) {
			mSaveDir = saveDir;
		} 
		
		// A match also loads mIds, mStatusFlags and mLocalUri from that entry.
		if (checkPausedList(uri)) {
			Log.i(tag, "download url is exist!");
			if (mIds == -1) {
				mCallback.onFailure(ErrorReason.ERROR_UNKNOWN);
				return;
			}
			Log.v(tag, "mStatusFlags: " + Integer.toString(mStatusFlags));
			// Running and other statuses go to default: nothing is enqueued, and the observer is
			// just attached to the existing download.
			switch(mStatusFlags){
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
				mDownloadManager.resumeDownload(mIds);
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v(tag, "mLocalUri: " + mLocalUri);
				File tFile = new File(getLocationPath(mLocalUri));
				// A finished entry whose file still exists is reported at once, and no observer is
				// attached. If the file is gone, the entry is removed and the download is enqueued
				// again.
				if (tFile != null && tFile.exists()) {
					mCallback.onSuccess(tFile);
					return;
				}
				mDownloadManager.remove(mIds);
				mIds = startDownload(uri, l);
				break;
			default:
				break;
			}
		} else {
			mIds = startDownload(uri, l);
		}
		openContentListener();
	}
	
	/**
	 * 检查该下载URL是否已经存在
	 * @param url
	 * @return
	 */
	private boolean checkPausedList(String url) {
		boolean ret = false;
		// The statuses are OR-ed into one mask, so a single query returns entries in any of the
		// four states; failed downloads never match.
		int finterFilters = DownloadManager.STATUS_PAUSED
				| DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_SUCCESSFUL;
		DownloadManager.Query q = new DownloadManager.Query().setFilterByStatus(finterFilters);
		Cursor c = mDownloadManager.query(q);
		while (c != null && c.moveToNext()) {
			String tmpUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
			Log.v(tag, "tmpUrl: " + tmpUrl);
			Log.v(tag, "   url: " + url);
			// An entry matches when the requested URL ends with its stored URI, so an equal URL
			// matches. The first match wins.
			if (!url.toString().endsWith(tmpUrl)) {
				continue;
			}
			ret = true;
			mIds = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
			mStatusFlags = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			mLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			break;
		}
		if (c != null) {
			c.close();
		}
		return ret;
	}
	
	private void startDownloadService() {
		Intent dpIntent = new Intent();
		dpIntent.setClass(mContext, DownloadService.class);
		mContext.startService(dpIntent);
	}
	
	private long startDownload(String uri, DLRequestListener l) {
		// A request from doRequest keeps its own destination and network settings, and mSaveDir is
		// not used.
		if (mRequest != null) {
			return mDownloadManager.enqueue(mRequest);
		}
		
		//做一个通用的下载到默认的location上去
		DownloadRequest request = new DownloadRequest(uri, l);
		// The return value is ignored, so the request is enqueued even when no destination was set
		// here.
		request.setDestinationDir(mSaveDir, getFileNameByUrl(uri));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setShowRunningNotification(false);
		request.setDescription("Just for test");
		request.setVisibleInDownloadsUi(false);

		return mDownloadManager.enqueue(request);
	}
	
	/**
	 * 利用下载id，获得下载响应的下载对象
	 * @param ids 下载id
	 * @return 返回包括对应下载ids的集合
	 */
	private Cursor getCursorByIds(long ids) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(ids);
		return mDownloadManager.query(query);
	}
	
	/**
	 * Total size seen for the current download; 0 means onStart has not fired yet.
	 */
	private int mCurrentFileSize = 0;  
	private void queryDownloadsStatus() {
		Cursor c = getCursorByIds(mIds);
		try {
			// When no row is found for the id, nothing is reported.
			if ((c != null) && c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				int fileLocalCol = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				int reasonCol = c.getColumnIndex(DownloadManager.COLUMN_REASON);
				int titleCol = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
				int fileSizeCol = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int bytesDLCol = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				String title = c.getString(titleCol);
				int fileSize = c.getInt(fileSizeCol);
				int bytesDL = c.getInt(bytesDLCol);
				String localName = c.getString(fileLocalCol);
				int reason = c.getInt(reasonCol);
				StringBuilder sb = new StringBuilder();
				sb.append(title).append("\n");
				sb.append("Downloaded ").append(bytesDL).append(" / ").append(fileSize);
				
				switch(status){
				// There is no break here: a paused download logs and then falls into the pending
				// branch, so both statuses report onPaused with the manager's reason code.
				case DownloadManager.STATUS_PAUSED:
					Log.v(tag, "STATUS_PAUSED");
				case DownloadManager.STATUS_PENDING:
					Log.v(tag, "STATUS_PENDING");
					Log.v(tag, "pending reason: " + reason);
					mCallback.onPaused(reason);
					break;
				case DownloadManager.STATUS_RUNNING:
					// onStart fires once, the first time a positive total size is seen.
					if (mCurrentFileSize == 0 && fileSize > 0) {
						mCurrentFileSize = fileSize;
						mCallback.onStart(mCurrentFileSize);
					}
					if (fileSize > 0) {
						// Multiplying by 100L keeps the product in long range. For 50,000 of
						// 200,000 bytes, 5,000,000 / 200,000 gives 25. An int product would
						// overflow once more than about 21 MB has been downloaded.
						int process = (int) (bytesDL * 100L / fileSize);
						mCallback.onProcess(process);
					}
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.v(tag, "finish!");
					File tFile = new File(getLocationPath(localName));
					// A finished entry with no file on disk is removed and reported as
					// ERROR_FILE_ERROR.
					if (tFile != null && tFile.exists()) {
						mCallback.onSuccess(tFile);
					} else {
						mDownloadManager.remove(mIds);
						mCallback.onFailure(ErrorReason.ERROR_FILE_ERROR);
					}
					closeContentListener();
					break;
				case DownloadManager.STATUS_FAILED:
					Log.v(tag, "load error! reason: " + Integer.toString(reason));
					mDownloadManager.remove(mIds);
					// The manager's reason code goes straight to the listener and is not mapped to
					// ErrorReason.
					mCallback.onFailure(reason);
					closeContentListener();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			mDownloadManager.remove(mIds);
			mCallback.onFailure(ErrorReason.ERROR_UNKNOWN);
			closeContentListener();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void openContentListener() {
		// Closing first keeps only one registered cursor, so the observer follows a single
		// download.
		if (mCursor != null) {
			closeContentListener();
		}
		mCursor = getCursorByIds(mIds);
		if (mCursor != null) {
			mCursor.registerContentObserver(mListener);
		}
	}
	
	private void closeContentListener() {
		if (mCursor != null) {
			mCursor.unregisterContentObserver(mListener);
			mCursor.close();
			mCursor = null;
		}
	}
	
	public static String getFileNameByUrl(String uri) {
		String ret;
		String lastfilename = uri.substring(uri.lastIndexOf("/") + 1);
		int tmpIndex = lastfilename.indexOf("?");
		if (tmpIndex == -1) {
			ret = lastfilename;
		} else {
			ret = lastfilename.substring(0, tmpIndex);
		}
		return ret;
	}
	
	private String getLocationPath(String path) {
		String ret = path;
		if (path.startsWith("file://")) {
			ret = path.substring(7);
		}
		return URLDecoder.decode(ret);
	}
	
	private class DownloadContentObserver extends ContentObserver {
		public DownloadContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Each change to the watched cursor's data re-reads the current download's status.
			queryDownloadsStatus();
		}
	}
}
