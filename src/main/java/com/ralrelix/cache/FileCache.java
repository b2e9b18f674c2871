/*
 * Caches images and other files downloaded by URL on device storage, names each file after an MD5
 * of its URL, and shows the images in ImageViews. showPic builds the cache path and calls
 * realShowpic. If the file exists, it is decoded (downsampled and held in a static soft-reference
 * map) and shown. Otherwise a placeholder is set and a pool task downloads the file, reports the
 * path to the callback, and posts a message to MyHandler, which re-enters realShowpic on the
 * handler's thread to show it. Each instance keeps its own handler, callback and last shown
 * bitmap, while the bitmap map, the download marks and the loading image are static and shared.
 */
package com.ralrelix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrelix.utils.FileCacheFileUtil;
import com.ralrelix.utils.FileCacheMd5Util;
import com.ralrelix.utils.FileCacheStringUtil;
import com.ralrelix.utils.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 简化读取文件缓存，可以直接返回位图资源，内存优化（setimagebitmap）
 */
public class FileCache {
	/**
	 * Maps a local file path to a soft reference to its decoded bitmap, so the collector may clear
	 * values while the keys remain. 20 is only the initial capacity; entries leave only through
	 * removeFromImageCache or reSetImageFileDownloadSign.
	 */
	private static LinkedHashMap<String, SoftReference> imageCache = new LinkedHashMap<String, SoftReference>(
			20);

	/**
	 * Placeholder shown while a file is missing or fails to decode; null means none. Starts from
	 * loadingResId and is replaced by the showPic overloads that take defaultPicResId.
	 */
	private Integer resId;

	/**
	 * Empties both static maps, so every URL may be downloaded again; cached bitmaps are dropped
	 * from the map but not recycled.
	 */
	public void reSetImageFileDownloadSign() {
		try {
			imageCache.clear();
			fileDownloadSignHashMap.clear();

		} catch (Exception e) {

		}
	}

	/**
	 * Sets the placeholder for this instance and, through the static field, for every instance
	 * created afterwards.
	 */
	public void setLoadingImage(int resId) {
		this.resId = resId;
		loadingResId = resId;
	}

	/** The loading image last set, taken by every later instance. */
	private static Integer loadingResId;

	private Context context;
	private MyHandler myHandler;

	private String picurl;
	private String filepath;
	/**
	 * The bitmap this instance last put into a view. Before the next decode it is cleared from the
	 * view, removed from imageCache and recycled, so its pixels are released.
	 */
	Bitmap huiShouBitMap;

	public static interface MfCallBack {
		public void loadOk(String filePath);
	}

	/**
	 * LoadPicTask reads this only when a download finishes, so a later showPic or downLoadFile on
	 * the same instance changes which callback an earlier download reports to.
	 */
	private MfCallBack mfCallBack;

	private static FileCache fileChache;

	/**
	 * Every call returns a new instance, so the handler, callback and recycled-bitmap fields
	 * belong to one caller. The bitmap cache, the download marks and the loading image are static
	 * and shared by all instances.
	 */
	public static FileCache getInstance() {
		fileChache = null;
		fileChache = new FileCache();
		return fileChache;
	}

	/**
	 * Picks up the loading image last set by setLoadingImage, or null if none was set.
	 */
	private FileCache() {
		resId = loadingResId;
	}

