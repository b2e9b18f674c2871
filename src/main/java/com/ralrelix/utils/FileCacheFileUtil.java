/*
 * File helpers for the cache: an existence check, deletion of a single file or of a whole
 * directory tree, the SD card state, and the choice of a writable cache directory. Paths are plain
 * strings, and a null or empty path gives false or null rather than an exception.
 */
package com.ralrelix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存文件工具类
 */
public class FileCacheFileUtil {

	private static FileCacheFileUtil instance = new FileCacheFileUtil();

	private FileCacheFileUtil() {
	}

	public static FileCacheFileUtil getInstance() {
		return instance;
	}

	/**
	 * 文件是否存在，路径为空时返回false
	 */
	public boolean fielIsExist(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return false;
		}
		return new File(filePath).exists();
	}

	/**
	 * 删除单个文件，删除成功返回true
	 */
	public boolean deleteFile(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return false;
		}
		File file = new File(filePath);
		// Gives false for a directory or a missing path and leaves it alone.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其下所有文件，全部删除成功返回true
	 */
	public boolean deleteDirectory(String dirPath) {
		if (dirPath == null || dirPath.length() == 0) {
			return false;
		}
		return deleteRecursively(new File(dirPath));
	}

	private boolean deleteRecursively(File dir) {
		if (!dir.exists()) {
			return false;
		}
		boolean reb = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// The recursive call comes before && so it still runs after an earlier
					// failure; reb only records that some deletion failed.
					reb = deleteRecursively(f) && reb;
				} else {
					reb = f.delete() && reb;
				}
			}
		}
		// The directory itself is removed last, after its contents, since a directory that still
		// has entries cannot be deleted.
		return dir.delete() && reb;
	}

	/**
	 * 是否有已挂载的SD卡
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 缓存目录，以"/"结尾；目录不存在时创建。取不到可读写目录时用应用内部缓存目录，都不可用时返回null
	 */
	public static String getCacheDriverFileDir(Context context) {
		if (context == null) {
			return null;
		}
		// Tries the directory from FileCacheDirTools first, then the app's internal cache
		// directory.
		String dir = usableDir(FileCacheDirTools.getDriverFileDir(context));
		if (dir == null && context.getCacheDir() != null) {
			dir = usableDir(context.getCacheDir().getAbsolutePath());
		}
		if (dir == null) {
			return null;
		}
		// The trailing slash lets callers append a file name directly; e.g. a/cache becomes
		// a/cache/.
		return dir.endsWith("/") ? dir : dir + "/";
	}

	private static String usableDir(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			// Whether mkdirs succeeds is decided by the isDirectory and canWrite test below.
			dir.mkdirs();
		}
		return dir.isDirectory() && dir.canWrite() ? path : null;
	}
}