	/**
	 * 显示本地图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param imageview
	 *            imageview控件，如果有缓存或者网络上可以下载到就显示，否则默认显示空白图片
	 * @param filePath
	 *            本地文件
	 * @param defaultResId
	 *            默认显示资源的完整命名,如“R.drawable.dabieshan”，如果不需要设置请传入-1
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void showLocalPic(Context context, ImageView imageview,
			String filePath, int defaultResId, MfCallBack rmfCallBack) {

		// A missing file leaves the view untouched; only an existing file with a non-null view is
		// handled.
		if (FileCacheFileUtil.getInstance().fielIsExist(filePath)) {
			if (imageview != null) {

				if (huiShouBitMap != null && !huiShouBitMap.isRecycled()) {
					imageview.setImageBitmap(null);
					removeFromImageCache(huiShouBitMap);
					huiShouBitMap.recycle();
					huiShouBitMap = null;
				}
				Bitmap bitmap = getLoacalBitmap(filePath);
				if (bitmap == null) {
					// -1 means no default image, so a failed decode leaves the view cleared.
					if (defaultResId != -1)
						imageview.setImageResource(defaultResId);
				} else {
					imageview.setImageBitmap(bitmap);
					huiShouBitMap = bitmap;
				}

			}
		}

	}

	/**
	 * 显示网络图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param imageview
	 *            imageview控件，如果有缓存或者网络上可以下载到就显示，否则默认显示空白图片
	 * @param url
	 *            图片网络地址
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void showPic(Context context, ImageView imageview, String url,
			MfCallBack rmfCallBack) {
		showPic(context, imageview, url, "", rmfCallBack);
	}

	/**
	 * 显示网络图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param imageview
	 *            imageview控件，如果有缓存或者网络上可以下载到就显示，否则默认显示空白图片
	 * @param url
	 *            图片网络地址
	 * @param defaultPicResId
	 *            默认显示图片下所需要的图片完整命名,如“R.drawable.dabieshan”
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void showPic(Context context, ImageView imageview, String url,
			Integer defaultPicResId, MfCallBack rmfCallBack) {
		showPic(context, imageview, url, defaultPicResId, "", rmfCallBack);
	}

	/**
	 * 显示网络图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param imageview
	 *            imageview控件，如果有缓存或者网络上可以下载到就显示，否则默认显示空白图片
	 * @param url
	 *            图片网络地址
	 * @param relativeDir
	 *            相对于缓存目录的路径,例如 "MF_TYPEHEAD"
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void showPic(Context context, ImageView imageview, String url,
			String relativeDir, MfCallBack rmfCallBack) {
		try {
			// A null url is only logged. Building its path then throws, the catch swallows the
			// exception, and nothing is shown.
			if (url == null) {

				Log.e("filecache", "url is null");
			}
			// The handler binds to the looper of the calling thread, so this must be called from a
			// thread that has one, normally the main thread; the downloaded image is displayed on
			// that thread.
			myHandler = new MyHandler(imageview);
			this.filepath = getFileAllPathByUrlstr(context, url, relativeDir);
			this.picurl = url;
			this.context = context;
			this.mfCallBack = rmfCallBack;
			realShowpic(imageview, url, filepath, relativeDir);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示网络图片
	 * 
	 * @param context
	 *            上下文对象
	 * @param imageview
	 *            imageview控件，如果有缓存或者网络上可以下载到就显示，否则默认显示空白图片
	 * @param url
	 *            图片网络地址
	 * @param defaultPicResId
	 *            默认显示图片下所需要的图片完整命名,如“R.drawable.dabieshan”
	 * @param relativeDir
	 *            相对于缓存目录的路径,例如 "MF_TYPEHEAD"
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void showPic(Context context, ImageView imageview, String url,
			Integer defaultPicResId, String relativeDir, MfCallBack rmfCallBack) {

		// Unlike the overload above, this one has no catch, so exceptions from path building reach
		// the caller.
		this.myHandler = new MyHandler(imageview);
		this.filepath = getFileAllPathByUrlstr(context, url, relativeDir);
		this.picurl = url;
		this.resId = defaultPicResId;
		this.context = context;
		this.mfCallBack = rmfCallBack;
		realShowpic(imageview, url, filepath, relativeDir);
	}

	/**
	 * 下载网络文件到缓存目录
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            文件地址
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void downLoadFile(Context context, String url,
			MfCallBack rmfCallBack) {
		downLoadFile(context, url, "", rmfCallBack);
	}

	/**
	 * 下载网络文件到缓存目录
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            文件地址
	 * @param relativeDir
	 *            相对于缓存目录的相对路径,例如 "MF_TYPEHEAD"
	 * @param rmfCallBack
	 *            回调函数，传入文件路径，该路径可以传入到别的函数使用
	 */
	public void downLoadFile(Context context, String url, String relativeDir,
			MfCallBack rmfCallBack) {
		this.mfCallBack = rmfCallBack;
		// No view is passed, and execure runs the download on the calling thread, so this blocks
		// until the file is fetched and the callback has run.
		LoadPicTask lpt = new LoadPicTask(context, null, url, relativeDir);
		lpt.execure();
	}

	/**
	 * 该方法是同步方法，需要联网并等待，所以请尽量不要在主线程调用，下载网络文件到缓存目录
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            文件地址
	 * @return 所创建文件的文件完整路径
	 */
	public String synDownLoadFile(Context context, String url) {
		return this.synDownLoadFile(context, url, "");
	}

	/**
	 * 该方法是同步方法，需要联网并等待，所以请尽量不要在主线程调用，下载网络文件到缓存目录
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            文件地址
	 * @param relativeDir
	 *            相对于缓存目录的相对路径,例如 "MF_TYPEHEAD"
	 * @return 所创建文件的文件完整路径
	 */
	public String synDownLoadFile(Context context, String url,
			String relativeDir) {
		String localfilepath = "";
		try {
			// An exception leaves the result as an empty string; a non-200 response makes
			// downloadFile return null, which is passed through.
			localfilepath = this.downloadFile(context, url, relativeDir);
		} catch (Exception e) {

		}
		return localfilepath;

	}

	/**
	 * 根据网址创建文件名，然后删除该文件
	 * 
	 * @param context
	 *            上下文对象
	 * @param urlstr
	 *            文件地址
	 * @return 如果删除成功，则返回true
	 */
	public boolean deleteFile(Context context, String urlstr) {
		return this.deleteFile(context, urlstr, "");
	}

	/**
	 * 根据网址创建文件名，然后删除该文件
	 * 
	 * @param context
	 *            上下文对象
	 * @param urlstr
	 *            文件地址
	 * @param relativeDir
	 *            相对于缓存目录的相对路径,例如 "MF_TYPEHEAD"
	 * @return 如果删除成功，则返回true
	 */
	public boolean deleteFile(Context context, String urlstr, String relativeDir) {
		boolean reb = false;
		try {
			String filePath = this
					.getFileAllPathByUrlstr(context, urlstr, relativeDir);
			FileCacheFileUtil.getInstance().deleteFile(filePath);
			// true means only that no exception was thrown. The URL's download mark is not
			// cleared, so showPic will not fetch the file again until reSetImageFileDownloadSign
			// is called.
			reb = true;
		} catch (Exception e) {

		}
		return reb;
	}

	/**
	 * 删除该缓存目录下的所有文件
	 * 
	 * @param context
	 *            上下文对象
	 * @return 如果删除成功，则返回true
	 */
	public boolean deleteAllFile(Context context) {
		return this.deleteAllFile(context, "");
	}

	/**
	 * 删除该相对缓存路径下的所有文件
	 * 
	 * @param context
	 *            上下文对象
	 * @param relativeDir
	 *            相对于缓存目录的相对路径,例如 "MF_TYPEHEAD"
	 * @return 如果删除成功，则返回true
	 */
	public boolean deleteAllFile(Context context, String relativeDir) {

		boolean reb = false;

		try {
			String cacheDirPath = FileCacheFileUtil
					.getCacheDriverFileDir(context) + relativeDir;
			FileCacheFileUtil.getInstance().deleteDirectory(cacheDirPath);
			reb = true;
		} catch (Exception e) {

		}
		return reb;
	}

	/**
	 * 获得缓存文件路径，可以知道文件是否存在
	 * 
	 * @param context
	 *            上下文对象
	 * @param urlstr
	 *            文件地址
	 * @return 缓存文件路径
	 */
	public String getFileAllPathByUrlstr(Context context, String urlstr) {
		return getFileAllPathByUrlstr(context, urlstr, "");
	}

	/**
	 * 获得缓存文件路径，可以知道文件是否存在
	 * 
	 * @param context
	 *            上下文对象
	 * @param urlstr
	 *            文件地址
	 * @return 缓存文件路径
	 */
	public String getFileAllPathByUrlstr(Context context, String urlstr,
			String relativeDir) {
		String filename = FileCacheMd5Util.generateMD5String(urlstr);
		// 根据原始图片地址创建图片创建唯一标识
		if (urlstr.indexOf(".") != -1) {
			filename += urlstr.substring(urlstr.lastIndexOf("."));
		}
		if (filename.indexOf("?") != -1) {
			filename = filename.substring(0, filename.indexOf("?"));
		}
		if (filename.indexOf("/") != -1) {
			filename = FileCacheMd5Util.generateMD5String(urlstr);
		}
		// 获取文件创建文件所在路径
		String cacheDir = FileCacheFileUtil.getCacheDriverFileDir(context);

		String filepath = null;
		// Without a writable cache directory a toast is shown and null is returned.
		if (cacheDir == null) {

			Toast.makeText(context, "没有获取到可读写内存", Toast.LENGTH_SHORT).show();
		} else {
			// No separator is added between relativeDir and the file name, and the same URL with
			// different relativeDir values maps to different files.
			filepath = cacheDir + relativeDir + filename;

		}
		return filepath;
	}

	/**
	 * 判断给出的地址是否是图片
	 * 
	 * @param picurl
	 *            给出的地址
	 * 
	 * @return 是否是图片
	 */
	private boolean isValidPicUrl(String picurl) {
		boolean reb = false;
		if (picurl != null) {
			try {
				// The URL is lower-cased first, so upper-case extensions match too. A null URL, no
				// match, or an exception from the matcher gives false, which suppresses the
				// download.
				String mstr = FileCacheStringUtil.getMatchedString(picurl
						.toLowerCase(), "(.png|.jpg|.gif|.jpeg|.bmp)");
				if (mstr != null) {
					if (mstr.length() > 3) {
						reb = true;
					}
				}
			} catch (Exception e) {

			}
		}
		return reb;
	}

	/**
	 * 是否已经下载，内部使用
	 * 
	 * @param imageview
	 *            显示控件
	 * @param picurl
	 *            图片地址
	 * @param filePath
	 *            文件完整路径
	 * @param relativeDir
	 *            相对于缓存目录的相对路径,例如 "MF_TYPEHEAD"
	 */
	private void realShowpic(final ImageView imageview, final String picurl,
			String filePath, final String relativeDir) {

		// Both the first call from showPic and the re-entry from MyHandler after a download come
		// through here; the second call finds the file and takes the decode branch.
		if (!FileCacheFileUtil.getInstance().fielIsExist(filePath)) {
			if (imageview != null) {
				if (resId != null)
					imageview.setImageResource(resId);
			}
			// URLs that don't look like images get only the placeholder and are never downloaded
			// here.
			if (isValidPicUrl(picurl)) {
				Runnable run = new Runnable() {
					public void run() {

						// A URL marked 1 was downloaded before and is skipped even if its file has
						// since been deleted, until the marks are reset.
						if (fileDownloadSignHashMap == null
								|| FileCacheStringUtil.parseInt(fileDownloadSignHashMap
										.get(picurl)) != 1) {

							LoadPicTask lpt = new LoadPicTask(
									FileCache.this.context, imageview, picurl,
									relativeDir);
							lpt.execure();
							// filePath is null after an exception or a non-200 response, so only a
							// successful download is marked; execure has already run the callback
							// by this point.
							if (lpt.filePath != null)
								fileDownloadSignHashMap.put(picurl, 1);

						}

					}
				};
				ThreadPoolManager.getInstance().addTask(run);
			}
		} else {
			if (imageview != null) {

				// Removing the old bitmap from imageCache before recycling it keeps later lookups
				// from returning a recycled bitmap, for example when the same path is shown again.
				if (huiShouBitMap != null && !huiShouBitMap.isRecycled()) {
					imageview.setImageBitmap(null);
					removeFromImageCache(huiShouBitMap);
					huiShouBitMap.recycle();
					huiShouBitMap = null;
				}
				Bitmap bitmap = getLoacalBitmap(filePath);
				if (bitmap == null) {
					// A file that exists but won't decode is deleted, so a later call downloads it
					// again unless its URL is already marked.
					FileCacheFileUtil.getInstance().deleteFile(filePath);
					if (resId != null) {
						imageview.setImageResource(resId);
					}
				} else {
					imageview.setImageBitmap(bitmap);
					huiShouBitMap = bitmap;

				}

			}

		}

	}

	/**
	 * Despite its method names, both phases run on whichever thread calls execure: realShowpic
	 * calls it from a pool thread, downLoadFile from the caller's thread.
	 */
	private class LoadPicTask {

		private Context context;
		private ImageView imageview;
		private String url;
		private String relativeDir;
		private String filePath;

		public LoadPicTask(Context context, ImageView imageview, String url,
				String relativeDir) {
			this.context = context;
			this.imageview = imageview;
			this.url = url;
			this.relativeDir = relativeDir;
			// Initial value only; doInBackground replaces it with the downloaded path or null.
			filePath = FileCacheMd5Util.generateMD5String(url);
		}

		public void execure() {
			onPostExecute(doInBackground());
		}

		private Integer doInBackground() {
			int reb = 0;
			try {
				getFileAllPathByUrlstr(context, this.url, this.relativeDir);
				// null here means a non-200 response; network and file errors arrive as
				// exceptions.
				filePath = downloadFile(context, url, relativeDir);
				if (filePath == null)
					reb = 0;
				else
					reb = 1;
			} catch (Exception e) {
				reb = 0;
				filePath = null;
			}
			return reb;
		}

		/**
		 * 0 reports null to the callback. 1 reports the path and, when a handler exists, asks it
		 * to show the file. The callback runs on the thread that called execure, not on the
		 * handler thread.
		 */
		private void onPostExecute(Integer b) {
			try {
				if (b == 0) {
					if (mfCallBack != null) {
						mfCallBack.loadOk(null);
					}
				} else if (b == 1) {

					if (mfCallBack != null) {

						mfCallBack.loadOk(filePath);
					}
					// The bundle carries what realShowpic needs to run again on the handler's
					// thread.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("filePath", filePath);
					bundle.putString("picUrl", url);
					bundle.putString("relativeDir", relativeDir);
					msg.setData(bundle);
					// downLoadFile has no view and no handler.
					if (myHandler != null)
						myHandler.sendMessage(msg);

				}
			} catch (Exception e) {
				// If the callback itself throws after receiving the path, it is called a second
				// time with null.
				if (mfCallBack != null) {

					mfCallBack.loadOk(null);
				}
			}
		}
	}

	class MyHandler extends Handler {

		private ImageView imageview;

		public MyHandler(ImageView imageview) {
			this.imageview = imageview;
		}

		/**
		 * This constructor leaves imageview null, so realShowpic shows nothing for its messages.
		 */
		public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String filePath = b.getString("filePath");
			String picUrl = b.getString("picUrl");
			String relativeDir = b.getString("relativeDir");

			// The downloaded file now exists, so this takes realShowpic's decode branch and sets
			// the image on the view this handler was built with.
			realShowpic(imageview, picUrl, filePath, relativeDir);
		}
	}

	private static void removeFromImageCache(Bitmap bitmap) {
		Iterator<SoftReference> it = imageCache.values().iterator();
		while (it.hasNext()) {
			// Compares by identity; entries whose references were cleared return null and are
			// kept.
			if (it.next().get() == bitmap) {
				it.remove();
			}
		}
	}

	public Bitmap getLoacalBitmap(String imagePath) {

		Bitmap bitmap = null;
		try {
			// A cleared soft reference yields null and falls through to a fresh decode, whose
			// result replaces the entry.
			if (imageCache.containsKey(imagePath)) {
				SoftReference reference = imageCache.get(imagePath);
				bitmap = (Bitmap) reference.get();
			}
			if (bitmap == null) {
				// Decodes at about 480 px wide and 800 px high at most; see calculateInSampleSize.
				bitmap = getImageFromLocal(imagePath, 480, 800);

				if (bitmap != null) {
					SoftReference al = new SoftReference(bitmap);
					imageCache.put(imagePath, al);

				}
			}

		} catch (Exception e) {

		}

		return bitmap;
	}

	// android在加载图片的时候，为了节省内存，
	// 往往对其进行了压缩
	// //设置BitmapFactory.Options里面的inSampleSiz属性即可实现
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Halves both sides while either half still exceeds its limit, giving a power of two. For
		// example, width 2000 and height 3000 against 480×800 become 1000×1500 (2), then 500×750
		// (4) because 500>480; 250 and 375 are within limits, so 4 is returned.
		while ((height / 2) > reqHeight || (width / 2) > reqWidth) {
			height /= 2;
			width /= 2;
			inSampleSize *= 2;
		}

		return inSampleSize;
	}

	// ///////////////////////////////////////////
	// 防止手机内存溢出
	// ///////////////////////////////////////////
	private static Bitmap getImageFromLocal(String filePath, int width,
			int height) {
		Bitmap bitmap = null;

		try {
			// First decode with inJustDecodeBounds=true to check
			// dimensions

			final BitmapFactory.Options options = new BitmapFactory.Options();

			// 防止手机内存溢出
			options.inJustDecodeBounds = true;
			// The first pass only fills outWidth and outHeight and consumes the stream, so a
			// second stream is opened for the pixel decode.
			FileInputStream boundsStream = new FileInputStream(filePath);
			try {
				BitmapFactory.decodeStream(boundsStream, null, options);
			} finally {
				boundsStream.close();
			}

			// 调用上面定义的方法计算inSampleSize值
			int tWidth = width;
			int tHeight = height;
			options.inSampleSize = calculateInSampleSize(options, tWidth,
					tHeight);

			// 使用获取到的inSampleSize值再次解析图片
			options.inJustDecodeBounds = false;

			FileInputStream pixelStream = new FileInputStream(filePath);
			try {
				bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
			} finally {
				pixelStream.close();
			}

		} catch (Exception e) {

			// Any failure here makes the method return null.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Maps a URL to 1 once its download succeeded; because the map is static, the marks are shared
	 * by every instance.
	 */
	private static HashMap<String, Integer> fileDownloadSignHashMap = new HashMap<String, Integer>();

	/**
	 * Returns the cache path on HTTP 200, or null on any other status without creating a file.
	 * Exceptions are rethrown after any partly written file is deleted.
	 */
	private String downloadFile(Context context, String urlstr,
			String relativeDir) throws Exception {
		InputStream is = null;
		FileOutputStream fos = null;
		String localfilepath = null;
		try {
			localfilepath = this.getFileAllPathByUrlstr(context, urlstr,
					relativeDir);
			File outputFile = new File(localfilepath);

			URL url = new URL(urlstr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置输入流
			conn.setDoInput(true);
			// Allows 30 seconds for connecting and 30 seconds for each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.connect();
			// 取得输入流并写入缓存文件
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				fos = new FileOutputStream(outputFile);

				byte[] bt = new byte[1024 * 100];
				while (true) {
					int i = is.read(bt);
					// read returns -1 at end of stream; a return of 0 also ends the loop.
					if (i <= 0) {
						break;
					}
					fos.write(bt, 0, i);
				}
				fos.flush();

			} else {
				localfilepath = null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			if (fos != null) {
				// The output stream exists only once the file was opened, so an earlier failure,
				// such as a failed connection, leaves any older cached file in place.
				new File(localfilepath).delete();
			}
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
		return localfilepath;

	}

	/**
	 * ** 功能描述：通过网络下载byte[]数组
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            HTTP地址
	 * @param msecond
	 *            超时时间
	 * @return 文件字节 OR NULL
	 */
	private byte[] loadByteArrayFromNetwork(Context context, String url,
			int msecond) {

		byte[] bs = null;
		try {
			// Returns the response body bytes whatever the status code, and null on any exception;
			// msecond sets both the connection and socket timeouts in milliseconds.
			HttpGet method = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", msecond);
			client.getParams().setParameter("http.socket.timeout", msecond);
			// 执行请求
			HttpResponse response = client.execute(method);
			// 获取response的body部分
			HttpEntity entity = response.getEntity();
			// 读取entity部分
			bs = EntityUtils.toByteArray(entity);
		} catch (Exception e) {

		}
		return bs;
	}

}
